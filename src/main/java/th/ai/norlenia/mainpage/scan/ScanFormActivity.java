/*
 * Adds no members; this activity behaves exactly as ScanForm.
 */
package th.ai.norlenia.mainpage.scan;

public class ScanFormActivity extends ScanForm {
}
