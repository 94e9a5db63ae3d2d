/*
 * Declares one method, openManual, that implementers run with a Context and the calling Fragment.
 */
package th.ai.norlenia.template;

import android.content.Context;

import androidx.fragment.app.Fragment;

public interface MoreMenuInterfaceTemplate {

  void openManual(Context ctx, Fragment fragment);

}
