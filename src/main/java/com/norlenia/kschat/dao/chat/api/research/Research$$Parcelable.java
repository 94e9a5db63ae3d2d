/*
 * Copies a Research object across an Android Parcel. writeToParcel and the CREATOR each open a
 * fresh IdentityCollection and defer to the static write and read. Both walk the fields in one
 * fixed order that differs from Research's declaration order, starting with securityNumber and
 * ending with researchID, so any field added or moved must be changed in both methods together. An
 * instance met twice in one pass is written in full once and after that only as its id.
 */
package com.norlenia.kschat.dao.chat.api.research;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Research$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.research.Research>
{

    /**
     * Only the constructor assigns this field, and getParcel hands it back.
     */
    private com.norlenia.kschat.dao.chat.api.research.Research research$$0;

    public Research$$Parcelable(com.norlenia.kschat.dao.chat.api.research.Research research$$2) {
        research$$0 = research$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
        write(research$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * getKey yields -1 for an object not yet seen. Only in that case are the fields written, after
     * the new id that put returns.
     */
    public static void write(com.norlenia.kschat.dao.chat.api.research.Research research$$1, android.os.Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(research$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(research$$1));
            // Longs and strings are written in place; writeString accepts null, and readString
            // gives null back.
            parcel$$1 .writeLong(research$$1 .securityNumber);
            parcel$$1 .writeString(research$$1 .attachType);
            // isAttach and boolNewsStock travel as ints, 1 for true and 0 for false.
            parcel$$1 .writeInt(((research$$1 .isAttach)? 1 : 0));
            parcel$$1 .writeString(research$$1 .researchSymbol);
            parcel$$1 .writeInt(((research$$1 .boolNewsStock)? 1 : 0));
            parcel$$1 .writeString(research$$1 .researchTopic);
            parcel$$1 .writeString(research$$1 .researchDetail);
            parcel$$1 .writeString(research$$1 .attach);
            parcel$$1 .writeString(research$$1 .publishedDate);
            parcel$$1 .writeString(research$$1 .publishedDateString);
            parcel$$1 .writeLong(research$$1 .researchID);
        }
    }

    public com.norlenia.kschat.dao.chat.api.research.Research getParcel() {
        return research$$0;
    }

    public static final Parcelable.Creator<Research$$Parcelable> CREATOR = new Parcelable.Creator<Research$$Parcelable>() {


        public Research$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
            return new Research$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public Research$$Parcelable[] newArray(int size) {
            return new Research$$Parcelable[size] ;
        }

    }
    ;

    public static com.norlenia.kschat.dao.chat.api.research.Research read(android.os.Parcel parcel$$3, IdentityCollection identityMap$$1) {
        // The first int is the id assigned on write. An id already in the map returns the instance
        // built earlier in this read.
        int identity$$1 = parcel$$3 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.norlenia.kschat.dao.chat.api.research.Research) identityMap$$1 .get(identity$$1));
        }
        // The blank Research is registered before its fields are read, then registered again under
        // the parcel id once it is complete.
        int key$$0 = identityMap$$1 .reserve();
        com.norlenia.kschat.dao.chat.api.research.Research research$$3 = new com.norlenia.kschat.dao.chat.api.research.Research();
        identityMap$$1 .put(key$$0, research$$3);
        // The reads must follow write's order exactly. Swapping two of them shifts the later
        // values, for example reading attach where researchTopic was written.
        research$$3 .securityNumber = parcel$$3 .readLong();
        research$$3 .attachType = parcel$$3 .readString();
        research$$3 .isAttach = (parcel$$3 .readInt() == 1);
        research$$3 .researchSymbol = parcel$$3 .readString();
        research$$3 .boolNewsStock = (parcel$$3 .readInt() == 1);
        research$$3 .researchTopic = parcel$$3 .readString();
        research$$3 .researchDetail = parcel$$3 .readString();
        research$$3 .attach = parcel$$3 .readString();
        research$$3 .publishedDate = parcel$$3 .readString();
        research$$3 .publishedDateString = parcel$$3 .readString();
        research$$3 .researchID = parcel$$3 .readLong();
        identityMap$$1 .put(identity$$1, research$$3);
        return research$$3;
    }

}
