package th.ai.norlenia.mainpage.myBenefit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One row of a benefit's detail, built from an element of "subMyBenefitDetailVoList". refType says
 * which part it belongs to: "7" cash balance, "8" cash account, "D" and "S" their own rows.
 */
public class SubMyBenefitDetailModel {

    private String label;
    private String values;
    private String refType;

    public SubMyBenefitDetailModel(JSONObject jsonObject) {
        this.label = jsonObject.optString("label");
        this.values = jsonObject.optString("values");
        this.refType = jsonObject.optString("refType");
    }

    public String getLabel() {
        return label;
    }

    public String getValues() {
        return values;
    }

    public String getRefType() {
        return refType;
    }

    public static List<SubMyBenefitDetailModel> buildlist(JSONArray jsonArray) {
        List<SubMyBenefitDetailModel> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(new SubMyBenefitDetailModel(jsonArray.optJSONObject(i)));
        }
        return list;
    }
}
