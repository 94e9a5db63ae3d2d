/*
 * Fills a list of scan menu buttons from an array of ScanMenuModel, each showing the upper-cased
 * name and an icon. Rows are recycled through a holder in the view tag. Icons whose value contains
 * http are downloaded with UrlImageViewHelper and tinted once loaded; all others get a fixed
 * drawable.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import th.ai.norlenia._interface.ApplicationInterface;
import th.ai.norlenia.ctrl.Api;
import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.ScanMenuModel;
import th.ai.norlenia.ctrl.view.RelativeSquareLayout;

public class ScanMenuAdapter extends ArrayAdapter<ScanMenuModel> {
    Context context;
    int layoutResourceId;
    ScanMenuModel data[] = null;
    Api api;

    public ScanMenuAdapter(Context context, int layoutResourceId, ScanMenuModel[] data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ScanHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ScanHolder();
            holder.btn = (RelativeSquareLayout) row.findViewById(R.id.btnScanMenu);
            holder.icon_btn = (ImageView) row.findViewById(R.id.scanicon);
            holder.txt_btn = (TextView) row.findViewById(R.id.scantv1);

            row.setTag(holder);
        } else {
            holder = (ScanHolder) row.getTag();
        }

        // Positions outside the array skip binding, so a recycled row keeps showing its old
        // content.
        if (data.length > position && position > -1) {


            ScanMenuModel menu = data[position];
            holder.txt_btn.setText(menu.getName().toUpperCase());
            // The content description is the id and the raw name joined by a comma, e.g. id 7 and
            // name Gap give "7,Gap".
            holder.btn.setContentDescription(menu.getId() + "," + menu.getName());
            // ApplicationInterface builds the URL from the model, while the http test below checks
            // the raw icon value, ignoring case.
            String imgpath = ApplicationInterface.getInstance().getIconScanMenuURL(menu);
            if (menu.getIcon().toLowerCase().contains("http")) {

                // Passes no placeholder drawable and a cache lifetime of 360000 ms. The callback
                // runs when the bitmap arrives, whether from cache or network.
                UrlImageViewHelper.setUrlDrawable(holder.icon_btn, imgpath, null, 360000L,
                        new UrlImageViewCallback() {
                            @Override
                            public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {

                                // The loaded bitmap is tinted with scan_list_ic and padded by 5dp
                                // on every side, converted to pixels for the device.
                                imageView.setImageDrawable(Helper.getColorDrawable(new BitmapDrawable(context.getResources(), loadedBitmap),
                                        context.getResources().getColor(R.color.scan_list_ic)));

                                int i = MenuAdapter.dpToPx(5, context);
                                imageView.setPadding(i, i, i, i);
                            }
                        });

            } else {
                holder.icon_btn.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_grid_my_portfolio));
            }
        }
        return row;
    }

    /**
     * color is a color resource id, resolved here; the view's current drawable is tinted and set
     * back on the view.
     */
    public void changeImageButtonColor(ImageView v, int color) {
        Drawable icon = v.getDrawable();

        int colorFilter = context.getResources().getColor(color);
        icon = Helper.getColorDrawable(icon, colorFilter);
        v.setImageDrawable(icon);

    }

    static class ScanHolder {
        RelativeSquareLayout btn;
        ImageView icon_btn;
        TextView txt_btn;
    }
}
