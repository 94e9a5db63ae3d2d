/*
 * Looks up fixed English time-ago phrases by key in two parallel arrays. A key that is not listed
 * comes back wrapped in exclamation marks.
 */
package th.ai.norlenia.ctrl;

import java.util.MissingResourceException;

public class Messages {
	/**
	 * Must stay in step with val: keys[i] maps to val[i], so a new entry has to go into both
	 * arrays at the same index.
	 */
	private static String keys[] = {"TimeAgo.AGO",
									"TimeAgo.DAY",
									"TimeAgo.DAYS",
									"TimeAgo.HOUR",
									"TimeAgo.HOURS",
									"TimeAgo.MINUTE",
									"TimeAgo.MINUTES",
									"TimeAgo.MONTH",
									"TimeAgo.MONTHS",
									"TimeAgo.SECONDS",
									"TimeAgo.SUFFIX_FROM_NOW",
									"TimeAgo.YEAR",
									"TimeAgo.YEARS"
	};
	/**
	 * Phrases with {0} carry a count placeholder; the others are fixed text.
	 */
	private static String val[] = {"ago",
								   "a day",
								   "{0} days",
								   "about an hour",
								   "{0} hours",
								   "about a minute",
								   "{0} minutes",
								   "about a month",
								   "{0} months",
								   "less than a minute",
								   "from now",
								   "about a year",
								   "{0} years"
	};
	
	/**
	 * The private constructor stops the class being instantiated; only the static lookup is used.
	 */
	private Messages() {
	}

	public static String getString(String key) {
		try {
			for(int i=0;i<keys.length;i++){
				if(keys[i].equals(key)){
					return val[i];
				}
			}
			// An unlisted key gives "!key!", for example "TimeAgo.WEEK" gives "!TimeAgo.WEEK!". A
			// null key matches nothing and gives "!null!".
			return '!' + key + '!';
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
