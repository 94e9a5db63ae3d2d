/*
 * Callback for the fingerprint dialog: it receives the credentials on success, or a fallback
 * signal after a lockout.
 */
package th.ai.ksec.login;

public interface FingerprintAuthenListener {
    void onValidateComplete(String userName, String password);
    void onValidateFailTooMuch();
}
