/*
 * Reads the four fields once through the RegisterRequest getters and keeps them, so later changes
 * to that request do not reach this copy; each getter returns the stored field.
 */
package th.ai.norlenia.ctrl.model;

import th.ai.norlenia.ctrl.request_model.RegisterRequest;

/**
 * The data of a free-trial registration, copied from the validated request.
 */
public class RegisterModel implements RegisterRequest {
	private String firstName;
	private String lastName;
	private String email;
	private String mobileNo;

	/**
	 * request must not be null; a null field in it stays null here.
	 */
	public RegisterModel(RegisterRequest request) {
		this.firstName = request.getFirstName();
		this.lastName = request.getLastName();
		this.email = request.getEmail();
		this.mobileNo = request.getMobileNo();
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	@Override
	public String getLastName() {
		return lastName;
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public String getMobileNo() {
		return mobileNo;
	}
}
