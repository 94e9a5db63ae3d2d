/*
 * Settings screen that turns on TFEX mode in the setting service before base initialization.
 */
package th.ai.norlenia.mainpage.profitLossReport;

public class TFEXSetting extends Setting {

    @Override
    protected void init() {
        settingService.setTFEXSetting(true);
        super.init();
    }

}
