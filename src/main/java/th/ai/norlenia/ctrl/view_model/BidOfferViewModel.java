/*
 * Formats bid and offer prices and volumes for display and picks their colors. Prices of 9999999
 * or -9999999 show as ATO before hour 15 on the device clock and as ATC from then on. A price of
 * -1 becomes an empty string, and any other price gets two decimals with grouping.
 */
package th.ai.norlenia.ctrl.view_model;

import com.ai.market_anyware.ksec.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public class BidOfferViewModel {
    /**
     * Volumes above -1 become grouped whole numbers, e.g. 1234567 gives 1,234,567; -1 and below
     * give an empty string.
     */
    public String formatBidOfferVolume(double volume) {
        DecimalFormat decimalFormat = new DecimalFormat("#,##0");
        String sRes = "";
        if (volume > -1) {
            sRes = decimalFormat.format(volume);
        }
        return sRes;
    }

    public String formatOfferValue(double price) {
        // The hour comes from the device clock in its default time zone, so the ATO/ATC switch
        // follows local time; e.g. 14:59 gives ATO and 15:00 gives ATC.
        int hh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        String sRes = "";
        if (isATOATCValue(price)) {
            if (hh < 15) {
                sRes = "ATO";
            } else {
                sRes = "ATC";
            }
        } else {
            if (price == -1) {
                sRes = "";
            } else {
                sRes = decimalFormat.format(price);
            }
        }
        return sRes;
    }

    /**
     * Follows the same steps as formatOfferValue; e.g. 1234.5 gives 1,234.50.
     */
    public String formatBidValue(double price) {
        int hh = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        DecimalFormat decimalFormat = new DecimalFormat("#,##0.00");
        String sRes = "";
        if (isATOATCValue(price)) {
            if (hh < 15) {
                sRes = "ATO";
            } else {
                sRes = "ATC";
            }
        } else {
            if (price == -1) {
                sRes = "";
            } else {
                sRes = decimalFormat.format(price);
            }
        }
        return sRes;
    }

    /**
     * Needs an exact text match, so 9999999.0 or padded text returns false, and a null string
     * throws.
     */
    public boolean isATOATCValue(String str) {
        boolean isATOATC = false;
        if (str.equals("9999999") || str.equals("-9999999")) {
            return true;
        }
        return isATOATC;
    }

    /**
     * Sentinel prices get white; otherwise a price above lastPrice gives bg_heat_gt3, a price
     * below gives bg_heat_lt3, and an equal price gives the default, e.g. 10.5 against 10.0 gives
     * bg_heat_gt3.
     */
    public int getBidOfferValueColor(double price, double lastPrice) {
        int color = R.color.bg_heat_def;
        if (price == 9999999 || price == -9999999) {
            color = android.R.color.white;
        } else {
            if (lastPrice == price) {
                color = R.color.bg_heat_def;
            } else if (lastPrice < price) {
                color = R.color.bg_heat_gt3;
            } else {
                color = R.color.bg_heat_lt3;
            }
        }
        return color;
    }

    public boolean isATOATCValue(double price) {
        boolean isATOATC = false;
        if (price == 9999999 || price == -9999999) {
            return true;
        }
        return isATOATC;
    }
}
