package th.ai.norlenia.ctrl.util;

import android.content.Context;

/**
 * Holds the application context for classes that have no context of their own. The main activity
 * calls init before any of them is used.
 */
public class Contextor {

    private static Contextor instance;

    private Context mContext;

    public static Contextor getInstance() {
        if (instance == null) {
            instance = new Contextor();
        }
        return instance;
    }

    private Contextor() {
    }

    public void init(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
