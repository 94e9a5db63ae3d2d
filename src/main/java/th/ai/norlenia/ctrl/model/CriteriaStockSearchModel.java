package th.ai.norlenia.ctrl.model;

/**
 * A stock offered when picking stocks for a scan criterion.
 */
public class CriteriaStockSearchModel {
	public String id;
	public String name;
	public String fullname;

	public CriteriaStockSearchModel(String id, String name, String fullname) {
		this.id = id;
		this.name = name;
		this.fullname = fullname;
	}
}
