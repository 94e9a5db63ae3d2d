/*
 * Lazily creates one BiometricLocal on the first call and returns that same instance on later
 * calls, whatever context they pass.
 */
package th.ai.norlenia.data;

import android.content.Context;

import th.ai.norlenia.data.biomatric.BiometricLocal;

public class BioProvider {

    static BiometricLocal biometric;

    public static BiometricLocal provideBiometric(Context context) {
        if (biometric == null) {
            biometric = new BiometricLocal(context);
        }
        return biometric;
    }
}
