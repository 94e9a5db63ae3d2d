/*
 * Turns a MyBenefitDetailModel into ready-to-show values in one pass at construction time. It
 * upper-cases the month and joins it to the year with a space, upper-cases the weekday name, and
 * turns the day number into text. Share code, Thai company name, sign type and the historical flag
 * are copied unchanged. Nothing is recomputed later, and the setters replace the stored display
 * values directly.
 */
package th.ai.norlenia.mainpage.myBenefit;

public class MyBenefitDetailViewModel {

    private String displayDayOfWeek;
    private String displayDay;
    private String displayMonthnYear;
    private String stockName;
    private String companyNameThai;
    private String signType;
    private boolean isHistorical;

    /**
     * Example: monthShortName "jan", yearShortName "24" and day 5 give displayMonthnYear "JAN 24"
     * and displayDay "5". toUpperCase is called on the month and weekday names, so those getters
     * must not return null; values filled by optString never are.
     */
    public MyBenefitDetailViewModel(MyBenefitDetailModel myBenefitDetailModel) {
        this.displayMonthnYear = myBenefitDetailModel.getMonthShortName().toUpperCase() + " " + myBenefitDetailModel.getYearShortName();
        this.displayDayOfWeek = myBenefitDetailModel.getDayOfWeekName().toUpperCase();
        this.stockName = myBenefitDetailModel.getShareCode();
        this.companyNameThai = myBenefitDetailModel.getCompanyNameThai();
        this.signType = myBenefitDetailModel.getSignType();
        this.displayDay = Integer.toString(myBenefitDetailModel.getDay());
        this.isHistorical = myBenefitDetailModel.isHistorical();
    }

    public String getDisplayDayOfWeek() {
        return displayDayOfWeek;
    }

    public void setDisplayDayOfWeek(String displayDayOfWeek) {
        this.displayDayOfWeek = displayDayOfWeek;
    }

    public String getDisplayDay() {
        return displayDay;
    }

    public void setDisplayDay(String displayDay) {
        this.displayDay = displayDay;
    }

    public String getDisplayMonthnYear() {
        return displayMonthnYear;
    }

    public void setDisplayMonthnYear(String displayMonthnYear) {
        this.displayMonthnYear = displayMonthnYear;
    }

    public String getStockName() {
        return stockName;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public String getCompanyNameThai() {
        return companyNameThai;
    }

    public void setCompanyNameThai(String companyNameThai) {
        this.companyNameThai = companyNameThai;
    }

    public String getSignType() {
        return signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public boolean isHistorical() {
        return isHistorical;
    }

    public void setHistorical(boolean historical) {
        isHistorical = historical;
    }
}
