package th.ai.norlenia.ctrl.model;

/**
 * A saved payment card as the payment server describes it (read with Gson). id is the card token
 * that a payment is made with.
 */
public class CreditCardModel {
	private String id;
	private String name;
	private String brand;
	private String last_digits;
	private String expiration_month;
	private String expiration_year;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getBrand() {
		return brand;
	}

	public String getLast_digits() {
		return last_digits;
	}

	public String getExpiration_month() {
		return expiration_month;
	}

	/**
	 * Four digits, for example "2027".
	 */
	public String getExpiration_year() {
		return expiration_year;
	}
}
