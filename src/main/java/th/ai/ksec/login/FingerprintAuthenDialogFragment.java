/*
 * Dialog that runs a fingerprint check and, on success, passes the stored user name and password
 * to a FingerprintAuthenListener. onCreate creates the fingerprint manager with this fragment as
 * its callback, and onResume and onPause start and stop it. onViewCreated loads the stored user,
 * finds the views and shows the user name. On success the credentials are passed on and the dialog
 * closes; on failure the message is shown, and a lockout turns the cancel button into a way back
 * to password entry. updateListener must be called before a check succeeds, because the success
 * path uses the listener without a null test.
 */
package th.ai.ksec.login;

import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.ai.market_anyware.ksec.R;

import fund.ava.fingerprint.AVAFingerprintManager;
import fund.ava.fingerprint.FingerprintListener;

import java.util.Objects;

import th.ai.norlenia.data.BioProvider;
import th.ai.norlenia.data.biomatric.BiometricLocal;

public class FingerprintAuthenDialogFragment extends DialogFragment implements
        View.OnClickListener ,
        FingerprintListener {

    private FingerprintAuthenListener fingerprintAuthenListener;

    private TextView emailTextView;
    private TextView messageTextView;
    private Button cancelButton;

    /**
     * Serves both as the button label after a lockout and as the test in onClick that tells a
     * plain cancel from a request to enter the password.
     */
    private final String ENTER_PASSWORD_TEXT = "Enter Password";

    private AVAFingerprintManager avaFingerprintManager ;


    private BiometricLocal biometricLocal;

    public static FingerprintAuthenDialogFragment newInstance() {

        return new FingerprintAuthenDialogFragment();
    }

    @Override
    public View onCreateView( LayoutInflater inflater,
             ViewGroup container,
             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.authen_dialog_fingerprint, container, false);
    }

    @Override
    public void onViewCreated( View view,  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        biometricLocal = BioProvider.provideBiometric(getContext());

        // initView must run before bindData, because bindData writes to the email view that
        // initView looks up.
        initView();
        bindData();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        avaFingerprintManager = new AVAFingerprintManager( getContext(), this);
    }

    @Override
    public void onResume() {
        // Stretches the dialog to full width with a fixed height from resources before the
        // fingerprint manager resumes.
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = getResources().getDimensionPixelSize(R.dimen.authen_fingerprint_dialog_high);
        Objects.requireNonNull(getDialog().getWindow()).setLayout(width, height);
        if (avaFingerprintManager != null){
            avaFingerprintManager.onResume();
        }

        super.onResume();

    }

    @Override
    public void onPause() {
        if (avaFingerprintManager != null){
            avaFingerprintManager.onPause();
        }

        super.onPause();

    }

    private void initView(){
        if (getView() == null)
            return;


        emailTextView = (TextView) getView().findViewById(R.id.emailTextView);
        messageTextView = (TextView) getView().findViewById(R.id.messageTextView);
        cancelButton = (Button) getView().findViewById(R.id.cancelButton);

        cancelButton.setOnClickListener(this);
    }


    private void bindData(){
        emailTextView.setText(biometricLocal.loadFingerprintUser());

    }

    @Override
    public void onClick(View v) {
        // The label equals ENTER_PASSWORD_TEXT only after onValidateFailed has seen a lockout, so
        // only then is the listener told to fall back to the password. The dialog closes in both
        // cases.
        if (cancelButton.getText().toString().equals( ENTER_PASSWORD_TEXT )){
            if(fingerprintAuthenListener != null)
                fingerprintAuthenListener.onValidateFailTooMuch();
        }

        getDialog().dismiss();

    }

    @Override
    public void onValidateCompleted() {
        messageTextView.setText("Validate completed");
        // The credentials are read from BiometricLocal at the moment of success, not cached when
        // the view was bound.
        fingerprintAuthenListener.onValidateComplete( biometricLocal.loadFingerprintUser(),  biometricLocal.loadFingerprintPSWD());
        getDialog().dismiss();

    }

    @Override
    public void onValidateFailed(int type, CharSequence errMsg) {
        messageTextView.setText(errMsg.toString());
        // Errors other than a lockout only update the message and leave the button label
        // unchanged.
        if (type == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT){
            cancelButton.setText( ENTER_PASSWORD_TEXT );
        }
    }

    @Override
    public void onReadyToUse(boolean b, InvalidReason invalidReason) {

    }

    @Override
    public void onHardwareNotSupport() {

    }

    /**
     * Sets the receiver of success and lockout results; call this before the dialog is shown.
     */
    public void updateListener(FingerprintAuthenListener fingerprintAuthenListener){
        this.fingerprintAuthenListener = fingerprintAuthenListener;
    }

}
