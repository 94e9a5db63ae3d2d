package th.ai.norlenia.ctrl.model;

/**
 * One entry of the login's "VirtualRight" map: a feature right and the days left on it. A right
 * with 0 days or fewer has run out.
 */
public class VirtualRightListModel {
	private String name;
	private int dayExpire;
	private String expire;
	private String relateFrom;

	public void setName(String name) {
		this.name = name;
	}

	public int getDayExpire() {
		return dayExpire;
	}

	public void setDayExpire(int dayExpire) {
		this.dayExpire = dayExpire;
	}

	public void setExpire(String expire) {
		this.expire = expire;
	}

	public void setRelateFrom(String relateFrom) {
		this.relateFrom = relateFrom;
	}
}
