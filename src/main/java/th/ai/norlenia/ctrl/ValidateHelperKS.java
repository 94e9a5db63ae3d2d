/*
 * Static checks for form input; each method dereferences its argument, so null throws
 * NullPointerException.
 */
package th.ai.norlenia.ctrl;

public class ValidateHelperKS {
	
	private static int accountFieldLength = 6;
	
	public static boolean checkAccountFieldLength(String getEditTextData) {
		if (getEditTextData.length() == accountFieldLength) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean checkFieldEmpty(String field) {
		if (field.length() <= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * An empty string matches, since the pattern allows zero characters.
	 */
	public static boolean isAlphaNumeric(String s) {
		String pattern= "^[a-zA-Z0-9]*$";
		if (s.matches(pattern))
		{
			return true;
		}
		return false;   
	}
	
	public static boolean isRepeatString(String s) {
		// True when a lowercase letter appears four or more times in a row, e.g. "baaaac";
		// repeated capitals or digits don't count.
		String pattern= ".*([a-z])\\1{3,}.*";
		if (s.matches(pattern))
		{
			return true;
		}
		return false;   
	}
	
	public static boolean checkPasswordLength(String password) {
		if (password.length() >= 8 && password.length() <= 30) {
			return true;
		} else {
			return false;
		}
	}
	
}
