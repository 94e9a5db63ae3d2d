/*
 * Shows a modal loading panel: a dark rounded box with a spinner and an optional label, centred in
 * a Dialog. create returns an instance whose setters return it again for chaining. show builds the
 * Dialog on its first call and reuses it after that, and dismiss hides it. Style, label and
 * cancellable are read only while the Dialog is being built, so changes made after the first show
 * do not reach it.
 */
package com.norlenia.kschat.lib.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A progress HUD: a small dark rounded panel in the middle of the screen with a spinner and an
 * optional label, shown in a dialog over the current screen while a request runs.
 */
public class KProgressHUD {

    /**
     * The spinner is indeterminate exactly when the style is this constant.
     */
    public enum Style {
        SPIN_INDETERMINATE
    }

    private final Context context;
    private Style style = Style.SPIN_INDETERMINATE;
    private String label;
    private boolean cancellable;
    /**
     * Null until the first show; kept so that repeated show and dismiss calls reuse one Dialog.
     */
    private Dialog dialog;

    private KProgressHUD(Context context) {
        this.context = context;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        this.style = style;
        return this;
    }

    public KProgressHUD setLabel(String label) {
        this.label = label;
        return this;
    }

    /**
     * Whether the back key dismisses the HUD.
     */
    public KProgressHUD setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
        return this;
    }

    public KProgressHUD show() {
        if (dialog == null) {
            dialog = buildDialog();
        }
        // While the Dialog is visible, further show calls do nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        // Calling dismiss before any show does nothing, since there is no Dialog yet.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Dialog buildDialog() {
        int padding = dp(20);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // An alpha of 204 out of 255 makes the black about 80% opaque.
        background.setColor(Color.argb(204, 0, 0, 0));
        background.setCornerRadius(dp(10));
        panel.setBackground(background);

        // SPIN_INDETERMINATE: an endless spinner.
        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(style == Style.SPIN_INDETERMINATE);
        panel.addView(spinner);

        if (label != null) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextColor(Color.WHITE);
            labelView.setPadding(0, dp(8), 0, 0);
            panel.addView(labelView);
        }

        Dialog hud = new Dialog(context);
        // The title bar is dropped, and Android only accepts this request before setContentView.
        hud.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hud.setContentView(panel);
        Window window = hud.getWindow();
        if (window != null) {
            // A transparent window background leaves only the rounded panel visible instead of the
            // dialog's default frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
        hud.setCancelable(cancellable);
        // Touches outside the panel never close it; only the back key can, and only when
        // cancellable is set.
        hud.setCanceledOnTouchOutside(false);
        return hud;
    }

    /**
     * Scales density-independent pixels to real pixels and truncates the result; at a density of
     * 2.0, dp(20) gives 40 pixels.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
