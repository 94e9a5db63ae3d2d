/*
 * Callback pair for a request: the parsed result on success, the response validator on failure.
 */
package th.ai.norlenia.ctrl.model;

public interface AjaxResponse<T> {

	public void onSuccess(T object);

    public void onFailure(JSONResponseValidator responseValidator);

}
