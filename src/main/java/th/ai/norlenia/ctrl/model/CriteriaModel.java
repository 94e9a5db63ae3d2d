package th.ai.norlenia.ctrl.model;

/**
 * A row of the scan criteria picker: either a group header (group true, with its display style:
 * 0 rows, 1 grid) or a criterion of that group. accessIndex locates it in the scan UI JSON as
 * "category-group" for a header and "category-group-criterion" for a criterion.
 */
public class CriteriaModel {
	private boolean group;
	private String name;
	private String title;
	private String description;
	private String img;
	private String minright;
	private int displayStyle;
	private String accessIndex;

	public boolean isGroup() {
		return group;
	}

	public void setGroup(boolean group) {
		this.group = group;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/**
	 * The right a criterion needs: "ScanGold", "ScanSilver" or another value for none.
	 */
	public String getMinright() {
		return minright;
	}

	public void setMinright(String minright) {
		this.minright = minright;
	}

	public int getDisplayStyle() {
		return displayStyle;
	}

	public void setDisplayStyle(int displayStyle) {
		this.displayStyle = displayStyle;
	}

	public String getAccessIndex() {
		return accessIndex;
	}

	public void setAccessIndex(String accessIndex) {
		this.accessIndex = accessIndex;
	}
}
