/*
 * Builds a list of scanner criteria filled with values from a saved template. The scanner UI is
 * first flattened into one object keyed by criterion name, dropping categories and groups. The
 * template's UniqueField object (criterion name to field values) and DuplicateField array (entries
 * naming a criterion in "Cri") then choose criteria and fill their FieldList values. getRawCode
 * runs both steps with the isDefault flag that findAndPutValue reads, and returns the result as a
 * JSON string.
 */
package th.ai.norlenia.ctrl;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanCodeDecoder {
    /**
     * Set by getRawCode; when false, every field value is reset before template values are
     * applied.
     */
    private boolean isDefault;
    /**
     * Criteria that share a Name overwrite earlier ones, so the last one in traversal order wins.
     */
    public JSONObject convertUItoMasterUIobjNoCat(JSONObject scanner_ui) throws JSONException {
        JSONObject master_ui = new JSONObject();
        JSONArray categoryList = scanner_ui.getJSONArray("CategoryList");
        //categoryList loop
        for (int i = 0; i<categoryList.length(); i++){
            JSONArray scanGroupList = categoryList.getJSONObject(i).getJSONArray("ScanGroupList");
            for(int j=0; j<scanGroupList.length(); j++){
                JSONArray criteriaList = scanGroupList.getJSONObject(j).getJSONArray("CriteriaList");
                for(int k=0; k<criteriaList.length(); k++){
                    JSONObject criterion = criteriaList.getJSONObject(k);
                    master_ui.put(criterion.getString("Name"), criterion);
                }
            }
        }
        return master_ui;
    }
    public JSONArray getUIFromTemplate(JSONObject master_ui,JSONObject template) throws JSONException {
        JSONArray scanner_ui = new JSONArray();

        JSONObject uniqueField = template.getJSONObject("UniqueField");
        JSONArray duplicateField = template.getJSONArray("DuplicateField");

        Iterator<String> keys = uniqueField.keys();

        //read unique field
        while(keys.hasNext()){
            String key = keys.next();
            JSONObject criobj;
            try{
                // Unique fields reuse the master object itself, so values are written into it
                // rather than into a copy.
                criobj = master_ui.getJSONObject(key);
                criobj = findAndPutValue(uniqueField.getJSONObject(key), criobj); //put value
                scanner_ui.put(criobj);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        //read duplicate field
        JSONObject criobj;
        for(int i=0; i<duplicateField.length(); i++){
            try{
                String cri = duplicateField.getJSONObject(i).getString("Cri");
                // Round-tripping through a string gives each duplicate entry its own copy, so
                // repeated uses of one criterion keep separate values.
                criobj = new JSONObject(master_ui.getJSONObject(cri).toString()); //deep clone obj

                criobj = findAndPutValue(duplicateField.getJSONObject(i), criobj); //put value
                scanner_ui.put(criobj);
            }catch (JSONException e){
                e.printStackTrace();
            }
        }

        return scanner_ui;
    }

    /**
     * Sets each field's Value from the template key equal to its Name; an empty value on a combo
     * or bool field falls back to its first Data option.
     */
    public JSONObject findAndPutValue(JSONObject template_obj, JSONObject master_obj) throws JSONException {
        JSONArray FieldList = master_obj.getJSONArray("FieldList");
        for(int i=0; i<FieldList.length();i++){
            JSONObject field = FieldList.getJSONObject(i);

            Iterator<String> t_field_keys = template_obj.keys();

            //to clear leftover of previous data
            if(!isDefault) {
                (master_obj.getJSONArray("FieldList").getJSONObject(i)).put("Value", "");
            }
            // Only template keys equal to this field's Name change it; when isDefault is true,
            // fields with no matching key keep their existing Value.
            while(t_field_keys.hasNext()){
                String t_field_key = t_field_keys.next();
                if(t_field_key.equals(field.getString("Name"))){
                    try{
                        (master_obj.getJSONArray("FieldList").getJSONObject(i)).put("Value", "");
                        (master_obj.getJSONArray("FieldList").getJSONObject(i)).put("Value",template_obj.getString(t_field_key));
                        if((master_obj.getJSONArray("FieldList").getJSONObject(i)).getString("Value").equals("")){
                            String ftype = field.getString("FType");
                            // For example, Data [["A","1"],["B","2"]] on an isComboBox field gives
                            // "A", while isComboBoxScope reads Data[0] directly as a string.
                            if(ftype.equals("isComboBox") || ftype.equals("isComboBoxString") || ftype.equals("isComboBoxScope") || ftype.equals("isBool")) {
                                if(ftype.equals("isComboBoxScope")) {
                                    (master_obj.getJSONArray("FieldList").getJSONObject(i)).put("Value", (field.getJSONArray("Data")).getString(0));
                                }
                                else{
                                    (master_obj.getJSONArray("FieldList").getJSONObject(i)).put("Value", ((field.getJSONArray("Data")).getJSONArray(0)).getString(0));
                                }
                            }
                        }
                    }catch (JSONException e){
                        // A failure on one field leaves the values set so far and moves on to the
                        // other template keys.
                        e.printStackTrace();
                    }
                }
            }
        }
        return master_obj;
    }

    public String getRawCode(JSONObject masterUI, JSONObject template,boolean isDefault){
        this.isDefault = isDefault;


        String raw_code = null;
        try {
            // Any JSON error thrown here leaves raw_code null, so callers must handle a null
            // result.
            JSONArray scanner_ui = getUIFromTemplate(convertUItoMasterUIobjNoCat(masterUI), template);
            raw_code = scanner_ui.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return raw_code;
    }
}
