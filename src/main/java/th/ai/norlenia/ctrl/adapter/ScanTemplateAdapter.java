/*
 * Builds one row per scan template in an array, showing the template name, an optional note and a
 * lock icon. The lock icon depends on the template's minimum right and on the user's scan package.
 * A fresh row is inflated on every getView call, and the package is read again from the login JSON
 * in the shared preferences whenever a ScanSilver or ScanGold row is drawn.
 */
package th.ai.norlenia.ctrl.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.google.gson.Gson;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.LoginDataModel;
import th.ai.norlenia.ctrl.model.ScanTemplateModel;

public class ScanTemplateAdapter extends ArrayAdapter<ScanTemplateModel> {
    Context context;
    int resourceId;
    ScanTemplateModel []model;

    LoginDataModel login;
    SharedPreferences prefs;

    public ScanTemplateAdapter(Context context, int resourceId, ScanTemplateModel []model,SharedPreferences prefs) {
        super(context,resourceId,model);

        this.context = context;
        this.resourceId = resourceId;
        this.model = model;
        this.prefs =prefs;
    }
    /**
     * Parses the stored "loginData" JSON with Gson. It returns "gold" when the gold scan right is
     * "isAllow", otherwise "silver" when the silver right is, otherwise "normal", so gold wins
     * when both are allowed. prefs must hold login JSON with both rights set, since their getters
     * are dereferenced.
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
        holder.unlock = (ImageView) row.findViewById(R.id.imageView1);

        ScanTemplateModel item = model[position];

        holder.header.setText(item.getTemplateName());



        // The note becomes visible only for a non-blank description and gets the "note: " prefix;
        // getDesc must not return null.
        if (!item.getDesc().trim().equals("")) {
            holder.desc.setVisibility(View.VISIBLE);
            holder.desc.setText("note: " + item.getDesc());
        }

        Helper.log(Log.INFO,"@@@@@@@@@@",item.getMinRight()+" ############# ");

        // A ScanSilver template either shows the silver lock or hides the icon, and a ScanGold
        // template either hides the icon or shows the gold lock. Any other minimum right always
        // hides the icon.
        if (item.getMinRight().equals("ScanSilver")){
            if(getPackage()=="normal"){
                holder.unlock.setImageResource(R.drawable.ic_lock_silver);
            }else{
                holder.unlock.setVisibility(View.GONE);
            }

        }else if(item.getMinRight().equals("ScanGold")){
            if(getPackage()=="gold"){
                holder.unlock.setVisibility(View.GONE);
            }else{
                holder.unlock.setImageResource(R.drawable.ic_lock_gold);
            }
        }else{
            holder.unlock.setVisibility(View.GONE);
        }

        return row;

    }



    public class Holder {
        TextView header;
        TextView desc;
        ImageView unlock;
    }
}
