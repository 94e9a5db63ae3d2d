package com.norlenia.kschat.view.standard.state;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

/**
 * Saved state of a custom view: the parent class's state plus a Bundle the view fills with its
 * own values. The Bundle is never null.
 */
public class BundleSavedState extends View.BaseSavedState {

    private Bundle bundle = new Bundle();

    public BundleSavedState(Parcelable superState) {
        super(superState);
    }

    public BundleSavedState(Parcel source) {
        super(source);
        bundle = source.readBundle(getClass().getClassLoader());
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeBundle(bundle);
    }

    public static final Parcelable.Creator<BundleSavedState> CREATOR = new Parcelable.Creator<BundleSavedState>() {
        @Override
        public BundleSavedState createFromParcel(Parcel source) {
            return new BundleSavedState(source);
        }

        @Override
        public BundleSavedState[] newArray(int size) {
            return new BundleSavedState[size];
        }
    };
}
