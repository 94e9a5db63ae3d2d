/*
 * Carries one scan menu entry read from a JSON object, with its text fields and integer values
 * exposed through getters.
 */
package th.ai.norlenia.ctrl.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanMenuModel {
	private String id,name,command,desc,icon;
	private int count;
	private String clientId;
	private int isNew;
	
	public ScanMenuModel(JSONObject obj){
		// A null object leaves every field at its default, null for strings and 0 for ints, the
		// same as the no-argument constructor.
		if(obj != null){
			try {
				this.id		 = obj.getString("ID");
				this.name	 = obj.getString("Name");
				this.command = obj.getString("Command");
				this.desc 	 = obj.getString("Description");
				this.icon 	 = obj.getString("Icon");
				this.count   = obj.getInt("Count");
				this.clientId = obj.getString("EmptyClientID");
				this.isNew = obj.getInt("isNew");
			} catch (JSONException e) {
				// Keys are read in order, so the first missing key leaves its own field and every
				// later field unset.
				e.printStackTrace();
			}
		}
	}
	
	public ScanMenuModel(){
		
	}

	// Getter Setter:
	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCommand() {
		return command;
	}

	public String getDesc() {
		return desc;
	}

	public String getIcon() {
		return icon;
	}
	public int getIsNew() {
		return isNew;
	}

	// End Getter Setter
}
