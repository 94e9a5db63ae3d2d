package th.ai.norlenia.ctrl.model;

/**
 * One undo record of the alert chart screens. Type 0 is an added line (new value), 1 a line moved
 * from the old value to the new one, 2 a deleted line (its value kept as the new value). The price
 * screen uses the price pair, the volume screen the volume pair.
 */
public class AlertKeepStateModel {
	private int type;
	private double old_price;
	private double new_price;
	private long old_volume;
	private long new_volume;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getOld_price() {
		return old_price;
	}

	public void setOld_price(double old_price) {
		this.old_price = old_price;
	}

	public double getNew_price() {
		return new_price;
	}

	public void setNew_price(double new_price) {
		this.new_price = new_price;
	}

	public long getOld_volume() {
		return old_volume;
	}

	public void setOld_volume(long old_volume) {
		this.old_volume = old_volume;
	}

	public long getNew_volume() {
		return new_volume;
	}

	public void setNew_volume(long new_volume) {
		this.new_volume = new_volume;
	}
}
