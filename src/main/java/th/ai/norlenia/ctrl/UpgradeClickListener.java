/*
 * Dialog button listener that sends an Upgrade_To_Realtime event through eventSender on the
 * activity's flurry field, then opens the Store screen for a result with request code 100.
 */
package th.ai.norlenia.ctrl;

import android.content.DialogInterface;
import android.content.Intent;

import th.ai.norlenia.mainpage.more.Store;

class UpgradeClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    UpgradeClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.flurry.eventSender("Upgrade_To_Realtime", "StockChart");
        Intent intentBuyProduct = new Intent(activity, Store.class);
        activity.startActivityForResult(intentBuyProduct, 100);
    }
}
