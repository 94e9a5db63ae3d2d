/*
 * Declares an empty settings view model with no fields or methods.
 */
package th.ai.norlenia.ctrl.view_model;

public class AlertsSettingViewModel {
}
