/*
 * Dialog button handler that, whichever button is pressed, tells the owning StockChart to remove
 * its drawn trend lines.
 */
package th.ai.norlenia.mainpage.favorite;

import android.content.DialogInterface;

class RemoveLinesListener implements android.content.DialogInterface.OnClickListener{

	final StockChart stockChart;
	
	RemoveLinesListener(StockChart chart) {
		stockChart = chart;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		stockChart.removeAllTrendLine();
	}

}
