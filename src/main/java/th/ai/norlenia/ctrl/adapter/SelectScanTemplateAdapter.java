/*
 * Builds rows for a list of scan templates that can be added to an alert. Each row shows the name,
 * an optional note, either an "added" marker or an add icon, and a lock when the template's
 * minimum right is above the user's package. Whether a template counts as added comes from the
 * static ScanMenu.templateList. The package comes from the login JSON in prefs, which only the
 * four-argument constructor sets. A fresh row is inflated on each getView call.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.ScanTemplateModel;
import th.ai.norlenia.mainpage.ScanMenu;

public class SelectScanTemplateAdapter extends ArrayAdapter<ScanTemplateModel> {
    Context context;
    int resourceId;
    ArrayList<ScanTemplateModel> data;
    LoginDataModel login;
    SharedPreferences prefs;

    /**
     * prefs stays null here, so this constructor fits only lists where no template has ScanSilver
     * or ScanGold as its minimum right.
     */
    public SelectScanTemplateAdapter(Context context, int resourceId, ArrayList<ScanTemplateModel> data) {
        super(context,resourceId,data);

        this.context = context;
        this.resourceId = resourceId;
        this.data = data;

        initIconColor();
    }
    public SelectScanTemplateAdapter(Context context, int resourceId, ArrayList<ScanTemplateModel> data,SharedPreferences prefs) {
        super(context,resourceId,data);

        this.context = context;
        this.resourceId = resourceId;
        this.data = data;
        this.prefs =prefs;
        initIconColor();
    }

    /**
     * Re-parses the login data from prefs on every call. It ranks gold before silver before
     * normal, using the "isAllow" flags, and stores the parsed model in login.
     */
    private String getPackage(){
        String pkg = "normal";
        login = new Gson().fromJson(prefs.getString("loginData", ""), LoginDataModel.class);
        if(login.getScanGold().equals("isAllow")){
            pkg="gold";
        }else if (login.getScanSilver().equals("isAllow")){
            pkg="silver";
        }

        return pkg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = ((Activity) context).getLayoutInflater();

        View row = inflater.inflate(resourceId, parent, false);

        Holder holder = new Holder();

        holder.header = (TextView) row.findViewById(R.id.textView1);
        holder.desc = (TextView) row.findViewById(R.id.textView2);
        holder.added = (TextView) row.findViewById(R.id.added);
        // The add icon is looked up under the appcompat library's add id rather than the app's own
        // R.
        holder.add = (ImageView) row.findViewById(androidx.appcompat.R.id.add);
        holder.unlock = (ImageView) row.findViewById(R.id.imageView1);

        ScanTemplateModel item = data.get(position);

        holder.header.setText(item.getTemplateName());



        if (!item.getDesc().trim().equals("")) {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText("note: " + item.getDesc());
        }

        // Exactly one of the added text and the add icon is made visible here; the other keeps the
        // visibility set in the layout.
        if (isAddToAlert(item.getTemplateId()+"")){
            holder.added.setVisibility(View.VISIBLE);
        }else{
            holder.add.setVisibility(View.VISIBLE);
        }

        // A template above the user's package shows its lock and hides both the add and added
        // views, so it cannot be added from this row; otherwise the lock is hidden. For example, a
        // ScanGold template seen by a silver user shows the gold lock.
        if (item.getMinRight().equals("ScanSilver")){
            if(getPackage().equals("normal")){
                holder.unlock.setImageResource(R.drawable.ic_lock_silver);
                holder.add.setVisibility(View.GONE);
                holder.added.setVisibility(View.GONE);
            }else{
                holder.unlock.setVisibility(View.GONE);
            }

        }else if(item.getMinRight().equals("ScanGold")){
            if(getPackage().equals("gold")){
                holder.unlock.setVisibility(View.GONE);
            }else{
                holder.unlock.setImageResource(R.drawable.ic_lock_gold);
                holder.add.setVisibility(View.GONE);
                holder.added.setVisibility(View.GONE);
            }
        }else{
            holder.unlock.setVisibility(View.GONE);
        }


        return row;

    }

    /**
     * Matches the id string against each entry of ScanMenu.templateList, which must be non-null
     * whenever rows are drawn. An empty array marks nothing as added.
     */
    private boolean isAddToAlert(String id){
        boolean res = false;
        for (int i=0; i < ScanMenu.templateList.length ;i++){
            if(ScanMenu.templateList[i].equals(id)){
                res = true;
            }
        }

        return res;
    }

    class Holder {
        TextView header;
        TextView desc;
        TextView added;
        ImageView add;
        ImageView unlock;
    }

    public void initIconColor() {
    }
}
