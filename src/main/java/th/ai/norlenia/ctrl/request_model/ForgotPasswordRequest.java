/*
 * Contract for password-reset requests: only the account username is exposed.
 */
package th.ai.norlenia.ctrl.request_model;

public interface ForgotPasswordRequest {
    public String getUsername();
}
