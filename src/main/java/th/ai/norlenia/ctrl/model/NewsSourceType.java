package th.ai.norlenia.ctrl.model;

/**
 * A news source type (a grid cell of the news menu or a source filter), or an entry of a stock's
 * fundamentals menu, which reuses it for its titles.
 */
public class NewsSourceType {
	private String type;
	private String detail;
	private String description;
	private String imgPath;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Icon file name, loaded from the server's news-feed image folder.
	 */
	public String getImgPath() {
		return imgPath;
	}

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}
}
