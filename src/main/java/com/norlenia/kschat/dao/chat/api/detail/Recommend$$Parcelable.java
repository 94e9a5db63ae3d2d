/*
 * Flattens a Recommend into an Android Parcel and rebuilds it, using the same identity scheme as
 * the MarketSummary wrapper. write records a number for the object, then its target price as a
 * double and its recommendation text as a string. read takes the number and either returns an
 * instance already seen or creates, registers and fills a new one in that same order.
 */
package com.norlenia.kschat.dao.chat.api.detail;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Recommend$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.detail.Recommend>
{


    private com.norlenia.kschat.dao.chat.api.detail.Recommend recommend$$0;

    public Recommend$$Parcelable(com.norlenia.kschat.dao.chat.api.detail.Recommend recommend) {
        recommend$$0 = recommend;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        write(recommend$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(com.norlenia.kschat.dao.chat.api.detail.Recommend recommend, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // A result other than -1 means this instance was written earlier in the same pass, so only
        // its number goes into the parcel.
        int identity = identityCollection .getKey(recommend);
        if (identity != -1) {
            parcel .writeInt(identity);
            return ;
        }
        parcel .writeInt(identityCollection .put(recommend));
        // The double comes before the string here and in read. Changing the order on only one side
        // would make read take the wrong bytes for each field.
        parcel .writeDouble(recommend.targetPrice);
        parcel .writeString(recommend.recommend);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public com.norlenia.kschat.dao.chat.api.detail.Recommend getParcel() {
        return recommend$$0;
    }

    public static com.norlenia.kschat.dao.chat.api.detail.Recommend read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel .readInt();
        if (identityCollection .containsKey(identity)) {
            // A reserved number means that instance is still being filled, so a loop is reported
            // instead of returning a partial object.
            if (identityCollection .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.norlenia.kschat.dao.chat.api.detail.Recommend) identityCollection .get(identity));
        }
        int reservation = identityCollection .reserve();
        com.norlenia.kschat.dao.chat.api.detail.Recommend recommend = new com.norlenia.kschat.dao.chat.api.detail.Recommend();
        // The instance is stored under its reservation before its fields are read, and under the
        // parcel's number once they are.
        identityCollection .put(reservation , recommend);
        recommend .targetPrice = parcel .readDouble();
        recommend .recommend = parcel .readString();
        identityCollection .put(identity, recommend);
        return recommend;
    }

    public static final Parcelable.Creator<Recommend$$Parcelable> CREATOR = new Parcelable.Creator<Recommend$$Parcelable>() {
        @Override
        public com.norlenia.kschat.dao.chat.api.detail.Recommend$$Parcelable createFromParcel(Parcel parcel) {
            // Each createFromParcel uses a new IdentityCollection, so identity numbers never carry
            // over between parcels.
            return new com.norlenia.kschat.dao.chat.api.detail.Recommend$$Parcelable(com.norlenia.kschat.dao.chat.api.detail.Recommend$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public com.norlenia.kschat.dao.chat.api.detail.Recommend$$Parcelable[] newArray(int size) {
            return new com.norlenia.kschat.dao.chat.api.detail.Recommend$$Parcelable[size];
        }
    };
}
