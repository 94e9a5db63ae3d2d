/*
 * Turns a JSON array of scan criteria into Android views and a matching JSON description of their
 * input widgets. After setScanCode supplies the array, getFormView inflates one main view per
 * criterion through getMainView, then one field view per FieldList entry through genComboBox,
 * genComboBoxScope, genEditText or genCheckbox, placing each in the form box or the broad-criteria
 * box. While building, it rebuilds criTitleList, minRightList and formList, so those lists line up
 * with the criteria that were built. removeMainView drops a criterion from scanCode by title, and
 * a later getFormView call rebuilds everything from the shortened array.
 */
package th.ai.norlenia.ctrl;

import android.content.Context;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ai.market_anyware.ksec.R;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import th.ai.norlenia.ctrl.model.LoginDataModel;

public class ScanFormDrawer {

    /**
     * Static, so it applies to every instance; when false, a criterion image is still requested
     * but its view is hidden.
     */
    public static boolean showImage = true;
    private Api api;
    /**
     * Stays null with the one-argument constructor, and getMainView then shows the lock icon on
     * every criterion needing ScanSilver or ScanGold.
     */
    public LoginDataModel login;

    /**
     * getMainView and getFormView read Title, MinRight, img and FieldList from each element, and
     * StatusText when present.
     */
    private JSONArray scanCode;
    private JSONArray formList;
    /**
     * Titles in build order; removeMainView treats a title's position here as its position in
     * scanCode.
     */
    private ArrayList<String> criTitleList;
    private ArrayList<String> minRightList;

    /**
     * Shared between getFormView and getMainView: getMainView inflates into it and getFormView
     * keeps using it for the criterion being built, so it only points at the most recent main
     * view.
     */
    private View v;
    private Context ctx;
    private LayoutInflater inflater;
    private ArrayList<View> viewList;

    public ScanFormDrawer(Context context) {
        criTitleList = new ArrayList<String>();
        minRightList = new ArrayList<String>();
        formList = new JSONArray();

        ctx = context;
        api = new Api(context);
        inflater = LayoutInflater.from(context);
    }

    public ScanFormDrawer(Context context, LoginDataModel login) {
        criTitleList = new ArrayList<String>();
        minRightList = new ArrayList<String>();
        formList = new JSONArray();

        ctx = context;
        api = new Api(context);
        inflater = LayoutInflater.from(context);
        this.login  = login;
    }

    public JSONArray getScanCode() {
        return scanCode;
    }

    public void setScanCode(JSONArray scanCode) {
        this.scanCode = scanCode;
    }

    public JSONArray getFormList() {
        return formList;
    }

    public ArrayList<String> getMinRightList() { return minRightList;}

    /**
     * Returns a new list on every call; when scanCode is null that list is empty and the title,
     * right and form lists keep their old contents.
     */
    public ArrayList<View> getFormView() {
        viewList = new ArrayList<View>();
        Log.d(">>>>scanCode", String.valueOf(scanCode));
        if (scanCode != null) {
            // clear old data
            criTitleList.clear();
            minRightList.clear();
            // Replaced rather than cleared, so a formList fetched by an earlier getFormList call
            // keeps the previous build.
            formList = new JSONArray();

            for (int i = 0; i < scanCode.length(); i++) {
                try {
                    JSONObject o = scanCode.getJSONObject(i);
                    JSONObject oForm = new JSONObject();
                    JSONArray oFList = new JSONArray();
                    JSONArray fList = o.getJSONArray("FieldList");

                    Log.d(">>>>object", o.toString());

                    v = getMainView(o);
                    // form field box
                    LinearLayout fBox = (LinearLayout) v.findViewById(R.id.F);
                    // Each field view gets width 0 and weight 1, so a weight sum equal to the
                    // field count splits the row evenly; three fields give each a third.
                    fBox.setWeightSum(fList.length());

                    // add to footer list
                    criTitleList.add(o.getString("Title"));
                    // Both lists are filled in scanCode order, which removeMainView depends on.
                    minRightList.add(o.getString("MinRight"));

                    Log.i("fList.length()", "" + fList.length());

                    // A field that throws is caught below and left out of oFList, while the
                    // criterion is still kept; a view already added for that field stays in its
                    // box.
                    for (int j = 0; j < fList.length(); j++) {
                        try {
                            JSONObject field = fList.getJSONObject(j);

                            // mark field elements
                            JSONObject oField = new JSONObject();
                            // mark field type
                            oField.put("FType", field.getString("FType"));
                            // mark field name
                            oField.put("Name", field.getString("Name"));

                            Log.d("FType", field.getString("FType"));

                            View fElem = null;
                            EditText fEdit;
                            // An FType matching none of the branches adds no view, yet its oField
                            // with only FType and Name still goes into oFList.
                            if (field.getString("FType").equals("isComboBox")) {
                                fElem = genComboBox(o, field);
                                // check broad criteria
                                if (field.getString("Desc").equals("isBroadCriteria")) {
                                    // find broadCriteria
                                    LinearLayout bBox = (LinearLayout)v.findViewById(R.id.broadCriteria);
                                    // A broad-criteria field fills the whole broadCriteria box,
                                    // and because it no longer sits in fBox the form's weight sum
                                    // drops by one; three fields with one broad leave a sum of two
                                    // for the other two.
                                    bBox.setWeightSum(1f);
                                    bBox.addView(fElem);
                                    bBox.invalidate();
                                    // decrease sum of field in form box
                                    fBox.setWeightSum(fBox.getWeightSum() - 1);
                                } else {
                                    fBox.addView(fElem);
                                }
                                Spinner fSpinner = (Spinner)fElem.findViewById(R.id.spinner);
                                // Val is the selected position at build time as an int, while Obj
                                // keeps the Spinner itself so its current selection can be read
                                // later.
                                oField.put("Val", fSpinner.getSelectedItemPosition());
                                oField.put("Obj", fSpinner);
                            } else if (field.getString("FType").equals("isNumber") ||
                                    field.getString("FType").equals("isAutoComplete") ||
                                    field.getString("FType").equals("isComboBoxMultiSelect") ||
                                    field.getString("FType").equals("isString")) {
                                // All four types share the text-field layout; genEditText decides
                                // how the field accepts input.
                                fElem = genEditText(o, field);
                                fBox.addView(fElem);
                                fEdit = (EditText) fElem.findViewById(R.id.edittext);
                                // getText returns the EditText's Editable, stored alongside the
                                // widget kept under Obj.
                                oField.put("Val", fEdit.getText());
                                oField.put("Obj", fEdit);
                            } else if (field.getString("FType").equals("isComboBoxScope")) {
                                fElem = genComboBoxScope(o, field);
                                // check broad criteria
                                if (field.getString("Desc").equals("isBroadCriteria")) {
                                    // find broadCriteria
                                    LinearLayout bBox = (LinearLayout)v.findViewById(R.id.broadCriteria);
                                    // Same broad-criteria placement and weight adjustment as for
                                    // isComboBox.
                                    bBox.setWeightSum(1f);
                                    bBox.addView(fElem);
                                    bBox.invalidate();
                                    // decrease sum of field in form box
                                    fBox.setWeightSum(fBox.getWeightSum() - 1);
                                } else {
                                    fBox.addView(fElem);
                                }
                                Spinner fSpinner = (Spinner)fElem.findViewById(R.id.spinner);
                                oField.put("Val", fSpinner.getSelectedItemPosition());
                                oField.put("Obj", fSpinner);
                            } else if (field.getString("FType").equals("isBool")) {
                                fElem = genCheckbox(o, field);
                                // identify checkbox object
                                CheckBox chk = (CheckBox)fElem.findViewById(R.id.chk);
                                fBox.addView(fElem);
                                // Val holds the checked state at build time; Obj keeps the
                                // CheckBox for later reads.
                                oField.put("Val", chk.isChecked());
                                oField.put("Obj", chk);
                            }
                            // save object to form list
                            oFList.put(oField);
                        } catch (Exception e) {
                            Log.e("JSONException[fList]", e.getMessage());
                        }
                    }
                    Log.e("oFList", oFList.toString());
                    oForm.put("Title", o.getString("Title"));
                    // The form entry keeps the title view, the tinted remove button and the image
                    // view, so callers can reach them through formList.
                    oForm.put("TitleView", (TextView)v.findViewById(R.id.txt_name));
                    // Remove Button
                    ImageButton removeButton = (ImageButton)v.findViewById(R.id.btn_remove);
                    // Tint Icon
                    removeButton.setImageDrawable(Helper.getColorDrawable(removeButton.getDrawable(), ctx.getResources().getColor(R.color.inbox_list_ic)));
                    oForm.put("RemoveObj", removeButton);
                    oForm.put("ImageObj", (ImageView)v.findViewById(R.id.img_criteria));
                    oForm.put("F", oFList);

                    // save object to formList
                    formList.put(oForm);
                    // add view to viewList
                    viewList.add(v);

                } catch (JSONException e) {
                    // A JSONException here drops the whole criterion from formList and viewList,
                    // and the loop moves on to the next criterion.
                    Log.e("JSONException[getFormView]", e.getMessage());
                }
            }
        }
        Log.d("viewList", viewList.toString());
        return viewList;
    }

    /**
     * Inflates a new main view into the shared v field and fills its header from the criterion; a
     * JSONException stops the remaining header setup, but the view is still returned.
     */
    private View getMainView(JSONObject o) {
        v = inflater.inflate(R.layout.mkt_form_scan_main, null);
        TextView title = (TextView)v.findViewById(R.id.txt_name);
        ImageView imgRight = (ImageView)v.findViewById(R.id.imgRight);
        ImageView imgCriteria = (ImageView)v.findViewById(R.id.img_criteria);
        ImageButton removeButton = (ImageButton)v.findViewById(R.id.btn_remove);
        try {
            // The remove button carries the criterion title as its content description, the same
            // string recorded in criTitleList.
            removeButton.setContentDescription(o.getString("Title"));
            // The image is requested only when img is non-blank after trimming; an empty or
            // all-space value hides the image view.
            if (!o.getString("img").trim().equals("") && o.getString("img").length() > 0) {
                // The last argument, 360000 ms, is the cache duration passed to
                // UrlImageViewHelper.
                UrlImageViewHelper.setUrlDrawable(imgCriteria, api.getScanImageUrl(o.getString("img")), null, 360000L);
                // hide criteria image when images are disabled
                if (!showImage) {
                    imgCriteria.setVisibility(View.GONE);
                }
            } else {
                // hide image view
                imgCriteria.setVisibility(View.GONE);
                Log.d("GONE", "img_criteria.setVisibility(View.GONE)");
            }
            // show count only
            if(o.has("StatusText")) {
                if(o.getString("StatusText").equals("isCountOnly")) {
                    // Criteria with StatusText isCountOnly get the disabled background; the has
                    // check means a missing StatusText does not throw.
                    v.setBackgroundResource(R.color.scan_disable_bg);
                }
            }

            // additional right denied
            if (o.getString("MinRight").equals("ScanSilver")) {
                // A ScanSilver criterion is locked only when both gold and silver rights are
                // denied, so holding the gold right unlocks silver criteria; with no login the
                // lock always shows.
                if (login == null || (login.getScanGold().equals("isDenied") && login.getScanSilver().equals("isDenied"))) {
                    imgRight.setVisibility(View.VISIBLE);
                    imgRight.setImageResource(R.drawable.ic_lock_silver);
                }
            } else if (o.getString("MinRight").equals("ScanGold")) {
                // A ScanGold criterion depends on the gold right alone.
                if (login == null || login.getScanGold().equals("isDenied")) {
                    imgRight.setVisibility(View.VISIBLE);
                    imgRight.setImageResource(R.drawable.ic_lock_gold);
                }
            }

            // Set last, so a JSONException in any earlier step leaves the title unset.
            title.setText(o.getString("Title"));
        } catch (JSONException e) {
            Log.e("JSONException[getMainView]", e.getMessage());
        }
        return v;
    }

    /**
     * Builds a spinner field whose Data is an array of [key, label] pairs: the labels are shown,
     * and the keys map Value to a position.
     */
    private LinearLayout genComboBox(JSONObject o, JSONObject field) {
        LinearLayout fDate = (LinearLayout) inflater.inflate(R.layout.mkt_form_scan_iscombobox, null);

        try {
            if (field.getString("Desc").equals("isBroadCriteria")) {
                // Broad criteria use their own layout and keep its layout params instead of the
                // weighted field size.
                fDate = (LinearLayout) inflater.inflate(R.layout.mkt_form_scan_isbroad, null);
            } else {
                // set size/dp by dimension declaration
                fDate.setLayoutParams(new LinearLayout.LayoutParams(0, ctx.getResources().getDimensionPixelSize(R.dimen.scan_field_height), 1));
            }

            TextView text = (TextView) fDate.findViewById(R.id.txt);
            Spinner spinner = (Spinner) fDate.findViewById(R.id.spinner);
            // prepare data ...
            JSONArray data = field.getJSONArray("Data");
            Log.i("D1", data.toString());
            ArrayList<String> key = new ArrayList<String>();
            ArrayList<String> val = new ArrayList<String>();


            // For Data [["1","One"],["2","Two"]], key becomes [1,2] and val [One,Two]; with Value
            // 2 the spinner selects position 1.
            for (int i=0; i<data.length(); i++) {
                JSONArray list = data.getJSONArray(i);
                key.add(list.getString(0));
                val.add(list.getString(1));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.mkt_form_scan_spinner_row, val.toArray(new String[0]));

            spinner.setAdapter(adapter);

            // set description
            spinner.setContentDescription(o.getString("Title") + "," + field.getString("Name") + "," + field.getJSONObject("Change").toString());

            // Unlike genComboBoxScope, this null check lets a layout without R.id.txt still reach
            // the selection step.
            if (text != null) {
                text.setText(field.getString("Desc"));
            }
            // An empty Value leaves the spinner on its default first position.
            if (!field.getString("Value").equals("")) {
                spinner.setSelection(key.indexOf(field.getString("Value")));
            }

        } catch (JSONException ex) {
            Log.e("JSONException[genComboBox]", ex.getMessage());
        }

        return fDate;
    }

    /**
     * Builds a labelled text field whose input mode depends on FType and whose text comes from
     * Value.
     */
    private LinearLayout genEditText(JSONObject o, JSONObject field) {
        LinearLayout fNumber = (LinearLayout) inflater.inflate(R.layout.mkt_form_scan_isnumber, null);
        TextView text = (TextView) fNumber.findViewById(R.id.txt);
        EditText edit = (EditText) fNumber.findViewById(R.id.edittext);

        try {
            // setup inputType
            if (field.getString("FType").equals("isNumber") ) {
                // numbers keep the input type of the layout
            } else if (field.getString("FType").equals("isAutoComplete") || field.getString("FType").equals("isComboBoxMultiSelect")) {
                // Auto-complete and multi-select fields take no keyboard input and do not gain
                // focus on touch but stay clickable, so their text is only set by code.
                edit.setInputType(InputType.TYPE_NULL);
                edit.setClickable(true);
                edit.setFocusableInTouchMode(false);
            } else {
                // isString gets plain text input; it is the only type that reaches this branch
                // from getFormView.
                edit.setInputType(InputType.TYPE_CLASS_TEXT);
            }

            // set size/dp by dimension declaration
            fNumber.setLayoutParams(new LinearLayout.LayoutParams(0, ctx.getResources().getDimensionPixelSize(R.dimen.scan_field_height), 1));

            // set description
            edit.setContentDescription(o.getString("Title") + "," + field.getString("Name"));

            text.setText(field.getString("Desc"));

            if (field.getString("FType").equals("isComboBoxMultiSelect")) {

                JSONArray data = field.getJSONArray("Data"); // Array 2 Dims [[a,b] [c,d]]
                StringBuilder sb = new StringBuilder("");
                ArrayList<String> key = new ArrayList<String>();
                ArrayList<String> val = new ArrayList<String>();
                // Value holds comma-separated keys, which the loops below map to their labels
                // through the Data pairs.
                String ref[] = field.getString("Value").split(",");


                for (int i=0; i<data.length(); i++) {
                    JSONArray list = data.getJSONArray(i);
                    key.add(list.getString(0));
                    val.add(list.getString(1));
                }

                // Blank keys, such as the single empty string split gives for an empty Value, are
                // skipped; for Data [["a","A"],["b","B"]] and Value a,b the text becomes A,B,
                // including the trailing comma, since the substring spans the whole builder.
                for (int i=0; i<ref.length; i++) {
                    Log.e("xxxx", ref[i]);
                    if (!ref[i].trim().equals("")) {
                        sb.append(val.get(key.indexOf(ref[i])) + ",");
                    }
                }

                if (sb.length() > 0) {
                    edit.setText(sb.toString().substring(0, sb.length()));
                } else {
                    edit.setText("");
                }

            } else {
                edit.setText(field.getString("Value"));
            }


        } catch (JSONException ex) {
            Log.e("JSONException[genEditText]", ex.getMessage());
        }

        return fNumber;
    }

    /**
     * Builds a numeric spinner from a [min, max, step] range in Data rather than from pairs.
     */
    private LinearLayout genComboBoxScope(JSONObject o, JSONObject field) {
        LinearLayout fDate = (LinearLayout) inflater.inflate(R.layout.mkt_form_scan_iscombobox, null);

        try {
            if (field.getString("Desc").equals("isBroadCriteria")) {
                fDate = (LinearLayout) inflater.inflate(R.layout.mkt_form_scan_isbroad, null);
            } else {
                // set size/dp by dimension declaration
                fDate.setLayoutParams(new LinearLayout.LayoutParams(0, ctx.getResources().getDimensionPixelSize(R.dimen.scan_field_height), 1));
            }

            TextView text = (TextView) fDate.findViewById(R.id.txt);
            Spinner spinner = (Spinner) fDate.findViewById(R.id.spinner);

            // prepare scope data ...
            String d = field.getString("Data").replace("[", "").replace("]", "").replace("\"", "");
            String[] data = d.split(",");

            int min = Integer.parseInt(data[0]);
            int max = Integer.parseInt(data[1]);
            int step = Integer.parseInt(data[2]);
            ArrayList<String> key = new ArrayList<String>();

            // Counts up when min is below max and down otherwise: 0,100,10 gives 0,10,…,100 (11
            // entries), 100,0,25 gives 100,75,50,25,0, and equal bounds give the single value.
            if (min<max) {
                int i= min;
                while (i <= max) {
                    key.add(String.valueOf(i));
                    i += step;
                }
            } else {
                int i= min;
                while (i >= max) {
                    key.add(String.valueOf(i));
                    i -= step;
                }
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ctx, R.layout.mkt_form_scan_spinner_row, key);

            spinner.setAdapter(adapter);

            // set description
            spinner.setContentDescription(o.getString("Title") + "," + field.getString("Name"));

            Log.d("DESC", field.getString("Desc"));
            text.setText(field.getString("Desc"));
            if (!field.getString("Value").equals("")) {
                // Value must match one of the generated strings exactly, for example 20 rather
                // than 20.0, to be selected.
                spinner.setSelection(key.indexOf(field.getString("Value")));
            }

        } catch (JSONException ex) {
            Log.e("O", o.toString());
            Log.e("JSONException[genComboBoxScope]", ex.getMessage());
        }

        return fDate;
    }

    /**
     * Builds a checkbox field whose Data array holds, at index 1, the value that counts as
     * checked.
     */
    private LinearLayout genCheckbox(JSONObject o, JSONObject field) {
        LinearLayout fBool = (LinearLayout) inflater.inflate(R.layout.mkt_form_scan_isbool, null);
        TextView text = (TextView) fBool.findViewById(R.id.txt);
        CheckBox chb = (CheckBox) fBool.findViewById(R.id.chk);

        try {
            // setup description for checkbox
            chb.setContentDescription(o.getString("Title") + "," + field.getString("Name"));
            // set size/dp by dimension declaration
            fBool.setLayoutParams(new LinearLayout.LayoutParams(0, ctx.getResources().getDimensionPixelSize(R.dimen.scan_field_height), 1));

            text.setText(field.getString("Desc"));

            // check if value matches the checked value in Data
            JSONArray data = field.getJSONArray("Data");
            // The box starts checked only when Value equals Data[1]; with Data [N,Y], Value Y
            // checks it and any other Value leaves it unchecked.
            if (field.getString("Value").equals(data.getString(1))) {
                chb.setChecked(true);
            }

            chb.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });

        } catch (JSONException e) {
            Log.e("JSONException[genCheckbox]", e.getMessage());
        }
        return fBool;
    }

    /**
     * Drops from scanCode the criterion at the position the title holds in criTitleList from the
     * last getFormView; with titles A, B, C, removing B keeps entries 0 and 2. An unknown title
     * leaves scanCode unchanged, and a duplicate title removes only the first match. criTitleList,
     * formList and the views stay as they are until getFormView runs again.
     */
    public void removeMainView(String title) {
        JSONArray temp = new JSONArray();
        int index = criTitleList.indexOf(title);
        if (index > -1) {
            for(int i=0; i<scanCode.length(); i++) {
                if(index != i) {
                    try {
                        temp.put(scanCode.get(i));
                    } catch (JSONException e) {
                        Log.e("JSONException[removeMainView]", e.getMessage());
                    }
                }
            }
            scanCode = temp;
        }
        Log.d("scanCode", scanCode.toString());
    }

    // build an empty value per field of a UniqueField criterion
    public void buildChildObject(JSONObject o) {
        JSONObject formObject = new JSONObject();

        try {
            //set default unique value
            if(o.getString("CriLoc").equals("UniqueField")) {
                JSONArray fList = o.getJSONArray("FieldList");

                for(int i=0; i< fList.length(); i++) {
                    JSONObject child = fList.getJSONObject(i);
                    formObject.put(child.getString("Name"), "");
                }
            }
        } catch (JSONException e) {
        }
    }

}
