/*
 * Renders reports whose description is a JSON array of objects, flattening every key/value pair
 * into its own nested row under the report's title and flag. Each getView call inflates a fresh
 * row, collects the pairs, then inflates mkt_rows_report_list_inside once per pair into the
 * reportListInside container. The holder field is shared by the whole adapter and overwritten on
 * each call; its key and value end up pointing at the last nested row added.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.ReportListModel;

public class ReportListAdapter extends ArrayAdapter<ReportListModel> {

    Context context;
    int resourceId;
    Holder holder = null;
    ArrayList<ReportListModel> model;
    LinearLayout inflaterLayout;

    public ReportListAdapter(Context context, int resourceId, ArrayList<ReportListModel> model) {
        super(context, resourceId, model);
        this.context = context;
        this.resourceId = resourceId;
        this.model = model;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        View row = inflater.inflate(resourceId, parent, false);

        ReportListModel report = model.get(position);


        // ReportListModel(key, value) is used here only to carry two strings. Pairs from all
        // objects go into one list, in array order.
        ArrayList<ReportListModel> description = new ArrayList();
        try {
            JSONArray jsonArray = report.getDescription();


            for (int i = 0; i < jsonArray.length(); i++) {
                Iterator<?> jsonKeys = jsonArray.getJSONObject(i).keys();

                while (jsonKeys.hasNext()) {
                    String key = (String) jsonKeys.next();

                    Helper.log(Log.INFO, "KEY", key + " , " + jsonArray.getJSONObject(i).getString(key));

                    description.add(new ReportListModel(key, jsonArray.getJSONObject(i).getString(key)));
                }


            }


            holder = new Holder();

            holder.flag = (TextView) row.findViewById(R.id.flag);
            holder.title = (TextView) row.findViewById(R.id.title);
            holder.insideLayoutList = (LinearLayout) row.findViewById(R.id.reportListInside);

            for (int i = 0; i < description.size(); i++) {
                // Inflated with no parent, so layout attributes on the nested row's root are not
                // applied; addView then gives it the container's default params.
                inflaterLayout = (LinearLayout) inflater.inflate(R.layout.mkt_rows_report_list_inside, null);
                holder.insideLayoutList.addView(inflaterLayout);


                holder.key = (TextView) inflaterLayout.findViewById(R.id.key);
                holder.value = (TextView) inflaterLayout.findViewById(R.id.value);
                holder.key.setText(description.get(i).getKey());
                holder.value.setText(description.get(i).getValue());
                // An XType pair hides its key label and shows only the value, enlarged to 17dip.
                if(description.get(i).getKey().equals("XType")) {
                    holder.key.setVisibility(View.GONE);
                    holder.value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                }
            }

            holder.title.setText(report.getFlagDate());
            holder.flag.setText(report.getFlag());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return row;
    }

    public class Holder {
        private TextView title;
        private TextView key;
        private TextView value;
        private TextView flag;
        private LinearLayout insideLayoutList;
    }

}
