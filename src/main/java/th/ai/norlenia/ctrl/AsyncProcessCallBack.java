/*
 * Reports an async task's progress, completion or error, each with a response code.
 */
package th.ai.norlenia.ctrl;

public interface AsyncProcessCallBack {
	public void onProcess(int responseCode);
	public void onComplete(int responseCode, String respnseMessage);
	public void onError(int responseCode, String errorMessage);
}
