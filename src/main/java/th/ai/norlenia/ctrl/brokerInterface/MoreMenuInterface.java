/*
 * Opens the manual list and biometric setup screens for the More menu through one shared instance
 * that is created when first needed. The Fragment overloads launch with request code 100, so
 * results return to that fragment's onActivityResult. The Activity overload starts setup without
 * expecting a result.
 */
package th.ai.norlenia.ctrl.brokerInterface;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import th.ai.norlenia.mainpage.more.ManualListActivity;
import th.ai.norlenia.mainpage.more.SetupBioAuthenActivity;
import th.ai.norlenia.template.MoreMenuInterfaceTemplate;

public class MoreMenuInterface implements MoreMenuInterfaceTemplate {

    private static MoreMenuInterface instance;

    public static MoreMenuInterface getInstance() {
        // Created on the first call and reused on every later call.
        if (instance == null) {
            instance = new MoreMenuInterface();
        }
        return instance;
    }

    @Override
    public void openManual(Context context, Fragment fragment) {
        Intent manualIntent = new Intent(context, ManualListActivity.class);
        fragment.startActivityForResult(manualIntent, 100);
    }

    public void openSetupBio(Context context, Fragment fragment) {
        Intent intent = new Intent(context, SetupBioAuthenActivity.class);
        fragment.startActivityForResult(intent, 100);
    }

    public void openSetupBio(Activity meActivity) {
        Intent homeIntent = new Intent(meActivity, SetupBioAuthenActivity.class);
        meActivity.startActivity(homeIntent);
    }
}
