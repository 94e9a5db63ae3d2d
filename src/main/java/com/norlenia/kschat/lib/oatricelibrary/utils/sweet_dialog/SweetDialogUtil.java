/*
 * Builds dialogs and tracks the current one through a static field. with and withProgressBar
 * return builders whose constructors first call cancelAllDialog on the current instance; they
 * catch the NullPointerException raised while no instance exists yet. Builder setters return the
 * builder for chaining. SetupSweetDialog.show creates a new instance from the collected values,
 * stores it as the current one and returns it. SetupProgressDialog.show returns the current
 * instance without building one, and getInstance gives that same instance, which is null before
 * the first SetupSweetDialog.show.
 */
package com.norlenia.kschat.lib.oatricelibrary.utils.sweet_dialog;

import android.content.Context;

public class SweetDialogUtil {

    /**
     * Replaced by each SetupSweetDialog.show; the previous value is not kept.
     */
    private static SweetDialogUtil mInstance;

    public static SweetDialogUtil getInstance() {
        return mInstance;
    }

    /**
     * Reached only from SetupSweetDialog.show, and runs the dismiss setup before the text setup
     * using the builder's values.
     */
    private SweetDialogUtil(Context mContext, int sweetDialogType, String titleText, String contentText,
                            boolean isAutoDismiss, int delayTime, OnDismissSweetDialogListener dismisListener) {
        setDismissDialog(sweetDialogType, isAutoDismiss, delayTime, dismisListener);
        setTextDialog(mContext, sweetDialogType, titleText, contentText);
    }

    /**
     * sweetDialogType is fixed here, and the returned builder offers no way to change it.
     */
    public static SetupSweetDialog with(Context mContext, int sweetDialogType) {
        return new SetupSweetDialog(mContext, sweetDialogType);
    }

    public static SetupProgressDialog withProgressBar(Context mContext) {
        return new SetupProgressDialog(mContext);
    }

    public void cancelAllDialog() {
    }

    private void cancelAllDialog(final OnDismissSweetDialogListener dismissListener, final int sweetDialogType) {
    }

    private void setDismissDialog(final int sweetDialogType, boolean isAutoDismiss,
                                  int delayTime, final OnDismissSweetDialogListener dismissListener) {
    }

    private void setTextDialog(Context mContext, int sweetDialogType, String titleText, String contentText) {
    }

    public static final class SetupProgressDialog {

        private final Context mContext;

        private String titleText;
        private String contentText;

        private SetupProgressDialog(Context mContext) {
            this.mContext = mContext;
            // mInstance is null until a sweet dialog has been shown once. The resulting
            // NullPointerException is caught so that building the first dialog still works.
            try {
                mInstance.cancelAllDialog();
            } catch (NullPointerException ignore) {
            }
        }

        public SetupProgressDialog addTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public SetupProgressDialog addContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        /**
         * Returns the current shared instance, which may be null.
         */
        public SweetDialogUtil show() {
            return mInstance;
        }
    }

    public static final class SetupSweetDialog {

        private final Context mContext;
        private final int sweetDialogType;

        private String titleText;
        private String contentText;
        private boolean isAutoDismiss;
        private int delayTime;
        private OnDismissSweetDialogListener dismisListener;

        /**
         * Like the progress builder, this asks the current dialog to cancel first and tolerates a
         * missing instance.
         */
        private SetupSweetDialog(Context mContext, int sweetDialogType) {
            this.mContext = mContext;
            this.sweetDialogType = sweetDialogType;
            try {
                mInstance.cancelAllDialog();
            } catch (NullPointerException ignore) {
            }
        }

        public SetupSweetDialog addTitleText(String titleText) {
            this.titleText = titleText;
            return this;
        }

        public SetupSweetDialog addContentText(String contentText) {
            this.contentText = contentText;
            return this;
        }

        /**
         * Fields never set keep Java defaults: false, 0 and null. This one-argument form sets the
         * delay to 3000 and clears any listener set earlier. Each isAutoDismiss call overwrites
         * all three values, so the last call wins; for example, isAutoDismiss(true, 500, l)
         * followed by isAutoDismiss(true) ends with delay 3000 and no listener.
         */
        public SetupSweetDialog isAutoDismiss(boolean isAutoDismiss) {
            this.isAutoDismiss = isAutoDismiss;
            this.delayTime = 3000;
            this.dismisListener = null;
            return this;
        }

        /**
         * Keeps the given delay but still clears the listener.
         */
        public SetupSweetDialog isAutoDismiss(boolean isAutoDismiss, int delayTime) {
            this.isAutoDismiss = isAutoDismiss;
            this.delayTime = delayTime;
            this.dismisListener = null;
            return this;
        }

        public SetupSweetDialog isAutoDismiss(boolean isAutoDismiss, int delayTime, OnDismissSweetDialogListener dismisListener) {
            this.isAutoDismiss = isAutoDismiss;
            this.delayTime = delayTime;
            this.dismisListener = dismisListener;
            return this;
        }

        /**
         * Overwrites the static current instance, so getInstance and any later builder see this
         * one.
         */
        public SweetDialogUtil show() {
            mInstance = new SweetDialogUtil(mContext, sweetDialogType, titleText, contentText, isAutoDismiss,
                    delayTime, dismisListener);
            return mInstance;
        }
    }
}
