/*
 * NewsMenu variant adding a method that page JavaScript can call through @JavascriptInterface.
 * When checkResearchRightList passes, it opens a chat fragment built from the login cookies and
 * the locally stored stock list; otherwise it shows the upgrade dialog.
 */
package th.ai.norlenia.mainpage;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.norlenia.kschat.fragment.MainAskKsFragment;

import org.json.JSONArray;

import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.AppDb;
import th.ai.norlenia.ctrl.util.MixPanelUtil;

public class NewsMenuKS extends NewsMenu {

    @JavascriptInterface
    public void KS_OpenAskKS () {
        if (checkResearchRightList()) {
            MixPanelUtil.getInstance().sendResearchClick(getContext(), "ASK KS");

            api = new Api(getContext());

            AppDb appDb = new AppDb(getContext());
            appDb.openToRead();
            appDb.selectAll();

            JSONArray stockList = appDb.getAllStockList();

            MainAskKsFragment askKsFragment = MainAskKsFragment.newInstance(api.getLoginCookieJSON());
            // The arguments newInstance made are extended with the stock list as JSON text and set
            // back on the fragment.
            Bundle askKsBundle = askKsFragment.getArguments();
            askKsBundle.putString("STOCK_LIST", stockList.toString());
            askKsFragment.setArguments(askKsBundle);

            activityCallback.addPage(askKsFragment);

        } else {
            showUpgradeDialogKS();
        }
    }
}
