/*
 * Callbacks for the three kinds of click a message dialog can report.
 */
package th.ai.ksec.login2phrase;

public interface DialogInterface {
	public void positiveClickCallback();
	public void negativeClickCallback();
	public void btnClickCallback(int whichButton);
}
