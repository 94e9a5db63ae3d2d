package th.ai.norlenia.ctrl.model;

/**
 * A row of the store: either a package header (head true: name, description, days left) or one
 * purchasable duration of that package (price in US dollars and in baht).
 */
public class PackageModel {
	private boolean head;
	private String id;
	private String productId;
	private String packageName;
	private String displayName;
	private String description;
	private String message;
	private String infoImage;
	private String dateLeft;
	private String lblBadge;
	private int duration;
	private int priority;
	private double price;
	private double priceTH;
	private boolean show;
	private boolean enable;

	public boolean isHead() {
		return head;
	}

	public void setHead(boolean head) {
		this.head = head;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Why the package cannot be bought now, shown when it is not enabled.
	 */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * Address of the package's detail image.
	 */
	public String getInfoImage() {
		return infoImage;
	}

	public void setInfoImage(String infoImage) {
		this.infoImage = infoImage;
	}

	/**
	 * Days left on the package as text, or null when the server sent none.
	 */
	public String getDateLeft() {
		return dateLeft;
	}

	public void setDateLeft(String dateLeft) {
		this.dateLeft = dateLeft;
	}

	public String getLblBadge() {
		return lblBadge;
	}

	public void setLblBadge(String lblBadge) {
		this.lblBadge = lblBadge;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getPriceTH() {
		return priceTH;
	}

	public void setPriceTH(double priceTH) {
		this.priceTH = priceTH;
	}

	public void setShow(boolean show) {
		this.show = show;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}
}
