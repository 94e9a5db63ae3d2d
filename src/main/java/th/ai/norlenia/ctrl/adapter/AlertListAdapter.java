/*
 * Shows per-stock alert settings as rows: the stock name, a comma-separated list of the alert
 * kinds switched on, and an on or off icon. getView builds each row from the shared list, derives
 * the subtitle with getSubtitleText and uses whether that text is empty to pick the icon. Tapping
 * an icon hands the row to the owning fragment, cast to AlertsSetting, to switch alerts off or on.
 * updateItem swaps in a new list, logs its names and asks the list view to redraw.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media.R;

import java.util.ArrayList;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.AlertListModel;
import th.ai.norlenia.mainpage.alert.AlertsSetting;

public class AlertListAdapter extends ArrayAdapter<AlertListModel> {

    private int resourceId;
    private Fragment fragment;
    private Context context;
    /**
     * Read by getView and replaced as a whole by updateItem.
     */
    private ArrayList<AlertListModel> data = null;

    /**
     * Leaves fragment null, while the icon click handlers call through the fragment; taps expect
     * the four-argument constructor with an AlertsSetting fragment.
     */
    public AlertListAdapter(Context context, int layoutResourceId, ArrayList<AlertListModel> data) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.resourceId = layoutResourceId;
        this.data = data;
    }

    public AlertListAdapter(Context context, int layoutResourceId, ArrayList<AlertListModel> data, Fragment fragment) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.resourceId = layoutResourceId;
        this.data = data;
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View _v, ViewGroup parent) {

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        final View _row = inflater.inflate(resourceId, parent, false);
        Holder holder = new Holder();
        holder.title = (TextView) _row.findViewById(R.id.title);
        holder.subtitle = (TextView) _row.findViewById(com.ai.market_anyware.ksec.R.id.sub_title);
        holder.turnOn = (ImageView) _row.findViewById(com.ai.market_anyware.ksec.R.id.turn_on);
        holder.turnOff = (ImageView) _row.findViewById(com.ai.market_anyware.ksec.R.id.turn_off);

        AlertListModel model = data.get(position);

        holder.title.setText(model.getName());
        String stockDesc = getSubtitleText(model);
        // The row and both icons carry the position as text in their content description, so "3"
        // marks the fourth row and the position travels with the row handed to the fragment.
        _row.setContentDescription("" + position);
        holder.subtitle.setText(stockDesc);

        holder.turnOn.setContentDescription("" + position);
        holder.turnOff.setContentDescription("" + position);
        // The visible "on" icon asks to turn alerts off and the "off" icon asks to turn them on,
        // so a tap flips the current state.
        holder.turnOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AlertsSetting) fragment).turnOffAlert(_row);
            }
        });
        holder.turnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AlertsSetting) fragment).turnOnAlert(_row);
            }
        });

        // Tints the icons in place
        Helper.getColorDrawable(holder.turnOff.getDrawable(), context.getResources().getColor(com.norlenia.kschat.R.color.text_default));
        Helper.getColorDrawable(holder.turnOn.getDrawable(), context.getResources().getColor(com.norlenia.kschat.R.color.text_default));

        holder.turnOn.setImageDrawable(holder.turnOn.getDrawable());
        holder.turnOff.setImageDrawable(holder.turnOff.getDrawable());

        // A stock counts as on when at least one alert kind is set, which makes the subtitle
        // non-empty; with no kinds set, the off icon shows instead.
        if (!stockDesc.equals("")) {
            holder.turnOn.setVisibility(View.VISIBLE);
            holder.turnOff.setVisibility(View.GONE);
        } else {
            holder.turnOn.setVisibility(View.GONE);
            holder.turnOff.setVisibility(View.VISIBLE);
        }

        return _row;
    }

    /**
     * Appends a label and a comma for each set flag in a fixed order, then drops the trailing
     * comma. With price and news set, the text builds up as "Price,NEWS," and is returned as
     * "Price,NEWS". With no flags set, the empty string is returned unchanged.
     */
    public String getSubtitleText(AlertListModel model) {
        String title = "";
        if (model.isPrice()) {
            title += "Price,";
        }
        if (model.isVolume()) {
            title += "Volume,";
        }
        if (model.isResearch()) {
            title += "Research,";
        }
        if (model.isNews()) {
            title += "NEWS,";
        }
        if (model.isCorporate()) {
            title += "Corporate Action,";
        }
        if (model.isFinancial()) {
            title += "Financial Statement,";
        }
        if (model.isDocument()) {
            title += "Document,";
        }
        return title.length() > 0 ? title.substring(0, title.length() - 1) : title;
    }

    /**
     * Replaces the list that getView reads, then notifyDataSetChanged makes the list view rebind
     * its rows.
     */
    public void updateItem(ArrayList<AlertListModel> objects) {
        data = objects;
        logAlertListModel(data);
        notifyDataSetChanged();
    }

    /**
     * Writes a marker line, each stock name in list order and a closing marker through
     * Helper.lazyLog.
     */
    private void logAlertListModel(ArrayList<AlertListModel> data) {
        Helper.lazyLog("############");
        for (int i = 0; i < data.size(); i++) {
            Helper.lazyLog("Stock : " + data.get(i).getName());
        }
        Helper.lazyLog("############");

    }

    private class Holder {
        TextView title;
        TextView subtitle;
        ImageView turnOn;
        ImageView turnOff;
    }
}
