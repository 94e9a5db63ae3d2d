/*
 * Moves a TopGainer through an Android Parcel. writeToParcel and the CREATOR each make a new
 * IdentityCollection and call the static write or read. Parcel data carries no field names, so
 * those two methods must list the fields in the same order and use the same Parcel type for each
 * field. An object seen twice in one pass is written in full once, then only as its id.
 */
package com.norlenia.kschat.dao.chat.api.top_gl;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TopGainer$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.top_gl.TopGainer>
{

    /**
     * The wrapped TopGainer; only the constructor sets it, and getParcel returns it.
     */
    private com.norlenia.kschat.dao.chat.api.top_gl.TopGainer topGainer$$0;

    public TopGainer$$Parcelable(com.norlenia.kschat.dao.chat.api.top_gl.TopGainer topGainer$$2) {
        topGainer$$0 = topGainer$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
        write(topGainer$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * Writes the id first. When getKey finds the object (result not -1), nothing more is written.
     */
    public static void write(com.norlenia.kschat.dao.chat.api.top_gl.TopGainer topGainer$$1, android.os.Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(topGainer$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(topGainer$$1));
            parcel$$1 .writeLong(topGainer$$1 .securityNumber);
            // priceChange, percentChange and price are written as doubles; securityNumber,
            // priorClosePrice and Value as longs, matching their field types.
            parcel$$1 .writeDouble(topGainer$$1 .priceChange);
            parcel$$1 .writeString(topGainer$$1 .symbol);
            parcel$$1 .writeLong(topGainer$$1 .priorClosePrice);
            parcel$$1 .writeDouble(topGainer$$1 .percentChange);
            parcel$$1 .writeString(topGainer$$1 .updateDate);
            parcel$$1 .writeDouble(topGainer$$1 .price);
            parcel$$1 .writeLong(topGainer$$1 .Value);
            parcel$$1 .writeString(topGainer$$1 .dateString);
        }
    }

    public com.norlenia.kschat.dao.chat.api.top_gl.TopGainer getParcel() {
        return topGainer$$0;
    }

    public static final Parcelable.Creator<TopGainer$$Parcelable> CREATOR = new Parcelable.Creator<TopGainer$$Parcelable>() {


        public TopGainer$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
            return new TopGainer$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public TopGainer$$Parcelable[] newArray(int size) {
            return new TopGainer$$Parcelable[size] ;
        }

    }
    ;

    public static com.norlenia.kschat.dao.chat.api.top_gl.TopGainer read(android.os.Parcel parcel$$3, IdentityCollection identityMap$$1) {
        // An id already in the map returns the earlier instance instead of reading fields, so
        // shared references stay shared.
        int identity$$1 = parcel$$3 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.norlenia.kschat.dao.chat.api.top_gl.TopGainer) identityMap$$1 .get(identity$$1));
        }
        // The empty TopGainer is registered under a reserved key before its fields are read, and
        // under the parcel id afterward.
        int key$$0 = identityMap$$1 .reserve();
        com.norlenia.kschat.dao.chat.api.top_gl.TopGainer topGainer$$3 = new com.norlenia.kschat.dao.chat.api.top_gl.TopGainer();
        identityMap$$1 .put(key$$0, topGainer$$3);
        topGainer$$3 .securityNumber = parcel$$3 .readLong();
        topGainer$$3 .priceChange = parcel$$3 .readDouble();
        topGainer$$3 .symbol = parcel$$3 .readString();
        // Each read must use the same type as its write. Here readLong pairs with the writeLong of
        // priorClosePrice.
        topGainer$$3 .priorClosePrice = parcel$$3 .readLong();
        topGainer$$3 .percentChange = parcel$$3 .readDouble();
        topGainer$$3 .updateDate = parcel$$3 .readString();
        topGainer$$3 .price = parcel$$3 .readDouble();
        topGainer$$3 .Value = parcel$$3 .readLong();
        topGainer$$3 .dateString = parcel$$3 .readString();
        identityMap$$1 .put(identity$$1, topGainer$$3);
        return topGainer$$3;
    }

}
