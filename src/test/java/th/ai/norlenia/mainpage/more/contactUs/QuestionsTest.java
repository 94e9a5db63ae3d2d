/*
 * Sends a question through the sliding form of the My questions screen, then checks it in the
 * question list and in its reply thread. sendQuestion is the shared setup: it opens the screen,
 * expands the form panel, fills it in and sends it. It then accepts the answer dialog and waits
 * for the panel to collapse, so each test starts with one question sent. Rows are read from the
 * RecyclerView's attached children.
 */
package th.ai.norlenia.mainpage.more.contactUs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.market_anyware.ksec.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import th.ai.norlenia.AppHost;

/** My questions to the broker and the replies to one of them. */
@RunWith(RobolectricTestRunner.class)
public class QuestionsTest {

    /** Each test starts as a fresh process would (the app keeps its tab pages in statics). */
    @Before
    public void freshTabPages() {
        AppHost.freshProcess();
    }

    static View fragmentView(QuestionActivity a, Class<? extends Fragment> type) {
        // Returns the view of the first fragment of the given type that the activity's manager
        // holds, and fails the test when none has been added.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The texts of the given view of each row the list shows. */
    static List<String> rows(RecyclerView list, int textId) {
        List<String> out = new ArrayList<>();
        // getChildCount counts only attached row views, so rows scrolled off screen would not be
        // read.
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(String.valueOf(((TextView) list.getChildAt(i).findViewById(textId)).getText()));
        }
        return out;
    }

    /** Logs in, opens My questions as the feedback page does and sends one question through its form. */
    static QuestionActivity sendQuestion(String text) {
        QuestionActivity a = Robolectric.buildActivity(QuestionActivity.class,
                new Intent(AppHost.startLoggedIn(), QuestionActivity.class)).setup().get();
        // A condition that never holds lets the work started by opening the screen run for half a
        // second before the create button is tapped.
        AppHost.runUntil(() -> false, 500);
        a.findViewById(R.id.createQuestion).performClick();
        SlidingUpPanelLayout panel = a.findViewById(R.id.slidingLayout);
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());

        View form = fragmentView(a, QuestionCreateFragment.class);
        // The subject is only tapped, not changed; the list test then expects the sugges string as
        // the subject.
        form.findViewById(R.id.subject).performClick();
        ((EditText) form.findViewById(R.id.detailInput)).setText(text);
        form.findViewById(R.id.btnSend).performClick();
        // the answer's dialog, not the loading dialog shown while the question is sent
        assertTrue(AppHost.runUntil(() -> AppHost.shownDialog() instanceof android.app.AlertDialog
                && ((android.app.AlertDialog) AppHost.shownDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE) != null
                && ((android.app.AlertDialog) AppHost.shownDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE, 20000));
        // Accepting the answer closes the form, and the panel collapsing is the sign that the send
        // has ended.
        AppHost.pressPositive();
        assertTrue(AppHost.runUntil(() -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED, 5000));
        return a;
    }

    @Test
    public void aSentQuestionIsListedWithItsSubject() {
        QuestionActivity a = sendQuestion("When does the market open?");
        RecyclerView list = fragmentView(a, QuestionListFragment.class).findViewById(R.id.listRecycler);

        // The list fills only once the server answers, hence the wait for exactly one row.
        assertTrue(AppHost.runUntil(() -> list.getChildCount() == 1, 20000));
        assertEquals(List.of("When does the market open?"), rows(list, R.id.detail));
        assertEquals(List.of(a.getString(R.string.sugges)), rows(list, R.id.subject));
    }

    @Test
    public void aQuestionsThreadShowsTheAnswerAndTakesAReply() {
        QuestionActivity a = sendQuestion("When does the market open?");
        RecyclerView list = fragmentView(a, QuestionListFragment.class).findViewById(R.id.listRecycler);
        assertTrue(AppHost.runUntil(() -> list.getChildCount() == 1, 20000));
        list.getChildAt(0).performClick();
        // Tapping a row asks for the thread screen, which the test then builds from that intent.
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(QuestionHistoryActivity.class.getName(), next.getComponent().getClassName());

        QuestionHistoryActivity thread = Robolectric.buildActivity(QuestionHistoryActivity.class, next).setup().get();
        RecyclerView replies = thread.findViewById(R.id.listRecycler);
        // The thread's two messages come in order: the question itself, then a reply starting with
        // Thank you.
        assertTrue(AppHost.runUntil(() -> replies.getChildCount() == 2, 20000));
        assertEquals("When does the market open?", rows(replies, R.id.message).get(0));
        assertTrue(rows(replies, R.id.message).get(1).startsWith("Thank you."));

        // an empty reply is not sent
        thread.findViewById(R.id.btn_sent).performClick();
        // A one-second run gives any send time to happen, so an unchanged count shows the empty
        // reply was dropped.
        AppHost.runUntil(() -> false, 1000);
        assertEquals(2, replies.getChildCount());

        ((EditText) thread.findViewById(R.id.txtReply)).setText("At ten, thank you.");
        thread.findViewById(R.id.btn_sent).performClick();
        assertTrue(AppHost.runUntil(() -> replies.getChildCount() == 3, 20000));
        assertEquals("At ten, thank you.", rows(replies, R.id.message).get(2));
        // Once a reply is sent, the input is cleared.
        assertEquals("", String.valueOf(((EditText) thread.findViewById(R.id.txtReply)).getText()));
    }
}
