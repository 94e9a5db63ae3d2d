package th.ai.norlenia.ctrl.model;

/**
 * A server-coded message looked up in the KS message table: the text to show and the dialog type
 * that shows it. Type -1 means no dialog.
 */
public class KSResponseMessageModel {
	private String message;
	private int type;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
