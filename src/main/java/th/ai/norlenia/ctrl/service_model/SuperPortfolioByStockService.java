/*
 * Requests the stock list for a date range and account type, passing this object to Api as the
 * response callback. On success the response code is checked first, which may show a dialog. Then
 * the "shareCode" of each entry in data.userStockVoList goes to the callback given at
 * construction. The callback gets null when that array is missing, and no call at all when the
 * code is not "00000".
 */
package th.ai.norlenia.ctrl.service_model;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import th.ai.ksec.login2phrase.DialogInterface;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.BaseAjaxCallback;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.HelperKSDialog;
import th.ai.norlenia.ctrl.model.KSResponseMessageModel;

public class SuperPortfolioByStockService extends BaseAjaxCallback<JSONObject> {
    private PortfolioByStockServiceCallback callback;
    private Api api;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DialogInterface dialogInterface;

    private Context context;
    public SuperPortfolioByStockService(Context context, PortfolioByStockServiceCallback callback, DialogInterface dialogInterface) {
        api = new Api(context);
        this.dialogInterface = dialogInterface;
        this.callback = callback;
        this.context = context;
    }

    public void loadStockList(String startDate, String endDate, int accountType) {
        Map<String, Object> _params = new HashMap<>();
        _params.put("startDate", startDate);
        _params.put("endDate", endDate);
        _params.put("accountType", accountType);
        // Each response comes back to this instance, so successive loads report to the same
        // callback.
        api.loadStockListForSuperPortfolio(_params, this);

    }

    @Override
    public void onSuccess(String url, JSONObject jsonObject, AjaxStatus status) {
        super.onSuccess(url, jsonObject, status);
        if (codeIsNot00000(jsonObject)) return;
        jsonObject = jsonObject.optJSONObject("data");
        buildStringListData(jsonObject);
    }

    private void buildStringListData(JSONObject data) {
        List<String> stockList = new ArrayList<>();
        JSONArray stockArray = data.optJSONArray("userStockVoList");
        if(stockArray == null){
            // A missing array is reported as null, not as an empty list, so the callback must
            // handle both.
            this.callback.receiveStockList(null);
            return;
        }
        for (int i = 0; i < stockArray.length(); i++) {
            JSONObject jStocks = stockArray.optJSONObject(i);
            // An entry without "shareCode" adds an empty string rather than being skipped.
            stockList.add(jStocks.optString("shareCode"));
        }
        this.callback.receiveStockList(stockList);
    }

    /**
     * The dialog is shown whenever the message model's type is not -1, whether or not the code is
     * "00000". The method returns true, and processing stops, for any code other than "00000",
     * including a missing one.
     */
    private boolean codeIsNot00000(JSONObject jsonObject) {
        KSResponseMessageModel msgModel = Helper.getResponseMessageModel(context, jsonObject.optString("responseCode"), "KSEC-STOCKLIST");
        if (msgModel.getType() != -1) {
            HelperKSDialog.switchDialog(msgModel.getType(), context, msgModel.getMessage(), dialogInterface);
        }
        return !jsonObject.optString("responseCode").equals("00000");
    }

    public interface PortfolioByStockServiceCallback {
        void receiveStockList(List<String> stockList);
    }
}
