/*
 * Lazily created singleton that turns date strings in "dd/MM/yyyy" form, with or without a time,
 * into display strings. Month names come either from SimpleDateFormat in the default locale or
 * from the app's month_brief and month_full string arrays, indexed from 0. Each method returns its
 * input unchanged when parsing fails, and SimpleDateFormat's default lenient parsing rolls
 * out-of-range fields forward, so "32/01/2024" is read as 1 February 2024.
 */
package com.norlenia.kschat.lib.oatricelibrary.utils.alone;

import android.content.Context;

import com.norlenia.kschat.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeUtil {

    private static DateTimeUtil instance;

    private DateTimeUtil() {
        // private constructor
    }

    public static DateTimeUtil getInstance() {
        if (instance == null) {
            instance = new DateTimeUtil();
        }
        return instance;
    }


    // Formats "dd/MM/yyyy HH:mm:ss" as "d MMM yyyy, HH:mm", taking 543 off the parsed year; null gives the current time
    public String getUpdateStockDateTimeBc(Context context, String dateTime) {
        String dateTimeString;
        if (dateTime != null) {
            Date dateTimeNew = null;
            try {
                dateTimeNew = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse(dateTime);
            } catch (ParseException e) {
                e.printStackTrace();
                return dateTime;
            }

            // Example: "25/12/2566 14:05:00" yields "25", the short month name for December,
            // "2566" and "14:05", and the output year becomes 2566 - 543 = 2023.
            String dateParse = new SimpleDateFormat("d").format(dateTimeNew);
            String monthParse = new SimpleDateFormat("MMM").format(dateTimeNew);
            String yearParse = new SimpleDateFormat("yyyy").format(dateTimeNew);
            String timeParse = new SimpleDateFormat("HH:mm").format(dateTimeNew);

            int yearBc = Integer.valueOf(yearParse);

            dateTimeString = String.format("%1$s %2$s %3$s, %4$s", dateParse, monthParse, yearBc - 543, timeParse);
        } else {
            // The current time is already in the calendar's own year, so no 543 is subtracted in
            // this branch.
            Date now = new Date();
            String dateParse = new SimpleDateFormat("d").format(now);
            String monthParse = new SimpleDateFormat("MMM").format(now);
            String yearParse = new SimpleDateFormat("yyyy").format(now);
            String timeParse = new SimpleDateFormat("HH:mm").format(now);

            dateTimeString = String.format("%1$s %2$s %3$s, %4$s", dateParse, monthParse, yearParse, timeParse);
        }

        return dateTimeString;
    }

    /**
     * Formats as "d <short month> yyyy". For example, "05/03/2024" gives month "03", index 2, and
     * so the third month_brief entry, producing "5 <entry> 2024".
     */
    public String getUpdateSetDateTime(Context context, String dateTime) {
        String dateTimeString;
        Date dateTimeNew = null;
        try {
            dateTimeNew = new SimpleDateFormat("dd/MM/yyyy").parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return dateTime;
        }

        String dateParse = new SimpleDateFormat("d").format(dateTimeNew);
        String monthParse = new SimpleDateFormat("MM").format(dateTimeNew);
        String yearParse = new SimpleDateFormat("yyyy").format(dateTimeNew);

        String months = null;
        try {
            // Any exception from the lookup is swallowed and months stays null, which
            // String.format writes out as "null".
            months = getMonthsBrief(context, Integer.valueOf(monthParse)-1);
        } catch (Exception e) {
        }

        dateTimeString = String.format("%1$s %2$s %3$s", dateParse, months, yearParse);
        return dateTimeString;
    }

    // Calendar Set Date Time
    public String getCalendarSetDate(Context context, String dateTime) {
        String dateTimeString;
        Date dateTimeNew = null;
        try {
            dateTimeNew = new SimpleDateFormat("dd/MM/yyyy").parse(dateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return dateTime;
        }

        String dateParse = new SimpleDateFormat("d").format(dateTimeNew);
        String monthParse = new SimpleDateFormat("MM").format(dateTimeNew);
        String yearParse = new SimpleDateFormat("yyyy").format(dateTimeNew);

        String months = null;
        try {
            months = getMonths(context, Integer.valueOf(monthParse)-1);
        } catch (Exception e) {
        }

        dateTimeString = String.format("%1$s %2$s %3$s", dateParse, months, yearParse);
        return dateTimeString;
    }

    // Current time as "d MMM HH:mm" with the month in upper case
    public String getSendDataDateTime() {
        String dateParse = new SimpleDateFormat("d").format(new Date());
        String monthParse = new SimpleDateFormat("MMM").format(new Date());
        String timeParse = new SimpleDateFormat("HH:mm").format(new Date());

        String dateTimeString = String.format("%1$s %2$s %3$s", dateParse, monthParse.toUpperCase(), timeParse);
        return dateTimeString;
    }

    /**
     * The timestamp's decimal digits are read as a year with pattern "yy" and written back as two
     * digits. A value that is not exactly two digits is taken as a literal year, so 2024 gives
     * "24".
     */
    public String getYearBrief(long timeStamp) {
        Date dateTimeNew = null;
        try {
            dateTimeNew = new SimpleDateFormat("yy").parse(String.valueOf(timeStamp));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return new SimpleDateFormat("yy").format(dateTimeNew);
    }

    // Short month name for a 0-based month index
    private String getMonthsBrief(Context context, int monthIndex) {
        // An index outside the array throws, and both callers catch that exception.
        return context.getResources().getStringArray(R.array.month_brief)[monthIndex];
    }

    // Full month name for a 0-based month index
    private String getMonths(Context context, int monthIndex) {
        return context.getResources().getStringArray(R.array.month_full)[monthIndex];
    }

}
