/*
 * Hosts a new KSMostList fragment as the whole content of the screen.
 */
package th.ai.norlenia.mainpage.favorite;

import android.os.Bundle;

import th.ai.norlenia.ctrl.BaseActivity;

public class MostListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        KSMostList ksMostList = new KSMostList();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, ksMostList).commit();
    }

}
