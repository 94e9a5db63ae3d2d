/*
 * Holds one volume alert read from JSON: its volume, its on switch and its repeat flag, with a
 * missing "IsRepeat" read as false.
 */
package th.ai.norlenia.ctrl.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertVolumeItemModel {
	
	private double volume;
	private int alertId;
	private int multiplier;
	private boolean isOn;
	private boolean isRepeat;
	private boolean isNew;
	private boolean isDelete;
	
	public AlertVolumeItemModel(JSONObject json) {		
				
		// A missing "Volume" or "IsOn" is caught and printed, leaving the fields from that point
		// on at their Java defaults.
		try {
			this.volume = json.getDouble("Volume");
			this.isOn = json.getBoolean("IsOn");
			this.isRepeat =  json.has("IsRepeat") ? json.getBoolean("IsRepeat") : false;
			this.isDelete = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public boolean isNew(){
		return isNew;
	}
	
	public boolean isDelete(){
		return isDelete;
	}
	
	public double getVolume(){
		return volume;
	}
	
	public int getAlertId(){
		return alertId;
	}
	
	public boolean isOn() {
		return isOn;
	}

	public void setIsOn(boolean value){
		this.isOn = value;
	}

	public boolean isRepeat() {
		return isRepeat;
	}
	
	public int getMultiplier() {
		return multiplier;
	}
	
	/**
	 * Picks a unit suffix from the multiplier: 1000000 or more gives " M", 1000 to 999999 gives "
	 * K", and smaller values give "".
	 */
	public String getMultiplierText() {
		String result = "";
		if(multiplier >= 1000000){
			result = " M";
		}else if(multiplier >= 1000){
			result = " K";
		}
		return result;
	}
	
}
