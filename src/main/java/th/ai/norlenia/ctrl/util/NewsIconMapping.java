/*
 * Picks the icon drawable for a news source key and loads it from the app resources through a
 * context taken from Contextor.
 */
package th.ai.norlenia.ctrl.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.ai.market_anyware.ksec.R;

public class NewsIconMapping {

    /**
     * The context is captured once, when the mapper is constructed, not at each lookup.
     */
    protected Context context = Contextor.getInstance().getContext();


    /**
     * Matches the key exactly and case-sensitively, and a null key throws NullPointerException
     * because switching on a null String does.
     */
    public Drawable getNewsIconFromSourceType(String sourceTypePlusName) {

        Drawable icon = null;
        switch (sourceTypePlusName) {

            case "facebook" : {
                icon = context.getResources().getDrawable(R.drawable.mkt_icon_newssource_facebook);
                break;
            }
            case "rss": {
                icon = context.getResources().getDrawable(R.drawable.mkt_icon_newssource_rss);
                break;
            }
            case "settrade": {
                icon = context.getResources().getDrawable(R.drawable.mkt_icon_newssource_settrade);
                break;
            }
            case "webboard": {
                icon = context.getResources().getDrawable(R.drawable.mkt_icon_newssource_webboard);
                break;
            }
            case "scbs": {
                icon = context.getResources().getDrawable(R.drawable.mkt_icon_newssource_scbs);
                break;
            }
            case "infoquest": {
                icon = context.getResources().getDrawable(R.drawable.mkt_icon_newssource_infoquest);
                break;
            }
            case "kip": {
                icon = context.getResources().getDrawable(R.drawable.mkt_icon_newssource_kip);
                break;
            }
            // Unknown keys, such as "Facebook" or "", get the infoquest icon, the same one the
            // infoquest case returns.
            default: {
                icon = context.getResources().getDrawable(R.drawable.mkt_icon_newssource_infoquest);
            }
        }
        return icon;
    }
}
