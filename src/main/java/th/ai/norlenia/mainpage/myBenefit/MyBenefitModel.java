/*
 * Holds one benefit entry from the list response, copying each capitalized JSON key into a field.
 * Because the opt getters are used, a missing key becomes 0, false or an empty string instead of
 * an error. buildListFromObject turns an array of these objects into a list in array order.
 * MyBenefitServiceModel sends several of the parsed fields back as parameters when it requests one
 * entry's detail, so that request depends on these values exactly as parsed here.
 */
package th.ai.norlenia.mainpage.myBenefit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyBenefitModel {

    private int day;
    /**
     * Sent back as the seqAnnounce parameter of the detail request.
     */
    private int seqAnnounce;
    private String dayOfWeekName;
    private String xDate;
    private String seq;
    private String shareCode;
    private String signType;
    private String values;
    private String unit;
    private String desc;
    private boolean isHistorical;
    /**
     * Along with shareCode, xDate, signType, newsAnnounceDate and seqAnnounce, this is a parameter
     * of the detail request that MyBenefitServiceModel.loadMyBenefitsDetail builds.
     */
    private String originalCAType;
    private String newsAnnounceDate;

    /**
     * Keys here are capitalized, such as "XDate" and "ShareCode". The detail response uses
     * lower-case keys such as "xDate", so this constructor and MyBenefitDetailModel's cannot read
     * each other's JSON. A null jsonObject makes the first opt call throw; optJSONObject returns
     * null for an array element that is not an object.
     */
    public MyBenefitModel(JSONObject jsonObject) {
        this.day = jsonObject.optInt("Day");
        this.seqAnnounce = jsonObject.optInt("SeqAnnounce");
        this.dayOfWeekName = jsonObject.optString("DayOfWeekName");
        this.xDate = jsonObject.optString("XDate");
        this.seq = jsonObject.optString("Seq");
        this.shareCode = jsonObject.optString("ShareCode");
        this.signType = jsonObject.optString("SignType");
        this.values = jsonObject.optString("Values");
        this.unit = jsonObject.optString("Unit");
        this.desc = jsonObject.optString("Desc");
        this.isHistorical = jsonObject.optBoolean("IsHistorical");
        this.originalCAType = jsonObject.optString("OriginalCAType");
        this.newsAnnounceDate = jsonObject.optString("NewsAnnounceDate");
    }

    /**
     * The array must not be null, because length() is called on it directly.
     * MyBenefitGroupModel.buildListFromJSONObject, by contrast, returns null for a missing array.
     */
    public static List<MyBenefitModel> buildListFromObject(JSONArray jsonArray) {

        List<MyBenefitModel> myBenefits = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            myBenefits.add(new MyBenefitModel(jsonArray.optJSONObject(i)));
        }

        return myBenefits;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getSeqAnnounce() {
        return seqAnnounce;
    }

    public void setSeqAnnounce(int seqAnnounce) {
        this.seqAnnounce = seqAnnounce;
    }

    public String getDayOfWeekName() {
        return dayOfWeekName;
    }

    public void setDayOfWeekName(String dayOfWeekName) {
        this.dayOfWeekName = dayOfWeekName;
    }

    public String getxDate() {
        return xDate;
    }

    public void setxDate(String xDate) {
        this.xDate = xDate;
    }

    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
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

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isHistorical() {
        return isHistorical;
    }

    public void setHistorical(boolean historical) {
        isHistorical = historical;
    }

    public String getOriginalCAType() {
        return originalCAType;
    }

    public void setOriginalCAType(String originalCAType) {
        this.originalCAType = originalCAType;
    }

    public String getNewsAnnounceDate() {
        return newsAnnounceDate;
    }

    public void setNewsAnnounceDate(String newsAnnounceDate) {
        this.newsAnnounceDate = newsAnnounceDate;
    }
}
