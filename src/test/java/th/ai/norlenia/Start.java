package th.ai.norlenia;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import th.ai.norlenia.ctrl.conf.BrokeConfig;

/**
 * The start (run by the README's start command, not by the test suite): runs the app from its launcher in
 * Robolectric against the server stand-in, starts each activity the app asks for, agrees where a dialog
 * asks the user, prints each screen's name and saves it as a PNG under target/screens; then taps each tab.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private final File dir = new File("target/screens");
    private int shot;

    private void save(View view, String name) throws Exception {
        dir.mkdirs();
        View root = view.getRootView();
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + file);
    }

    @Test
    public void run() throws Exception {
        Activity current = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        System.out.println("activity " + current.getClass().getName());
        Dialog answered = null;
        long end = System.currentTimeMillis() + 120000;
        while (!(current instanceof MainActivity) && System.currentTimeMillis() < end) {
            Activity[] next = {null};
            Dialog seen = answered;
            Activity from = current;
            AppHost.runUntil(() -> (next[0] = AppHost.startNext(from)) != null
                    || (AppHost.shownDialog() instanceof android.app.AlertDialog && AppHost.shownDialog() != seen), 30000);
            if (next[0] != null) {
                current = next[0];
                System.out.println("activity " + current.getClass().getName());
                save(current.getWindow().getDecorView(), current.getClass().getSimpleName());
            } else if (AppHost.shownDialog() != null && AppHost.shownDialog() != answered) {
                answered = AppHost.shownDialog();
                save(answered.getWindow().getDecorView(), "dialog");
                if (((android.app.AlertDialog) answered).getButton(android.content.DialogInterface.BUTTON_POSITIVE) != null) {
                    AppHost.pressPositive(); // a progress dialog has no button and closes by itself
                }
            } else {
                break;
            }
        }
        if (!(current instanceof MainActivity)) throw new AssertionError("stopped at " + current.getClass().getName());
        AppHost.runUntil(() -> false, 1500);
        for (int i = 0; i < BrokeConfig.btnTabIDs.size(); i++) {
            if (i == 1) continue; // the trade tab hands off to the broker's trading app
            current.findViewById(BrokeConfig.btnTabIDs.get(i)).performClick();
            AppHost.runUntil(() -> false, 2000);
            save(current.getWindow().getDecorView(), "tab" + i);
        }
    }
}
