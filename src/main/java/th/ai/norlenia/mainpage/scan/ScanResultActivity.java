/*
 * Subclass that adds nothing to the scan result screen.
 */
package th.ai.norlenia.mainpage.scan;

public class ScanResultActivity extends ScanResult {

}
