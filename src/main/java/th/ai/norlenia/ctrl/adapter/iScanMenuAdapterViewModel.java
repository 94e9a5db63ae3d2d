/*
 * Defines the id, label and icon URL that a scan menu row reads from its data.
 */
package th.ai.norlenia.ctrl.adapter;

public interface iScanMenuAdapterViewModel {
    String getId();
    String getMenuName();
    String getIconURL();
}
