/*
 * Lets one registered callback hear every scroll change of the WebView, with the new and previous
 * left and top offsets.
 */
package th.ai.norlenia.ctrl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports its scroll position changes to a callback.
 */
public class ScrollWebView extends WebView {

	public interface OnScrollChangedCallback {
		void onScroll(int x, int y, int oldx, int oldy);
	}

	/**
	 * Holds at most one listener: setting another replaces it, and null stops the reports.
	 */
	private OnScrollChangedCallback onScrollChangedCallback;

	public ScrollWebView(Context context) {
		super(context);
	}

	public ScrollWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
		this.onScrollChangedCallback = onScrollChangedCallback;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The base view handles the change before the callback runs.
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollChangedCallback != null) {
			onScrollChangedCallback.onScroll(l, t, oldl, oldt);
		}
	}
}
