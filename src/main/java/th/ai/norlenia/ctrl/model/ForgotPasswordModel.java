/*
 * Copies the username out of a forgot-password request when built; afterwards it can only be read.
 */
package th.ai.norlenia.ctrl.model;

import th.ai.norlenia.ctrl.request_model.ForgotPasswordRequest;

public class ForgotPasswordModel {
    private String username;

    public String getUsername() {
        return this.username;
    }

    public ForgotPasswordModel(ForgotPasswordRequest forgetPasswordRequest){
        this.username = forgetPasswordRequest.getUsername();
    }
}
