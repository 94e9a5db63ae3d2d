/*
 * Base activity for the login screens that runs the steps after a successful login: version check,
 * terms acceptance and the first stock download. processLoginSuccess stores the LoginDataModel,
 * starts two service requests and then calls processIntroduction. That method is an empty hook
 * here, and a subclass overrides it to pick the next step. Several later paths call the hook
 * again: closing the optional update dialog, accepting the agreement, and finishing the stock load
 * through StockUpdateCallback. So each call must re-check state, and loginDataModel must already
 * be set before the version and agreement helpers run.
 */
package th.ai.norlenia.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebView;

import com.norlenia.kschat.R;

import th.ai.norlenia.MainActivity;
import th.ai.norlenia.ctrl.BaseActivity;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.MetaDataModel;
import th.ai.norlenia.ctrl.service_model.LoginServiceModel;
import th.ai.norlenia.ctrl.util.DialogManager;
import th.ai.norlenia.ctrl.util.InitStock;
import th.ai.norlenia.ctrl.util.UpdateStockCallback;

public abstract class BaseLogin extends BaseActivity {

    /**
     * Set only by processLoginSuccess; isNewVersionAvailable, processUpdateApp and
     * onSubmitAgreement dereference it, so they must run after a successful login.
     */
    protected LoginDataModel loginDataModel;
    protected LoginServiceModel loginServiceModel;
    /**
     * Becomes true once the user closes the optional update dialog, so later isNewVersionAvailable
     * calls on this activity return false and the dialog is not shown again.
     */
    protected boolean skipCheckUpdateApp = false;

    /**
     * Must run before any method that uses loginServiceModel; prefs is the inherited field, opened
     * as the private preference file.
     */
    protected void initialParams() {
        prefs = getSharedPreferences(getString(R.string.config_key), MODE_PRIVATE);
        loginServiceModel = new LoginServiceModel(this);
    }

    /**
     * The loading dialog is closed and the model stored before the hook runs, because
     * processIntroduction and the helpers it calls read loginDataModel.
     */
    protected void processLoginSuccess(LoginDataModel loginDataModel) {
        Helper.closeLoadingDialog();
        this.loginDataModel = loginDataModel;
        // Both requests are only started here; processIntroduction runs without waiting for their
        // replies.
        loginServiceModel.getInboxBadge();
        loginServiceModel.getStockUpdateDate();
        processIntroduction();
    }

    protected boolean isNotAcceptedAgreement(LoginDataModel loginDataModel) {
        return !loginDataModel.isAgreement();
    }

    protected void redirectToMainActivity() {
        // This login activity is finished right after starting MainActivity, so Back from the main
        // screen does not return to login.
        startActivityForResult(new Intent(this, MainActivity.class), 100);
        finish();
    }

    protected void updateStockData() {
        // When loading completes, StockUpdateCallback records the first load as done and re-enters
        // processIntroduction.
        new InitStock(this, new StockUpdateCallback()).execute();
    }

    class StockUpdateCallback implements UpdateStockCallback {

        @Override
        public void onUpdateComplete() {
            // Writes isFirstLoad = false, so isEmptyStockData returns false from then on and the
            // stock download is not repeated.
            setFirstLoadStockDataFlag(false);
            processIntroduction();
        }
    }

    /**
     * Empty by default; subclasses put the decision chain here.
     */
    protected void processIntroduction() {

    }

    /**
     * Parsing throws NumberFormatException if the version resource is not numeric. For example, an
     * app version of 1.5 with a forced version of 1.6 gives true. With a current version of 1.5
     * and a forced version of 1.4, it gives false because neither value is greater.
     */
    protected boolean isNewVersionAvailable() {
        double appVersion = Double.parseDouble(this.getResources().getString(AppConfig.appVersionID));
        return !skipCheckUpdateApp && (loginDataModel.getForecVersion() > appVersion || loginDataModel.getCurrentVersion() > appVersion);
    }

    protected void processUpdateApp() {
        double appVersion = Double.parseDouble(this.getResources().getString(AppConfig.appVersionID));
        // The forced check comes first, so when both server versions are higher, the blocking
        // dialog wins over the optional one.
        if (loginDataModel.getForecVersion() > appVersion) {
            showForceUpdateApplicationDialog();
        } else if (loginDataModel.getCurrentVersion() > appVersion) {
            showUpdateApplicationDialog();
        }
    }

    protected boolean isEmptyStockData() {
        // Opens prefs itself in case initialParams has not run yet.
        if (prefs == null)
            prefs = getSharedPreferences(getString(R.string.config_key), MODE_PRIVATE);
        // Defaults to true when the key is absent, so a fresh install counts as having no stock
        // data.
        return prefs.getBoolean("isFirstLoad", true);
    }

    private void showForceUpdateApplicationDialog() {
        // Forced update: either button leaves this activity, since close finishes it and there is
        // no path back to processIntroduction.
        DialogManager.showCustomOKCancelDialog(
                this,
                "",
                "Please upgrade "
                        + getString(com.shockwave.pdfium.R.string.app_name) + " to the lastest version.",
                getString(com.ai.market_anyware.ksec.R.string.go_to_play_store),
                getString(com.ai.market_anyware.ksec.R.string.close),
                new DialogManager.OnDialogClick() {
                    @Override
                    public void onPositiveClick() {
                        BaseLogin.this.redirectToPlayStore();
                    }

                    @Override
                    public void onNegativeClick() {
                        BaseLogin.this.finish();
                    }
                });
    }

    private void showUpdateApplicationDialog() {
        // Optional update: close continues the login flow instead of ending it.
        DialogManager.showCustomOKCancelDialog(
                this,
                "",
                getString(com.shockwave.pdfium.R.string.app_name) + " new version available.",
                getString(com.ai.market_anyware.ksec.R.string.go_to_play_store),
                getString(com.ai.market_anyware.ksec.R.string.close),
                new DialogManager.OnDialogClick() {
                    @Override
                    public void onPositiveClick() {
                        redirectToPlayStore();
                    }

                    @Override
                    public void onNegativeClick() {
                        onCloseUpdateApplicationDialogClick();
                    }
                });
    }

    private void onCloseUpdateApplicationDialogClick() {
        // The flag is set before the hook so the hook's version check does not reopen this dialog.
        skipCheckUpdateApp = true;
        processIntroduction();
    }

    protected void showAgreementDialog() {
        // On success the fetched HTML is shown in the agreement dialog; on failure, the message
        // from the reply meta is shown.
        loginServiceModel.getAgreementDialog(new LoginServiceModel.OnGetAgreement() {
            @Override
            public void onSuccess(String content) {
                setAgreementContent(content);
            }

            @Override
            public void onFailure(MetaDataModel meta) {
                showErrorDialog(meta.getMessage());
            }
        });
    }

    protected void setAgreementContent(String content) {
        WebView webView = new WebView(this);
        // The HTML string is loaded with no base URL; Agree submits the acceptance, while Disagree
        // finishes the activity.
        webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);

        DialogManager.showCustomWebViewDialog(
                this,
                "TERMS AND CONDITIONS",
                webView,
                getString(com.ai.market_anyware.ksec.R.string.agree_en),
                getString(com.ai.market_anyware.ksec.R.string.disagree_en),
                new DialogManager.OnDialogClick() {
                    @Override
                    public void onPositiveClick() {
                        clickSubmitAgreement();
                    }

                    @Override
                    public void onNegativeClick() {
                        finish();
                    }
                });
    }

    protected void setAgreementContentLoadUrl(String url) {
        WebView webView = new WebView(this);
        // Same dialog as setAgreementContent, but the WebView loads a URL instead of an inline
        // HTML string.
        webView.loadUrl(url);

        DialogManager.showCustomWebViewDialog(
                this,
                "TERMS AND CONDITIONS",
                webView,
                getString(com.ai.market_anyware.ksec.R.string.agree_en),
                getString(com.ai.market_anyware.ksec.R.string.disagree_en),
                new DialogManager.OnDialogClick() {
                    @Override
                    public void onPositiveClick() {
                        clickSubmitAgreement();
                    }

                    @Override
                    public void onNegativeClick() {
                        finish();
                    }
                });
    }

    private void clickSubmitAgreement() {
        loginServiceModel.submitAgreement(new LoginServiceModel.OnSubmitAgreement() {
            @Override
            public void onSuccess() {
                onSubmitAgreement();
            }

            @Override
            public void onFailure(MetaDataModel meta) {
                showErrorDialog(meta.getMessage());
            }
        });
    }

    private void onSubmitAgreement() {
        // The local flag is updated so isNotAcceptedAgreement returns false when
        // processIntroduction runs, and the dialog is not shown again.
        loginDataModel.setAgreement(true);
        processIntroduction();
    }

    private void redirectToPlayStore() {
        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
        Intent tmpIntent;
        String uriStr = "market://details?id=" + appPackageName;
        // Tries the store app's scheme first; if no activity handles it, ActivityNotFoundException
        // switches to the web page for the same package. The activity finishes in both cases.
        try {
            tmpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
            startActivityForResult(tmpIntent, 100);
        } catch (ActivityNotFoundException anfe) {
            uriStr = "http://play.google.com/store/apps/details?id=" + appPackageName;
            tmpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
            startActivityForResult(tmpIntent, 100);
        }
        finish();
    }

    private void setFirstLoadStockDataFlag(boolean flag) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isFirstLoad", false);
        // commit writes synchronously, so the flag is stored before processIntroduction runs next.
        editor.commit();
    }

    protected void showErrorDialog(String message) {
        DialogManager.showErrorDialog(this, message);
    }
}
