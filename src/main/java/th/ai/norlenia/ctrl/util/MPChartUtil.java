/*
 * Declares a class with no fields or methods.
 */
package th.ai.norlenia.ctrl.util;

public class MPChartUtil {
}
