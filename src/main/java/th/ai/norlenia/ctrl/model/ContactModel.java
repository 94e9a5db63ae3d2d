package th.ai.norlenia.ctrl.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A question the user sent to the broker, from the "items" of contact2/list2. The date has the
 * form "dd/MM/yyyy HH:mm:ss".
 */
public class ContactModel {
	private int id;
	private String questionText;
	private String questionDate;
	private String reportType;

	/**
	 * Id, Message, CreatedDate and ReportType are all required.
	 */
	public ContactModel(JSONObject json) throws JSONException {
		this.id = json.getInt("Id");
		this.questionText = json.getString("Message");
		this.questionDate = json.getString("CreatedDate");
		this.reportType = json.getString("ReportType");
	}

	public int getId() {
		return id;
	}

	public String getQuestionText() {
		return questionText;
	}

	public String getQuestionDate() {
		return questionDate;
	}

	/**
	 * The subject chosen when the question was sent.
	 */
	public String getReportType() {
		return reportType;
	}
}
