/*
 * Dialog that shows the terms text from a bundled HTML asset, then reports the user's agree or
 * disagree choice to a listener. Setup runs from onViewCreated: it looks up the views, wires both
 * buttons, reads the asset and binds it as HTML into the text view. Each button first dismisses
 * the dialog and then passes true or false to the listener, so the listener must be set with
 * setAgreementDialogListener before the dialog is shown.
 */
package th.ai.norlenia.dialog;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ai.market_anyware.ksec.R;
import com.androidquery.callback.AjaxStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseAjaxCallback;

public class AgreementDialog extends DialogFragment {

    private AgreementDialogListener agreementDialogListener;
    Button agree, disAgree;
    TextView termText;
    private Api api;

    public void setAgreementDialogListener(AgreementDialogListener agreementDialogListener) {
        this.agreementDialogListener = agreementDialogListener;
    }

    public interface AgreementDialogListener {
        void onFinishAgreementDialog(boolean isAgree);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.agreement_dialog, container, false);
    }

    /**
     * init() calls getView().findViewById, so it must run here, after onCreateView has inflated
     * the layout.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }

    private void init() {
        termText = getView().findViewById(R.id.termText);
        agree = getView().findViewById(R.id.agree);
        disAgree = getView().findViewById(R.id.disagree);

        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgree();
            }
        });

        disAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDisAgree();
            }
        });

        initDefault();
        getPhillipAgreement();

        //Remove dialog title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Reads the asset as UTF-8 one line at a time and joins the lines with no separator, which
     * suits HTML because line breaks don't change how it renders. On an IOException the text read
     * so far is bound, and that may be nothing at all.
     */
    private void getPhillipAgreement(){
        StringBuilder buf = new StringBuilder();
        InputStream json = null;
        try {
            json = getActivity().getAssets().open("scbs/html/ksterms.html");
            BufferedReader in =
                    new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String terms = buf.toString();
        bindHtml(terms);
    }

    private void initDefault() {
        api = new Api(getActivity());
    }

    private void bindHtml(String messages) {
        termText.setText(Html.fromHtml(messages));
    }

    /**
     * The dialog is dismissed before the listener hears the choice. A listener that was never set
     * makes this call throw a NullPointerException.
     */
    public void onAgree() {
        dismiss();
        agreementDialogListener.onFinishAgreementDialog(true);
    }

    public void onDisAgree() {
        dismiss();
        agreementDialogListener.onFinishAgreementDialog(false);
    }

    /**
     * Ajax callback that shows the server's "message" field as HTML in place of the asset text. It
     * returns without changing the text when isReturnNotSuccess flags the response.
     */
    class getAgreementCallback extends BaseAjaxCallback<JSONObject> {
        @Override
        public void onSuccess(String url, JSONObject json, AjaxStatus status) {
            if (isReturnNotSuccess(json)) {
                return;
            }

            String messages = json.optString("message");
            bindHtml(messages);
        }
    }
}
