/*
 * Stand-in for the old support library's FragmentActivity (no registry serves com.android.support).
 * Glide 3.7.0 names it in its Glide.with(...) overloads and instanceof checks; no app class extends it.
 */
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
