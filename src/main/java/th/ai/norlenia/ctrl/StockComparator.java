/*
 * Orders StockModel items by one selectable field and supplies the display label for each sort
 * choice. Numeric fields are parsed from formatted strings and sorted largest first, while names
 * sort ascending. The KEY_ constants double as indexes into sortStrings.
 */
package th.ai.norlenia.ctrl;

import android.content.Context;

import com.ai.market_anyware.ksec.R;

import java.util.Comparator;

import th.ai.norlenia.ctrl.model.StockModel;

public class StockComparator implements Comparator<StockModel> {

	/**
	 * Labels by KEY_ index 0 to 6; an index outside that range throws
	 * ArrayIndexOutOfBoundsException in getSortString.
	 */
	public static final int[] sortStrings = {
		R.string.pchg,
		R.string.val,
		com.norlenia.kschat.R.string.vol,
		R.string.pclose,
		R.string.chg,
		R.string.name,
		R.string.dwpclose
	};
	
	public static String getSortString(Context context, int index){
		return context.getString(sortStrings[index]);		
	}
	
	/**
	 * In dwMode only the KEY_PCHG and KEY_CHG labels change; other indexes use sortStrings.
	 */
	public static String getSortString(Context context, int index, boolean dwMode){
		if(dwMode){
			int stringId = 0;
			
			switch (index) {
			case KEY_PCHG:
				stringId = R.string.dwpchg;
				break;

			case KEY_CHG:
				stringId = R.string.dwchg;
				break;

			default:
				stringId = sortStrings[index];
				break;
			}
			
			
			return context.getString(stringId);				
		}else{
			return getSortString(context, index);
		}
	}
		
	public static final int KSEC_EXTRAROW = 987;

	public static final int KEY_PCHG    = 0;
	public static final int KEY_VAL 	= 1;
	public static final int KEY_VOL     = 2;
	public static final int KEY_PCLOSE  = 3;
	public static final int KEY_CHG     = 4;
	public static final int KEY_NAME    = 5;
	public static final int KEY_PPRICE    = 6;

	private int sortKey;

	public int getSortKey() {
		return sortKey;
	}

	public void setSortKey(int _sortKey) {
		this.sortKey = _sortKey;
	}

	@Override
	public int compare(StockModel s1, StockModel s2) {

		double fromFullValue, toFullValue;

		String fromValue, toValue;

		switch (sortKey) {
			// Negating compareTo puts larger values first: 5.0 against 3.0 gives 1, returned as
			// -1. Commas and plus signs are removed first, so "+1,234.50" parses as 1234.5; a
			// string that still doesn't parse throws NumberFormatException.
			case KEY_PCHG: return -Double.valueOf(Double.parseDouble(s1.getPChange().replace(",", "").replace("+", ""))).compareTo(
					Double.valueOf(Double.parseDouble(s2.getPChange().replace(",", "").replace("+", ""))));
			case KEY_CHG: return -Double.valueOf(Double.parseDouble(s1.getChange().replace(",", "").replace("+", ""))).compareTo(
					Double.valueOf(Double.parseDouble(s2.getChange().replace(",", "").replace("+", ""))));
			case KEY_PCLOSE: return -Double.valueOf(Double.parseDouble(s1.getLastClosePrice().replace(",", "").replace("+", ""))).compareTo(
					Double.valueOf(Double.parseDouble(s2.getLastClosePrice().replace(",", "").replace("+", ""))));
			case KEY_VOL:  return -Double.valueOf(Double.parseDouble(s1.getVolume().replace(",", "").replace("+", ""))).compareTo(
					Double.valueOf(Double.parseDouble(s2.getVolume().replace(",", "").replace("+", ""))));
			case KEY_VAL:

				fromValue = s1.getValue();
				toValue = s2.getValue();

				// Values with an M or B suffix are scaled back to full numbers, e.g. "12.5M"
				// becomes 1.25E7 and "2B" becomes 2.0E9, then turned back into strings for the
				// common parse below.
				if(fromValue.indexOf("M")>-1){
					fromFullValue = Double.parseDouble(fromValue.replace("M", "").replace("+", "").replace(",", "")) * 1000000;
					fromValue = fromFullValue+"";
				}
				else if(fromValue.indexOf("B")>-1){
					fromFullValue = Double.parseDouble(fromValue.replace("B", "").replace("+", "").replace(",", "")) * 1000000000;
					fromValue = fromFullValue+"";
				}

				if(toValue.indexOf("M")>-1){

					toFullValue = Double.parseDouble(toValue.replace("M", "").replace("+", "").replace(",", "")) * 1000000;
					toValue = toFullValue+"";
				}
				else if(toValue.indexOf("B")>-1){
					toFullValue = Double.parseDouble(toValue.replace("B", "").replace("+", "").replace(",", "")) * 1000000000;
					toValue = toFullValue+"";
				}

				return -Double.valueOf(Double.parseDouble(fromValue.replace(",", ""))).compareTo(Double.valueOf(Double.parseDouble(toValue.replace(",", ""))));

			// Plain String order, so it is ascending and case-sensitive.
			case KEY_NAME: return s1.getName().compareTo(s2.getName());

			// KEY_PPRICE and any other unlisted key leave the order unchanged.
			default: return 0;
		}
	}
}
