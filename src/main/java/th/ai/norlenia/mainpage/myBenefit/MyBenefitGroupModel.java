/*
 * Groups benefit entries under a month label. Each element of the source JSON array carries
 * MonthYear, MonthYearFormatted and a MyBenefits array, which MyBenefitModel.buildListFromObject
 * parses. MyBenefitServiceModel calls buildListFromJSONObject on the response's MyBenefitGroups
 * array.
 */
package th.ai.norlenia.mainpage.myBenefit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBenefitGroupModel {

    private String monthYear;
    private String monthYearFormatted;
    private List<MyBenefitModel> myBenefits;

    public MyBenefitGroupModel(JSONObject jsonObject) {
        this.monthYear = jsonObject.optString("MonthYear");
        this.monthYearFormatted = jsonObject.optString("MonthYearFormatted");
        this.myBenefits = MyBenefitModel.buildListFromObject(jsonObject.optJSONArray("MyBenefits"));
    }

    public String getMonthYearFormatted() {
        return monthYearFormatted;
    }

    public void setMonthYearFormatted(String monthYearFormatted) {
        this.monthYearFormatted = monthYearFormatted;
    }

    public List<MyBenefitModel> getMyBenefits() {
        return myBenefits;
    }

    public void setMyBenefits(List<MyBenefitModel> myBenefits) {
        this.myBenefits = myBenefits;
    }

    public String getMonthYear() {
        return monthYear;
    }

    public void setMonthYear(String monthYear) {
        this.monthYear = monthYear;
    }

    /**
     * Returns null, not an empty list, when the array is absent, so callers must check for null;
     * an empty array gives an empty list. Groups keep the order of the array.
     */
    public static List<MyBenefitGroupModel> buildListFromJSONObject(JSONArray jsonArray) {
        List<MyBenefitGroupModel> myBenefitGroups = new ArrayList<>();
        if(jsonArray == null) return null;
        for (int i = 0; i < jsonArray.length(); i++) {
            myBenefitGroups.add(new MyBenefitGroupModel(jsonArray.optJSONObject(i)));
        }
        return myBenefitGroups;
    }
}
