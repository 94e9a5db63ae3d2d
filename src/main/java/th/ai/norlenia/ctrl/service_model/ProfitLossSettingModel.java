/*
 * Holds profit/loss report settings: a share code, the current and previous account type, and a
 * start and end date. Dates are normalised on every read. The start snaps to the first day of its
 * month and defaults to twelve months back. The end snaps to the last day of its month and
 * defaults to the current month. Each getter stores its normalised value back into the field. The
 * string setters parse yyyy-MM-dd and fall back to the same defaults when parsing fails. The
 * display methods format both ends as month and year.
 */
package th.ai.norlenia.ctrl.service_model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ProfitLossSettingModel {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat displayFormat = new SimpleDateFormat("MMM yyyy");
    private String shareCode = "";
    private String accountTypeName = "";
    private String lastAccountTypeName = "";
    private int accountTypeId = 0;
    private int lastAccountTypeId = 0;
    private Date startDate = null;
    private Date endDate = null;

    public ProfitLossSettingModel() {
    }

    public String getAccountTypeName() {
        return accountTypeName;
    }

    public void setAccountTypeName(String accountTypeName) {
        // A value equal to the current one is ignored, so the "last" field keeps the value from
        // before the most recent real change. Setting "A" and then "A" again leaves it untouched.
        if (this.accountTypeName.equals(accountTypeName)) return;
        lastAccountTypeName = this.accountTypeName;
        this.accountTypeName = accountTypeName;
    }

    public int getAccountTypeId() {
        return accountTypeId;
    }

    public void setAccountTypeId(int accountTypeId) {
        // Same rule as the name: only a different id moves the current id into lastAccountTypeId.
        if (this.accountTypeId == accountTypeId) return;
        lastAccountTypeId = this.accountTypeId;
        this.accountTypeId = accountTypeId;
    }

    public String getLastAccountTypeName() {
        return lastAccountTypeName;
    }

    public int getLastAccountTypeId() {
        return lastAccountTypeId;
    }

    /**
     * The default is computed first and then overwritten when a start date is stored. Subtracting
     * 12 from MONTH moves the year back by one, because Calendar normalises the month value.
     */
    public Date getStartDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 12);
        if (startDate != null) calendar.setTime(startDate);
        // Whatever the source, the day becomes the 1st: a stored date on the 20th of a month is
        // read back as the 1st of that month.
        calendar.set(Calendar.DATE, 1);
        startDate = calendar.getTime();
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        // Without a stored end date the current moment is used, so the default end is the last day
        // of the current month.
        Calendar calendar = Calendar.getInstance();
        if (endDate != null) calendar.setTime(endDate);
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
        // Day 0 of the following month is resolved by Calendar as the last day of the original
        // month. For example, any day in a 30-day month becomes the 30th.
        calendar.set(Calendar.DATE, 0);
        endDate = calendar.getTime();
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getStartDateString() {
        return dateFormat.format(getStartDate());
    }

    public String getEndDateString() {
        return dateFormat.format(getEndDate());
    }

    /**
     * On parse failure the default start (first day, twelve months back) is stored at once, not
     * left null.
     */
    public void setStartDateString(String startDateString) {
        try {
            startDate = dateFormat.parse(startDateString);
        } catch (ParseException e) {
            e.printStackTrace();
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 12);
            calendar.set(Calendar.DATE, 1);
            startDate = calendar.getTime();
        }
    }

    /**
     * On parse failure the end is set to the last day of the current month, the same value
     * getEndDate would produce for null.
     */
    public void setEndDateString(String endDateString) {
        try {
            endDate = dateFormat.parse(endDateString);
        } catch (ParseException e) {
            e.printStackTrace();
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
            calendar.set(Calendar.DATE, 0);
            endDate = calendar.getTime();
        }
    }

    public String datePeriodFromDisplay() {
        return displayFormat.format(getStartDate());
    }

    public String datePeriodToDisplay() {
        return displayFormat.format(getEndDate());
    }

    /**
     * Both ends go through the normalising getters, so the text always shows whole months.
     */
    public String datePeriodStringDisplay() {
        return datePeriodFromDisplay() + " - " + datePeriodToDisplay();
    }

    public String getShareCode() {
        return shareCode;
    }

    public void setShareCode(String shareCode) {
        this.shareCode = shareCode;
    }

    /**
     * Sets the day of the year to 1 first and then the fixed year, giving that year's first day.
     * The time of day is left at the current time, but only the date is formatted.
     */
    public String getStockListStartDateString() {

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.YEAR, 2014);
        return dateFormat.format(calendar.getTime());
    }
}
