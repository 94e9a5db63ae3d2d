/*
 * Decides what the fingerprint settings screen shows and what gets stored. It checks hardware
 * support once when constructed, reports the current user's enrolment to the view, and on an
 * enable toggle waits for readiness before asking for the password. A successful login with that
 * password saves the fingerprint flag with the customer code and password; disabling saves a
 * cleared record.
 */
package th.ai.norlenia.mainpage.more;

import android.content.Context;
import android.os.Build;

import fund.ava.fingerprint.AVAFingerprintManager;
import fund.ava.fingerprint.FingerprintListener;

import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.data.biomatric.BiometricLocal;
import th.ai.norlenia.domain.LoginUseCase;

public class SetupBioAuthenPresenter implements SetupBioAuthenContract.Presenter, FingerprintListener {

    private SetupBioAuthenContract.View view;
    private BiometricLocal local;
    private LoginUseCase loginUseCase;
    private boolean isDeviceSupportFingerprint = false;
    private AVAFingerprintManager fingerprintManager;

    public SetupBioAuthenPresenter(
            BiometricLocal local,
            SetupBioAuthenActivity view,
            LoginUseCase loginUseCase
    ) {
        this.local = local;
        this.view = view;
        this.loginUseCase = loginUseCase;
        // Below API 23 no manager is made and support stays false, so start leaves the switch
        // unset.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintManager = new AVAFingerprintManager(view);
            isDeviceSupportFingerprint = fingerprintManager.isHardwareSupport(view);
        }
    }

    @Override
    public void start() {
        if (!isDeviceSupportFingerprint) {
            return;
        }
        view.showFingerprintSection(local.isFingerprintEnabledAtCurrentUser());
    }

    @Override
    public void fingerSwitchChange(boolean isEnroll, Context context) {
        if (isEnroll) {

            // Enrolling needs API 23; below it the toggle is ignored and the switch stays on.
            // Otherwise a new manager with this presenter as listener replaces the one from the
            // constructor, and the flow continues in onReadyToUse.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return;
            }

            //register fingerprint
            fingerprintManager = new AVAFingerprintManager(context, this);
            return;
        } else {

            //disable
            if (local.isFingerprintEnabledAtCurrentUser()) {
                // Confirmation is asked only when a fingerprint is stored for the current user;
                // otherwise switching off stores nothing.
                view.showConfirmDisableDialog();
            }
        }
    }

    @Override
    public void onReadyToUse(boolean readyToUse, InvalidReason invalidReason) {
        if (readyToUse) {
            view.openFingerprintRegisterDialog();
        } else {
            // Only two reasons are handled; any other reason leaves the switch on with no dialog.
            switch (invalidReason) {
                case SECURE_NOT_SET:
                    view.setCheckWithoutEvent(false);
                    view.showSecureNotSetDialog();
                    break;
                case NO_FINGER_REGISTERED:
                    view.setCheckWithoutEvent(false);
                    view.showFingerprintNotAddedDialog();
                    break;
            }

        }
    }

    @Override
    public void verifyPassword(String password) {
        loginUseCase.execute(password, new LoginUseCase.LoginListener() {
            @Override
            public void onLoginSuccess(LoginDataModel model) {
                storeFingerprintCondition(password);
                view.showFingerprintEnableCompletedDialog();
            }

            @Override
            public void onLoginError() {
                view.showFingerprintUnauthorized();
            }
        });
    }

    private void storeFingerprintCondition(String password) {
        // The customer code is read from the same local store, so enrolment is tied to whichever
        // customer it holds at that moment.
        local.saveFingerprint(true, local.loadKSCustomerCode(), password);
    }

    @Override
    public void onValidateCompleted() {

    }

    @Override
    public void onValidateFailed(int i, CharSequence charSequence) {

    }

    @Override
    public void onHardwareNotSupport() {

    }

    @Override
    public void disableFingerprint() {
        local.saveFingerprint(false, "", "");
    }
}
