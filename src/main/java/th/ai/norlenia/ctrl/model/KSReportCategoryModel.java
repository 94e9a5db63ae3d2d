package th.ai.norlenia.ctrl.model;

/**
 * A category of KS account reports; its product code selects the report files.
 */
public class KSReportCategoryModel {
	private String title;
	private String productCode;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}
}
