package th.ai.norlenia.ctrl.model;

/**
 * One KS report file (a confirmation or statement). apiKey, fileId and custCode are what its PDF
 * is requested with; cycle is the report's date and time.
 */
public class KSReportFileModel {
	private String fileId;
	private String fileTitle;
	private String fileType;
	private String subjectName;
	private String cycle;
	private String custCode;
	private String apiKey;

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getFileTitle() {
		return fileTitle;
	}

	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getCycle() {
		return cycle;
	}

	public void setCycle(String cycle) {
		this.cycle = cycle;
	}

	public String getCustCode() {
		return custCode;
	}

	public void setCustCode(String custCode) {
		this.custCode = custCode;
	}

	public String getApiKey() {
		return apiKey;
	}

	public void setApiKey(String apiKey) {
		this.apiKey = apiKey;
	}
}
