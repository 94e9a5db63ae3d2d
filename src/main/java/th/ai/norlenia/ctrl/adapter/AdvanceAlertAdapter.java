/*
 * Binds a list of alert templates to list rows, showing each template's name and one of two status
 * icons chosen by whether it is active. The list view calls getView for each position. getView
 * inflates a row from the layout given at construction, fills a Holder with the row's views and
 * reads the model at that position from the shared list. It then tints both icons before returning
 * the row; the subtitle view is always hidden.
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
import th.ai.norlenia.ctrl.model.AdvanceAlertModel;

public class AdvanceAlertAdapter extends ArrayAdapter<AdvanceAlertModel> {

    private int resourceId;
    private Fragment fragment;
    private Context context;
    /**
     * The same list is handed to the superclass, and getView reads items from it by position, so
     * it must hold an item for every position the list view asks for.
     */
    private ArrayList<AdvanceAlertModel> data = null;

    public AdvanceAlertAdapter(Context context, int layoutResourceId, ArrayList<AdvanceAlertModel> data, Fragment fragment) {
        super(context, layoutResourceId, data);
        this.data = data;
        this.resourceId = layoutResourceId;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public View getView(final int position, View _v, ViewGroup parent) {

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        // A new row is inflated on every call and the recycled view passed in is not reused, so no
        // visibility state carries over from another position.
        final View _row = inflater.inflate(resourceId, parent, false);

        Holder holder = new Holder();
        holder.title = (TextView) _row.findViewById(R.id.title);
        holder.subtitle = (TextView) _row.findViewById(com.ai.market_anyware.ksec.R.id.sub_title);
        holder.turnOn = (ImageView) _row.findViewById(com.ai.market_anyware.ksec.R.id.turn_on);
        holder.turnOff = (ImageView) _row.findViewById(com.ai.market_anyware.ksec.R.id.turn_off);


        AdvanceAlertModel model = data.get(position);

        holder.title.setText(model.getTemplateName());

        // Exactly one of the two icons is visible: an active template shows turnOn and hides
        // turnOff, and an inactive one does the reverse.
        holder.turnOn.setVisibility(model.isActive() ? View.VISIBLE : View.GONE);
        holder.turnOff.setVisibility(model.isActive() ? View.GONE : View.VISIBLE);
        holder.subtitle.setVisibility(View.GONE);

        // Tints the icons in place
        Helper.getColorDrawable(holder.turnOff.getDrawable(), context.getResources().getColor(com.norlenia.kschat.R.color.text_default));
        Helper.getColorDrawable(holder.turnOn.getDrawable(), context.getResources().getColor(com.norlenia.kschat.R.color.text_default));
        holder.turnOn.setImageDrawable(holder.turnOn.getDrawable());
        holder.turnOff.setImageDrawable(holder.turnOff.getDrawable());

        return _row;
    }


    class Holder {
        TextView title;
        TextView subtitle;
        ImageView turnOn;
        ImageView turnOff;
    }
}
