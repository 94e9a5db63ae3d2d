/*
 * Stand-in for the private fund.ava.fingerprint library (no package registry serves it), written
 * from this app's calls. A fingerprint reader is a device, so this is a plain stand-in over the
 * platform's FingerprintManager: it reports what the device has (on a host without a reader, such
 * as Robolectric, no reader) and, while resumed and ready, lets the platform read a finger and
 * tells the listener the result.
 */
package fund.ava.fingerprint;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

@SuppressWarnings("deprecation")
public class AVAFingerprintManager {
    private final Context context;
    private final FingerprintListener listener;
    private boolean ready;
    private CancellationSignal reading;

    /** Only answers questions about the device. */
    public AVAFingerprintManager(Context context) {
        this.context = context;
        this.listener = null;
    }

    /** Checks the device at once and tells the listener whether fingerprints can be used. */
    public AVAFingerprintManager(Context context, FingerprintListener listener) {
        this.context = context;
        this.listener = listener;
        if (!isHardwareSupport(context)) {
            listener.onHardwareNotSupport();
            return;
        }
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguard == null || !keyguard.isKeyguardSecure()) {
            listener.onReadyToUse(false, FingerprintListener.InvalidReason.SECURE_NOT_SET);
        } else if (!manager(context).hasEnrolledFingerprints()) {
            listener.onReadyToUse(false, FingerprintListener.InvalidReason.NO_FINGER_REGISTERED);
        } else {
            ready = true;
            listener.onReadyToUse(true, null);
        }
    }

    public boolean isHardwareSupport(Context context) {
        FingerprintManager manager = manager(context);
        try {
            return manager != null && manager.isHardwareDetected();
        } catch (SecurityException e) {
            return false; // the app lacks the fingerprint permission
        }
    }

    /** Starts reading a finger when fingerprints are ready. */
    public void onResume() {
        if (!ready || listener == null || reading != null) return;
        final CancellationSignal signal = new CancellationSignal();
        reading = signal;
        manager(context).authenticate(null, signal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                reading = null;
                listener.onValidateCompleted();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (signal.isCanceled()) return; // stopped by onPause
                reading = null;
                listener.onValidateFailed(errorCode, errString);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                listener.onValidateFailed(helpCode, helpString);
            }

            @Override
            public void onAuthenticationFailed() {
                listener.onValidateFailed(-1, "Fingerprint not recognized");
            }
        }, null);
    }

    /** Stops reading. */
    public void onPause() {
        if (reading == null) return;
        reading.cancel();
        reading = null;
    }

    private static FingerprintManager manager(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return null;
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }
}
