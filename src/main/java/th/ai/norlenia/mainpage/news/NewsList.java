package th.ai.norlenia.mainpage.news;

import android.os.Bundle;

import th.ai.norlenia.ctrl.BaseActivity;

/**
 * Full-screen news list. The extras it is started with (type, ctrl, accesskey, title and the
 * from_* flags) become the arguments of the NewsListFragment it shows.
 */
public class NewsList extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            NewsListFragment fragment = new NewsListFragment();
            Bundle arguments = getIntent().getExtras();
            fragment.setArguments(arguments != null ? arguments : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
