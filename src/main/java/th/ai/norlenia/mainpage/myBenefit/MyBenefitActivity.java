/*
 * Hosts MyBenefitCalendar as the whole screen content. The launch intent's extras are passed as
 * the fragment's arguments, so the fragment can read its account type; the fragment replaces
 * whatever is in android.R.id.content and the commit happens immediately.
 */
package th.ai.norlenia.mainpage.myBenefit;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import th.ai.norlenia.ctrl.BaseActivity;

public class MyBenefitActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        MyBenefitCalendar fragment = new MyBenefitCalendar();
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(android.R.id.content, fragment);
        fragmentTransaction.commit();
    }
}
