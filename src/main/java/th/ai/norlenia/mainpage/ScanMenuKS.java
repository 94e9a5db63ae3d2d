/*
 * Scan menu variant that changes only which fragment a tapped template opens: id "25" opens
 * KSCustomScanTemplate, other ids open ScanTemplate, and advance-alert mode still opens
 * SelectScanTemplate.
 */
package th.ai.norlenia.mainpage;

import androidx.fragment.app.Fragment;

import th.ai.norlenia.mainpage.scan.KSCustomScanTemplate;
import th.ai.norlenia.mainpage.scan.ScanTemplate;
import th.ai.norlenia.mainpage.scan.SelectScanTemplate;

public class ScanMenuKS extends ScanMenu {

	@Override
	protected Fragment selectedItemClickFragment(String templateId) {
		Fragment pushFrag = null;

		if (!isFromAdvanceAlert) {
			if (templateId.equals("25")) {
				pushFrag = new KSCustomScanTemplate();
			} else {
				pushFrag = new ScanTemplate();
			}
		} else {
			pushFrag = new SelectScanTemplate();
		}
		pushFrag.setArguments(params);
		return pushFrag;
	}
	
}
