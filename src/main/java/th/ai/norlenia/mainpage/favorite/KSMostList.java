/*
 * MostList variant whose back button finishes the host activity, while every other click falls
 * through to MostList.
 */
package th.ai.norlenia.mainpage.favorite;

import android.view.View;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.mainpage.markets.MostList;

public class KSMostList extends MostList {

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.menuBack:
                getActivity().finish();
                break;
            default:
                super.onClick(v);
        }
    }
}
