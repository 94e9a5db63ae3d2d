/*
 * Turns the gap between a timestamp and now into a relative phrase, such as a number of minutes
 * ago or from now. All wording comes from Messages when the object is created and can be replaced
 * through chained setters; timeAgo and timeUntil compute the gap, time picks the wording by
 * threshold, and join adds the prefix and suffix.
 */
package th.ai.norlenia.ctrl;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeAgo
{
	/**
	 * The prefixes start as null, which join skips, so by default only a suffix follows the words.
	 */
	private String suffixAgo = Messages.getString("TimeAgo.AGO");
	private String prefixAgo = null;
	private String prefixFromNow = null;
	private String suffixFromNow = Messages.getString("TimeAgo.SUFFIX_FROM_NOW");

	private String seconds = Messages.getString("TimeAgo.SECONDS");
	private String minute = Messages.getString("TimeAgo.MINUTE");
	/**
	 * The plural strings are used as MessageFormat patterns with the count as argument {0}.
	 */
	private String minutes = Messages.getString("TimeAgo.MINUTES");
	private String hour = Messages.getString("TimeAgo.HOUR");
	private String hours = Messages.getString("TimeAgo.HOURS");
	private String day = Messages.getString("TimeAgo.DAY");
	private String days = Messages.getString("TimeAgo.DAYS");
	private String month = Messages.getString("TimeAgo.MONTH");
	private String months = Messages.getString("TimeAgo.MONTHS");
	private String year = Messages.getString("TimeAgo.YEAR");
	private String years = Messages.getString("TimeAgo.YEARS");

	public String timeUntil(Date date)
	{
		return timeUntil(date.getTime());
	}

	public String timeAgo(Date date)
	{
		return timeAgo(date.getTime());
	}

	/**
	 * A future time gives a negative gap, which time turns into the from-now wording.
	 */
	public String timeUntil(long duration)
	{
		return time(System.currentTimeMillis() - duration, true);
	}

	/**
	 * checkUntil is false here, so a future time keeps a negative gap that falls below 45 seconds
	 * and reads as seconds with the ago suffix.
	 */
	public String timeAgo(long duration)
	{
		long now = Calendar.getInstance().getTimeInMillis();
		return time(now - duration, false);
	}

	public String time(long duration, boolean checkUntil)
	{
		final String suffix;
		final String prefix;

		if (checkUntil && duration < 0)
		{
			duration = Math.abs(duration);
			suffix = suffixFromNow;
			prefix = prefixFromNow;
		}
		else
		{
			suffix = suffixAgo;
			prefix = prefixAgo;
		}

		// Integer division happens before the conversion, so seconds are whole: 1,999 ms gives
		// 1.0. These locals shadow the wording fields, hence the this. prefixes below.
		double seconds = duration / 1000;
		double minutes = seconds / 60;
		double hours = minutes / 60;
		double days = hours / 24;
		double years = days / 365;

		// Thresholds are checked in order; e.g. 6,000,000 ms is 6,000 s and 100 minutes, so it
		// passes the minute checks and formats hours as Math.round(1.67) = 2. Days, months and
		// years are floored instead, with months counted as 30 days, so 75 days gives 2.
		String words =
				seconds < 45 ? this.seconds :
				seconds < 90 ? this.minute :
				minutes < 45 ? MessageFormat.format(this.minutes, Math.round(minutes)) :
				minutes < 90 ? this.hour :
				hours   < 24 ? MessageFormat.format(this.hours, Math.round(hours)) :
				hours   < 48 ? this.day :
				days    < 30 ? MessageFormat.format(this.days, Math.floor(days)) :
				days    < 60 ? this.month :
				days    < 365 ? MessageFormat.format(this.months, Math.floor(days / 30)) :

				years   < 2 ? this.year :
					MessageFormat.format(this.years, Math.floor(years));

				return join(prefix, words, suffix);
	}

	/**
	 * A separating space is added only next to a non-null, non-empty prefix or suffix.
	 */
	public String join(String prefix, String words, String suffix)
	{
		StringBuilder sb = new StringBuilder();

		if (prefix != null && prefix.length() > 0)
		{
			sb.append(prefix).append(' ');
		}

		sb.append(words);

		if (suffix != null && suffix.length() > 0)
		{
			sb.append(' ').append(suffix);
		}

		return sb.toString();
	}

	//== Builder methods ==
	public String getPrefixAgo()
	{
		return prefixAgo;
	}

	/**
	 * Each setter returns this so calls can be chained; getters return the current wording.
	 */
	public TimeAgo setPrefixAgo(String prefixAgo)
	{
		this.prefixAgo = prefixAgo;
		return this;
	}

	public String getPrefixFromNow()
	{
		return prefixFromNow;
	}

	public TimeAgo setPrefixFromNow(String prefixFromNow)
	{
		this.prefixFromNow = prefixFromNow;
		return this;
	}

	public String getSuffixAgo()
	{
		return suffixAgo;
	}

	public TimeAgo setSuffixAgo(String suffixAgo)
	{
		this.suffixAgo = suffixAgo;
		return this;
	}

	public String getSuffixFromNow()
	{
		return suffixFromNow;
	}

	public TimeAgo setSuffixFromNow(String suffixFromNow)
	{
		this.suffixFromNow = suffixFromNow;
		return this;
	}

	public String getSeconds()
	{
		return seconds;
	}

	public TimeAgo setSeconds(String seconds)
	{
		this.seconds = seconds;
		return this;
	}

	public String getMinute()
	{
		return minute;
	}

	public TimeAgo setMinute(String minute)
	{
		this.minute = minute;
		return this;
	}

	public String getMinutes()
	{
		return minutes;
	}

	public TimeAgo setMinutes(String minutes)
	{
		this.minutes = minutes;
		return this;
	}

	public String getHour()
	{
		return hour;
	}

	public TimeAgo setHour(String hour)
	{
		this.hour = hour;
		return this;
	}

	public String getHours()
	{
		return hours;
	}

	public TimeAgo setHours(String hours)
	{
		this.hours = hours;
		return this;
	}

	public String getDay()
	{
		return day;
	}

	public TimeAgo setDay(String day)
	{
		this.day = day;
		return this;
	}

	public String getDays()
	{
		return days;
	}

	public TimeAgo setDays(String days)
	{
		this.days = days;
		return this;
	}

	public String getMonth()
	{
		return month;
	}

	public TimeAgo setMonth(String month)
	{
		this.month = month;
		return this;
	}

	public String getMonths()
	{
		return months;
	}

	public TimeAgo setMonths(String months)
	{
		this.months = months;
		return this;
	}

	public String getYear()
	{
		return year;
	}

	public TimeAgo setYear(String year)
	{
		this.year = year;
		return this;
	}

	public String getYears()
	{
		return years;
	}

	public TimeAgo setYears(String years)
	{
		this.years = years;
		return this;
	}
}
