/*
 * Hosts MyBenefitDetail as the whole screen. The launch intent's extras, which carry the benefit's
 * JSON under "myBenefitModel", are passed through as the fragment's arguments; the fragment
 * replaces whatever is in android.R.id.content and the commit happens immediately.
 */
package th.ai.norlenia.mainpage.myBenefit;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import th.ai.norlenia.ctrl.BaseActivity;

public class MyBenefitDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();
        MyBenefitDetail fragment = new MyBenefitDetail();
        fragment.setArguments(bundle);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(android.R.id.content, fragment);
        fragmentTransaction.commit();
    }
}
