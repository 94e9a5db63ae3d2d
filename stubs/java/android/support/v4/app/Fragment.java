/*
 * Stand-in for the old support library's Fragment (no registry serves com.android.support). Glide 3.7.0,
 * which the chat bot uses, names this type in its Glide.with(...) overloads; the app passes a Context,
 * so only the type itself is needed, for the compiler and for Glide's instanceof checks.
 */
package android.support.v4.app;

public class Fragment {
}
