/*
 * Host hooks for reloading the app and adding or refreshing fragments.
 */
package th.ai.norlenia.ctrl;

import androidx.fragment.app.Fragment;

public interface BaseActivityListener {
    public void reloadApp();

    public void addPage(Fragment frag);

    public void refresh(Fragment frag);
}
