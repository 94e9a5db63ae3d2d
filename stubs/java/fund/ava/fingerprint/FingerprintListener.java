/*
 * Stand-in for the private fund.ava.fingerprint library (no package registry serves it), written
 * from this app's implementations: what AVAFingerprintManager reports back.
 */
package fund.ava.fingerprint;

public interface FingerprintListener {
    /** Why fingerprints cannot be used although the device has a reader. */
    enum InvalidReason {
        /** The device has no screen lock. */
        SECURE_NOT_SET,
        /** No fingerprint is enrolled. */
        NO_FINGER_REGISTERED
    }

    void onValidateCompleted();

    /** type is the platform's FingerprintManager error or help code (-1: finger not recognised). */
    void onValidateFailed(int type, CharSequence errMsg);

    /** invalidReason is null when ready. */
    void onReadyToUse(boolean readyToUse, InvalidReason invalidReason);

    void onHardwareNotSupport();
}
