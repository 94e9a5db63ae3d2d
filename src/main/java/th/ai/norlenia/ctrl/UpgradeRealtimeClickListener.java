/*
 * Acts like UpgradeClickListener: on click it sends the same Upgrade_To_Realtime event through the
 * activity's flurry field and starts Store for a result with request code 100.
 */
package th.ai.norlenia.ctrl;

import android.content.DialogInterface;
import android.content.Intent;

import th.ai.norlenia.mainpage.more.Store;

class UpgradeRealtimeClickListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    UpgradeRealtimeClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.flurry.eventSender("Upgrade_To_Realtime", "StockChart");
        Intent intentBuyProduct = new Intent(activity, Store.class);
        activity.startActivityForResult(intentBuyProduct, 100);
    }
}
