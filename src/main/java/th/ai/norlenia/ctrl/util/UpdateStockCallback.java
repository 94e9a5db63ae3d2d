/*
 * Callback that PostUpdate uses to signal that stock initialisation has finished.
 */
package th.ai.norlenia.ctrl.util;

public interface UpdateStockCallback {

    void onUpdateComplete();
}
