package th.ai.norlenia.ctrl.model;

/**
 * A news source the user can follow. isMember is the text "true" or "false" as the server sends it.
 */
public class NewsSourceModel {
	private String sourceId;
	private String sourceName;
	private String accessKey;
	private String isMember;

	public String getSourceId() {
		return sourceId;
	}

	public void setSourceId(String sourceId) {
		this.sourceId = sourceId;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	public void setAccessKey(String accessKey) {
		this.accessKey = accessKey;
	}

	public String getIsMember() {
		return isMember;
	}

	public void setIsMember(String isMember) {
		this.isMember = isMember;
	}
}
