/*
 * Holds the e-mail address that serves as the username for a free-trial password reset. The
 * constructor rejects null, empty or badly formatted addresses, so getUsername only returns a
 * checked value.
 */
package th.ai.norlenia.ctrl.request_model;

import th.ai.norlenia.ctrl.Helper;

public class ForgotFreeTrialPasswordRequestModel implements ForgotPasswordRequest {

    private String username;

    public ForgotFreeTrialPasswordRequestModel(String username) {
        super();
        validateData(username);
        this.username = username;
    }

    @Override
    public String getUsername() {
        return username;
    }

    private void validateData(String username) {
        if(username == null || username.isEmpty())
            throw new IllegalArgumentException("E-mail is null or empty.");

        // The null and empty check runs first, so Helper.isValidEmail never receives null.
        if(!Helper.isValidEmail(username))
            throw new IllegalArgumentException("Wrong email format.");
    }
}
