/*
 * Logs when the service is constructed. On each token refresh, it fetches the device token through
 * ApplicationInterface's singleton and writes it to the debug log; nothing else is done with the
 * token.
 */
package th.ai.norlenia.ctrl;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

import th.ai.norlenia._interface.ApplicationInterface;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String TAG = "FCMInstanceIDService";

    public FirebaseInstanceIDService() {
        Log.d(TAG, "FirebaseInstanceIDService: ");
    }

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = ApplicationInterface.getInstance().getDeviceToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
    }
}
