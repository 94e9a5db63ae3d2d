/*
 * Contract for parsed responses that report success, an error message and a status code.
 */
package th.ai.norlenia.ctrl.model;

public interface JSONResponseValidator {
    boolean isSuccess();
    String getErrorMessage();
    int getResponseStatus();
}
