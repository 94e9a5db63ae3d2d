/*
 * Carries a TopLoser through an Android Parcel. The instance writeToParcel and the static CREATOR
 * each start with an empty IdentityCollection and delegate to the static write and read. Those two
 * methods share one field order, from securityNumber through dateString and then value, and one
 * Parcel type per field, so a change in one must be mirrored in the other. Repeat references
 * within a pass are written as ids only and come back as the same object.
 */
package com.norlenia.kschat.dao.chat.api.top_gl;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TopLoser$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.top_gl.TopLoser>
{

    /**
     * The wrapped TopLoser, set only by the constructor and returned by getParcel.
     */
    private com.norlenia.kschat.dao.chat.api.top_gl.TopLoser topLoser$$0;

    public TopLoser$$Parcelable(com.norlenia.kschat.dao.chat.api.top_gl.TopLoser topLoser$$2) {
        topLoser$$0 = topLoser$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
        write(topLoser$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * Emits the id first; an object already in identityMap$$0 gets nothing further.
     */
    public static void write(com.norlenia.kschat.dao.chat.api.top_gl.TopLoser topLoser$$1, android.os.Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(topLoser$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(topLoser$$1));
            parcel$$1 .writeLong(topLoser$$1 .securityNumber);
            parcel$$1 .writeDouble(topLoser$$1 .priceChange);
            parcel$$1 .writeString(topLoser$$1 .symbol);
            // priorClosePrice goes out as a double here because TopLoser declares it that way,
            // while TopGainer writes the same field as a long.
            parcel$$1 .writeDouble(topLoser$$1 .priorClosePrice);
            parcel$$1 .writeDouble(topLoser$$1 .percentChange);
            parcel$$1 .writeString(topLoser$$1 .updateDate);
            parcel$$1 .writeDouble(topLoser$$1 .price);
            parcel$$1 .writeString(topLoser$$1 .dateString);
            // value comes last, after dateString, so read must take its readLong last as well.
            parcel$$1 .writeLong(topLoser$$1 .value);
        }
    }

    public com.norlenia.kschat.dao.chat.api.top_gl.TopLoser getParcel() {
        return topLoser$$0;
    }

    public static final Parcelable.Creator<TopLoser$$Parcelable> CREATOR = new Parcelable.Creator<TopLoser$$Parcelable>() {


        public TopLoser$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
            return new TopLoser$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public TopLoser$$Parcelable[] newArray(int size) {
            return new TopLoser$$Parcelable[size] ;
        }

    }
    ;

    public static com.norlenia.kschat.dao.chat.api.top_gl.TopLoser read(android.os.Parcel parcel$$3, IdentityCollection identityMap$$1) {
        // A known id returns the instance already built in this read rather than consuming any
        // field data.
        int identity$$1 = parcel$$3 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.norlenia.kschat.dao.chat.api.top_gl.TopLoser) identityMap$$1 .get(identity$$1));
        }
        // The new TopLoser is registered under a reserved key first, then under the id read from
        // the parcel once its fields are set.
        int key$$0 = identityMap$$1 .reserve();
        com.norlenia.kschat.dao.chat.api.top_gl.TopLoser topLoser$$3 = new com.norlenia.kschat.dao.chat.api.top_gl.TopLoser();
        identityMap$$1 .put(key$$0, topLoser$$3);
        topLoser$$3 .securityNumber = parcel$$3 .readLong();
        topLoser$$3 .priceChange = parcel$$3 .readDouble();
        topLoser$$3 .symbol = parcel$$3 .readString();
        topLoser$$3 .priorClosePrice = parcel$$3 .readDouble();
        topLoser$$3 .percentChange = parcel$$3 .readDouble();
        topLoser$$3 .updateDate = parcel$$3 .readString();
        topLoser$$3 .price = parcel$$3 .readDouble();
        // Reads dateString before value, mirroring write; any reordering would put a string read
        // where a long was written.
        topLoser$$3 .dateString = parcel$$3 .readString();
        topLoser$$3 .value = parcel$$3 .readLong();
        identityMap$$1 .put(identity$$1, topLoser$$3);
        return topLoser$$3;
    }

}
