package th.ai.norlenia.ctrl.model;

import org.json.JSONObject;

/**
 * One message of a question's thread. type is "me" for the user's own messages; any other value
 * is the broker's. cdate has the form "dd/MM/yyyy HH:mm:ss".
 */
public class ReplyListModel {
	public String id;
	public String message;
	public String cdate;
	public String type;
	public String isRead;

	public ReplyListModel() {

	}

	/**
	 * An entry of the "items" of reply2/list: Id, Message, CreatedDate, UserType and IsRead.
	 * Missing keys are read as empty text.
	 */
	public ReplyListModel(JSONObject json) {
		this.id = json.optString("Id");
		this.message = json.optString("Message");
		this.cdate = json.optString("CreatedDate");
		this.type = json.optString("UserType");
		this.isRead = json.optString("IsRead");
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getCdate() {
		return cdate;
	}

	public void setCdate(String cdate) {
		this.cdate = cdate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
}
