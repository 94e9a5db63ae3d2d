package th.ai.norlenia.mainpage.more.contactUs;

import android.os.Bundle;

import th.ai.norlenia.ctrl.BaseActivity;

/**
 * The thread of one question: shows QuestionHistoryFragment with the extras it is started with
 * ("contactid", "questionText" and "questionDate") as arguments.
 */
public class QuestionHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            QuestionHistoryFragment fragment = new QuestionHistoryFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
