/*
 * Runnable that clears ScanForm's isDialogShow flag, hides its upgrade wrapper and starts the
 * widget_slide animation on it, reaching those package-visible fields directly.
 */
package th.ai.norlenia.mainpage.scan;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.ai.market_anyware.ksec.R;

class UpgradeWrapperHider implements Runnable {
    final ScanForm scanForm;

    UpgradeWrapperHider(ScanForm form) {
        scanForm = form;
    }

    @Override
    public void run() {
        this.scanForm.isDialogShow = false;
        this.scanForm.upgradeWrapper.setVisibility(View.GONE);
        this.scanForm.upgradeWrapper.startAnimation(AnimationUtils.loadAnimation(this.scanForm, R.anim.widget_slide));
    }
}
