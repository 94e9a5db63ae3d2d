/*
 * Shows menu entries as rows with a title and an icon, reusing recycled rows through a holder kept
 * in the row's tag. For icons listed in AppConfig.needChangeColorIc, getView replaces the plain
 * resource image with a copy tinted in the default text colour. The inflater is taken from the
 * activity once at construction and used for every new row.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlenia.kschat.R;

import java.util.List;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.conf.AppConfig;
import th.ai.norlenia.ctrl.model.MenuModel;

public class FavoriteMenuAdapter extends ArrayAdapter<MenuModel> {
    List<MenuModel> menuList;
    /**
     * Set to the item being bound on each getView call, so it only holds the model of the most
     * recent row.
     */
    MenuModel menuModel;
    int layoutResourceId;
    private Context context;
    private LayoutInflater inflater;
    int[] favoriteIconIds;

    public FavoriteMenuAdapter(Context context, int layoutResourceId, List<MenuModel> menuList, int[] favoriteIconIds) {
        super(context, layoutResourceId, menuList);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.menuList = menuList;

        this.favoriteIconIds = favoriteIconIds;

        // Requires the context to be an Activity; any other context fails this cast at
        // construction.
        this.inflater = ((Activity) context).getLayoutInflater();
    }

    @Override
    public View getView(int position, View _v, ViewGroup parent) {
        FeedListHolder holder = null;
        menuModel = menuList.get(position);

        View row = _v;
        // Only a null view is inflated; a recycled one already holds its holder as a tag.
        if (row == null) {

            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new FeedListHolder(row);
        } else {
            holder = (FeedListHolder) row.getTag();
        }

            holder.menuTitle.setText(menuModel.getTitle());
            holder.menuImage.setImageResource(menuModel.getImageResourceId());

            // Any exception while looking up or tinting the icon is caught and discarded, which
            // leaves the untinted resource image set just above.
            try {
                if (isInArr(AppConfig.needChangeColorIc, menuModel.getImageResourceId())) {
                    Drawable iconFav = Helper.getColorDrawable((context.getResources().getDrawable(menuModel.getImageResourceId())), context.getResources().getColor(R.color.text_default));
                    holder.menuImage.setImageDrawable(iconFav);
                }
            } catch (Exception ex) {
                ex.getMessage();
            }
        // The tag is set on every call, so new rows get their holder and recycled rows keep
        // theirs.
        row.setTag(holder);
        return row;
    }

    /**
     * Scans the array in order and stops at the first match; an empty array returns false.
     */
    private boolean isInArr(int[] iconIds, int menuImageResourceId) {
        boolean isFavorite = false;
        for (int i = 0; i < iconIds.length; i++) {
            if (iconIds[i] == menuImageResourceId) {
                isFavorite = true;
                break;
            }
        }
        return isFavorite;
    }

    static class FeedListHolder {
        ImageView menuImage;
        TextView menuTitle;

        /**
         * Looks up both views once per inflated row, so later bindings of a recycled row skip
         * findViewById.
         */
        public FeedListHolder(View view) {
            this.menuImage = (ImageView) view.findViewById(com.ai.market_anyware.ksec.R.id.menuImage);
            this.menuTitle = (TextView) view.findViewById(com.ai.market_anyware.ksec.R.id.menuTitle);
        }

    }
}
