/*
 * Holds the detail record for one benefit entry, read once from a JSON response whose fields sit
 * under a nested "myBenefitDetailVo" object. The constructor copies each scalar field with the
 * org.json opt getters and passes the nested array to SubMyBenefitDetailModel.buildlist to get the
 * row list. The getters and setters then just expose the stored values, and
 * MyBenefitDetailViewModel reads them to build its display strings.
 */
package th.ai.norlenia.mainpage.myBenefit;

import java.util.List;

import org.json.JSONObject;

public class MyBenefitDetailModel {

    private String xDate;
    private String shareCode;
    private String signType;
    private String companyNameThai;
    private String dayOfWeekName;
    private String monthShortName;
    private String yearShortName;
    private int day;
    private boolean isHistorical;
    private List<SubMyBenefitDetailModel> subMyBenefitDetailVoList;

    /**
     * The outer object must contain "myBenefitDetailVo" as an object, because optJSONObject
     * returns null otherwise and the next line calls a method on the result. Missing keys inside
     * it do not throw: optString gives an empty string, optInt gives 0 and optBoolean gives false.
     */
    public MyBenefitDetailModel(JSONObject jsonObject) {
        JSONObject subObject = jsonObject.optJSONObject("myBenefitDetailVo");
        this.xDate = subObject.optString("xDate");
        this.shareCode = subObject.optString("shareCode");
        this.signType = subObject.optString("signType");
        this.companyNameThai = subObject.optString("companyNameThai");
        this.dayOfWeekName = subObject.optString("dayOfWeekName");
        this.monthShortName = subObject.optString("monthShortName");
        this.yearShortName = subObject.optString("yearShortName");
        this.day = subObject.optInt("day");
        this.isHistorical = subObject.optBoolean("isHistorical");
        // The nested array, or null if the key is absent, is handed to
        // SubMyBenefitDetailModel.buildlist. The detail adapter takes a list of this same row type
        // and shows one row per element.
        this.subMyBenefitDetailVoList = SubMyBenefitDetailModel.buildlist(subObject.optJSONArray("subMyBenefitDetailVoList"));
    }

    public String getxDate() {
        return xDate;
    }

    public void setxDate(String xDate) {
        this.xDate = xDate;
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getCompanyNameThai() {
        return companyNameThai;
    }

    public void setCompanyNameThai(String companyNameThai) {
        this.companyNameThai = companyNameThai;
    }

    public String getDayOfWeekName() {
        return dayOfWeekName;
    }

    public void setDayOfWeekName(String dayOfWeekName) {
        this.dayOfWeekName = dayOfWeekName;
    }

    public String getMonthShortName() {
        return monthShortName;
    }

    public void setMonthShortName(String monthShortName) {
        this.monthShortName = monthShortName;
    }

    public String getYearShortName() {
        return yearShortName;
    }

    public void setYearShortName(String yearShortName) {
        this.yearShortName = yearShortName;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public List<SubMyBenefitDetailModel> getSubMyBenefitDetailVoList() {
        return subMyBenefitDetailVoList;
    }

    public void setSubMyBenefitDetailVoList(List<SubMyBenefitDetailModel> subMyBenefitDetailVoList) {
        this.subMyBenefitDetailVoList = subMyBenefitDetailVoList;
    }

    /**
     * The boolean keeps the bean pair isHistorical()/setHistorical, so serializers and data
     * binding see a property named "historical".
     */
    public boolean isHistorical() {
        return isHistorical;
    }

    public void setHistorical(boolean historical) {
        isHistorical = historical;
    }
}
