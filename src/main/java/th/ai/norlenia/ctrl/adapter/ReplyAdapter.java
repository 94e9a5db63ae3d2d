/*
 * Lists reply messages from a fixed array, setting each row's date and text and aligning it by
 * sender type. Rows are recycled through a holder kept in the view tag. The holder also keeps the
 * message view's original text colors so they can be restored.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import th.ai.norlenia.ctrl.model.ReplyListModel;

public class ReplyAdapter extends ArrayAdapter<ReplyListModel> {
    ReplyListModel[] data = null;
    int layoutResourceId;
    Context context;


    public ReplyAdapter(Context context, int layoutResourceId, ReplyListModel[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        WeatherHolder holder = null;

        if (row == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new WeatherHolder();
            holder.txt_cdate = (TextView) row.findViewById(R.id.txt_cdate);
            holder.txt_msg = (TextView) row.findViewById(R.id.txt_msg);
            // Captured once, at inflate time, before any bind changes the color. Restoring from it
            // lets a recycled row that showed another sender's highlight go back to the layout's
            // own colors.
            holder.txt_msg_colors = holder.txt_msg.getTextColors();

            holder.lay = (RelativeLayout) row.findViewById(R.id.lay_msg);


            row.setTag(holder);
        } else {
            holder = (WeatherHolder) row.getTag();
        }

        // position indexes the array passed to the constructor. type must be non-null, because
        // equals is called on it.
        ReplyListModel msg = data[position];
        holder.txt_cdate.setText(msg.cdate);
        holder.txt_msg.setText(msg.message);


        // Only the exact type "me" is right-aligned with default colors. Every other value,
        // including "Me", is left-aligned and highlighted.
        if (msg.type.equals("me")) {
            holder.txt_msg.setGravity(Gravity.RIGHT | Gravity.TOP);
            holder.txt_cdate.setGravity(Gravity.RIGHT | Gravity.TOP);
            holder.txt_msg.setTextColor(holder.txt_msg_colors);

        } else {
            holder.txt_msg.setGravity(Gravity.LEFT | Gravity.TOP);
            holder.txt_cdate.setGravity(Gravity.LEFT | Gravity.TOP);

            holder.txt_msg.setTextColor(context.getResources().getColor(R.color.highlight_color01));

        }

        return row;
    }

    static class WeatherHolder {
        TextView txt_cdate;
        TextView txt_msg;
        ColorStateList txt_msg_colors;

        RelativeLayout lay;
    }
}
