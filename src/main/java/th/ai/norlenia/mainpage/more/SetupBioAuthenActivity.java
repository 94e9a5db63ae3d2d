/*
 * Shows one switch for fingerprint login and acts as the view half of a presenter pairing.
 * onCreate builds the presenter from the stored biometric data, this activity and a login use
 * case, then initView asks it to start, which may set the switch and attach its listener. Switch
 * changes go to the presenter, which answers by calling the dialogs here; each dialog's cancel
 * path resets the switch without firing its listener, so the presenter is not asked again. Enable
 * and disable success dialogs close the screen when confirmed.
 */
package th.ai.norlenia.mainpage.more;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.ai.market_anyware.ksec.R;
import com.androidquery.AQuery;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.data.BioProvider;
import th.ai.norlenia.domain.LoginUseCase;

public class SetupBioAuthenActivity extends BaseActivity implements SetupBioAuthenContract.View {

    /**
     * Created in onCreate before initView, which calls start on it.
     */
    private SetupBioAuthenContract.Presenter presenter;
    private ImageButton menuBack;
    private Switch fingerSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new SetupBioAuthenPresenter(
                BioProvider.provideBiometric(this),
                this,
                new LoginUseCase(new Api(this), new AQuery(this), this)
        );

        View view = getLayoutInflater().inflate(R.layout.ks_screen_setup_bio_authen, null);
        setContentView(view);
        initView(view);
    }

    void initView(View view) {
        menuBack = view.findViewById(R.id.menuBack);
        fingerSwitch = view.findViewById(R.id.fingerprintSwitch);
        menuBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // When the presenter finds fingerprint unsupported, start shows nothing and the switch
        // never gets a listener, so toggling it does nothing.
        presenter.start();
    }

    /**
     * Asks for the account password before enabling; setCancelable(false) blocks back and outside
     * taps, so one of the two buttons must be pressed.
     */
    @Override
    public void openFingerprintRegisterDialog() {
        EditText inputPassword = new EditText(this);
        inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        new AlertDialog.Builder(this)
                .setTitle("Confirm Password")
                .setView(inputPassword)
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The entered text goes straight to the presenter, which checks it by
                        // logging in.
                        presenter.verifyPassword(inputPassword.getText().toString());
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel turns the switch back off without firing the listener, so no new
                        // enrol attempt starts.
                        setCheckWithoutEvent(false);
                    }
                })
                .create()
                .show();
    }

    @Override
    public void showFingerprintSection(boolean isEnrolledWithCurrentAccount) {
        // The listener is removed before setChecked so showing the stored state is not taken as a
        // user change; otherwise an enrolled state would call fingerSwitchChange with true and
        // start enrolment.
        fingerSwitch.setOnCheckedChangeListener(null);
        fingerSwitch.setChecked(isEnrolledWithCurrentAccount);
        // Each later toggle is passed to the presenter with this activity as the context.
        fingerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.fingerSwitchChange(isChecked, SetupBioAuthenActivity.this);
            }
        });
    }

    @Override
    public void showConfirmDisableDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("Would you like to disable Fingerprint?")
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored fingerprint data is cleared first; the success dialog then only
                        // informs and closes the screen.
                        presenter.disableFingerprint();
                        showDisableSuccessDialog();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel puts the switch back on, matching the stored state that was not
                        // cleared.
                        setCheckWithoutEvent(true);
                    }
                })
                .create()
                .show();
    }

    /**
     * Same silent update as showFingerprintSection; used to undo a toggle that was cancelled or
     * could not proceed, and it attaches the listener if none was set yet.
     */
    @Override
    public void setCheckWithoutEvent(boolean isEnroll) {
        fingerSwitch.setOnCheckedChangeListener(null);
        fingerSwitch.setChecked(isEnroll);
        fingerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                presenter.fingerSwitchChange(isChecked, SetupBioAuthenActivity.this);
            }
        });
    }

    private void showDisableSuccessDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("Fingerprint successfully disabled")
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the disable message closes the settings screen.
                        finish();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void showSecureNotSetDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage(R.string.secure_screen_not_enabled)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        // FLAG_ACTIVITY_NEW_TASK starts the system security settings in their own
                        // task; cancel just dismisses.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    @Override
    public void showFingerprintNotAddedDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("")
                .setMessage(R.string.fingerprint_not_added)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Shown when the password login fails; it uses the same text and settings button as the
     * not-added dialog and leaves the switch as it is.
     */
    @Override
    public void showFingerprintUnauthorized() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.app_name)
                .setMessage("")
                .setMessage(R.string.fingerprint_not_added)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();
    }

    @Override
    public void showFingerprintEnableCompletedDialog() {
        // OK closes the screen; the cancel button that showAlertDialog adds only dismisses the
        // dialog.
        showAlertDialog(this, "Fingerprint successfully enabled", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    public void showAlertDialog(
            Context context,
            final String message,
            final DialogInterface.OnClickListener okListener
    ) {
        // A null context or message shows nothing.
        if (context == null || message == null) {
            return;
        }
        final DialogInterface.OnClickListener cancel =
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                };

        AlertDialog builder = new AlertDialog.Builder(context)
                .setTitle(R.string.alert)
                .setMessage(message)
                .setPositiveButton(R.string.ok, okListener)
                .setNegativeButton(R.string.cancel, cancel)
                .create();
        // Any exception from show is swallowed, so a failed show leaves no dialog rather than a
        // crash.
        try {
            builder.show();
        } catch (Exception e) {

        }
    }
}
