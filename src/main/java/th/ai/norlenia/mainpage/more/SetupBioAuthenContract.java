/*
 * Pairs the fingerprint settings screen with its presenter: the presenter drives switch state and
 * dialogs through View, and the view passes start, switch toggles, the entered password and
 * disable confirmation through Presenter.
 */
package th.ai.norlenia.mainpage.more;

import android.content.Context;

public interface SetupBioAuthenContract {
    interface View {

        void showFingerprintSection(boolean isFingerEnable);

        void openFingerprintRegisterDialog();

        void showConfirmDisableDialog();

        void setCheckWithoutEvent(boolean isEnrolledWithCurrentAccount);

        void showSecureNotSetDialog();

        void showFingerprintNotAddedDialog();

        void showFingerprintUnauthorized();

        void showFingerprintEnableCompletedDialog();


    }

    interface Presenter {

        void start();

        void fingerSwitchChange(boolean checked, Context context);

        void verifyPassword(String password);

        void disableFingerprint();

    }
}
