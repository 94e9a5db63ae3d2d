/*
 * Drives the questionnaire activity by picking the same answer on every page until the confirm
 * button shows. It then checks the investor type the app saved in its stored login data. The
 * answers helper polls the fragment manager for the page whose "index" argument matches. It waits
 * until that page has a view and its answer list has at least one row, failing the test after 30
 * seconds.
 */
package th.ai.ksec.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import th.ai.norlenia.AppHost;
import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.model.LoginDataModel;

/** The investor suitability questionnaire. */
@RunWith(RobolectricTestRunner.class)
public class QuestionareTest {

    /** The list of answers of the questionnaire page at the given index, once it is laid out. */
    static ListView answers(Questionare q, int index) {
        ListView[] list = {null};
        assertTrue(AppHost.runUntil(() -> {
            for (Fragment f : q.getSupportFragmentManager().getFragments()) {
                // Pages without a view are passed over; a matching page whose list has no children
                // yet keeps the poll going.
                if (f instanceof PageQuestionare && f.getArguments().getInt("index") == index && f.getView() != null) {
                    list[0] = f.getView().findViewById(R.id.answer_list);
                }
            }
            return list[0] != null && list[0].getChildCount() > 0;
        }, 30000));
        return list[0];
    }

    @Test
    public void answeringEveryQuestionSavesTheInvestorType() {
        MainActivity main = AppHost.startLoggedIn();
        Questionare q = Robolectric.buildActivity(Questionare.class, new Intent(main, Questionare.class)).setup().get();
        View confirm = q.findViewById(R.id.confirmBtn);
        // The number of pages is not fixed here: k visits pages 0, 1, 2 and on, until the confirm
        // button becomes visible.
        for (int k = 0; confirm.getVisibility() != View.VISIBLE; k++) {
            ListView list = answers(q, k);
            list.performItemClick(list.getChildAt(2), 2, 2);   // the third answer: 3 points
        }
        confirm.performClick();
        assertNotNull(AppHost.followTo(q, MainActivity.class, 30000));

        SharedPreferences prefs = q.getSharedPreferences(q.getString(com.norlenia.kschat.R.string.config_key), Context.MODE_PRIVATE);
        LoginDataModel saved = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        // With the third answer picked on every page, the stored investor type must come out as 3.
        assertEquals(3, saved.getInvesterTypeID());
    }
}
