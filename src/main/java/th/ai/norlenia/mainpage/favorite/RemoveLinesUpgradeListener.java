/*
 * Dialog button handler that, on any click, removes the chart's drawn trend lines, sends an
 * upgrade analytics event and opens the Store activity for a result with request code 100, so the
 * result comes back to StockChart.onActivityResult.
 */
package th.ai.norlenia.mainpage.favorite;

import android.content.DialogInterface;
import android.content.Intent;

import th.ai.norlenia.mainpage.more.Store;

class RemoveLinesUpgradeListener implements android.content.DialogInterface.OnClickListener{

	final StockChart stockChart;
	
	RemoveLinesUpgradeListener(StockChart chart) {
		stockChart = chart;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		stockChart.removeAllTrendLine();
        stockChart.flurry.eventSender("Upgrade_To_Realtime", "StockChart");
        Intent intent = new Intent(stockChart, Store.class);
        stockChart.startActivityForResult(intent, 100);
	}

}
