package th.ai.norlenia.ctrl.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One news or research item of a news list. When detailIsNull is true the item has no article
 * text, and attach (a PDF path) is what opens.
 */
public class NewsListModel {
	private String id;
	private String topic;
	private String date;
	private String sourceType;
	private boolean detailIsNull;
	private String attach;

	public NewsListModel() {

	}

	/**
	 * Id, Topic, CreatedDate and NewsSourceType are required; DetailIsNull and Attach are read
	 * when present.
	 */
	public NewsListModel(JSONObject json) throws JSONException {
		this.id = json.getString("Id");
		this.topic = json.getString("Topic");
		this.date = json.getString("CreatedDate");
		this.sourceType = json.getString("NewsSourceType");
		this.detailIsNull = json.optBoolean("DetailIsNull", false);
		this.attach = json.optString("Attach", null);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	/**
	 * Date and time as the server formats them, ending in "HH:mm".
	 */
	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getSourceType() {
		return sourceType;
	}

	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public boolean isDetailIsNull() {
		return detailIsNull;
	}

	public void setDetailIsNull(boolean detailIsNull) {
		this.detailIsNull = detailIsNull;
	}

	public String getAttach() {
		return attach;
	}

	public void setAttach(String attach) {
		this.attach = attach;
	}
}
