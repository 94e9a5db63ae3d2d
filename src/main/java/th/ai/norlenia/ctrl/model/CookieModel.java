package th.ai.norlenia.ctrl.model;

/**
 * A stored login cookie as handed to the chat module in JSON: its name (key), value and the
 * attributes that followed "; path=" (option).
 */
public class CookieModel {
	private String key;
	private String value;
	private String option;

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setOption(String option) {
		this.option = option;
	}
}
