/*
 * Subclass of ScanTemplate that adds nothing, so it behaves identically.
 */
package th.ai.norlenia.mainpage.scan;

public class ScanTemplateFragment extends ScanTemplate {

}
