/*
 * Fragment that only hands view creation to BaseFragment, adding no widgets or behaviour of its
 * own.
 */
package th.ai.norlenia.mainpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import th.ai.norlenia.ctrl.BaseFragment;

public class SCBSMenu extends BaseFragment{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
