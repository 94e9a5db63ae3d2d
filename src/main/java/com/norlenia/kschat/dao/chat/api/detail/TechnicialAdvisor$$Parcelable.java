/*
 * Flattens a TechnicialAdvisor into an Android Parcel and rebuilds it through the Parcelable
 * contract. The seven values are all strings. They are written after an identity number and read
 * back in the same order, which differs from the order in which the fields are declared. The
 * IdentityCollection passed to write and read numbers each object within one pass, so a repeated
 * instance is stored once and later referenced by its number.
 */
package com.norlenia.kschat.dao.chat.api.detail;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TechnicialAdvisor$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor>
{


    /**
     * The wrapped object, which writeToParcel flattens and getParcel returns.
     */
    private com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor technicialAdvisor$$0;

    public TechnicialAdvisor$$Parcelable(com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor technicialAdvisor) {
        technicialAdvisor$$0 = technicialAdvisor;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A new IdentityCollection on each call means numbering restarts for every top-level
        // write.
        write(technicialAdvisor$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor technicialAdvisor, Parcel parcel, int flags, IdentityCollection identityCollection) {
        int identity = identityCollection .getKey(technicialAdvisor);
        // Any key other than -1 marks an instance that is already in this parcel, so only its
        // number is written.
        if (identity != -1) {
            parcel .writeInt(identity);
            return ;
        }
        // The parcel order is eMA5, rSI14, eMA10, mACD12269, eMA5crossEMA10, eMA10crossEMA25,
        // eMA25. read must follow it exactly, since each readString takes the next string in the
        // parcel. A null field is written and read back as null.
        parcel .writeInt(identityCollection .put(technicialAdvisor));
        parcel .writeString(technicialAdvisor.eMA5);
        parcel .writeString(technicialAdvisor.rSI14);
        parcel .writeString(technicialAdvisor.eMA10);
        parcel .writeString(technicialAdvisor.mACD12269);
        parcel .writeString(technicialAdvisor.eMA5crossEMA10);
        parcel .writeString(technicialAdvisor.eMA10crossEMA25);
        parcel .writeString(technicialAdvisor.eMA25);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor getParcel() {
        return technicialAdvisor$$0;
    }

    public static com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor read(Parcel parcel, IdentityCollection identityCollection) {
        int identity = parcel .readInt();
        if (identityCollection .containsKey(identity)) {
            // A reserved number points to an object whose fields are still being read; the code
            // treats this as a loop and throws.
            if (identityCollection .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor) identityCollection .get(identity));
        }
        int reservation = identityCollection .reserve();
        com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor technicialAdvisor = new com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor();
        identityCollection .put(reservation , technicialAdvisor);
        technicialAdvisor .eMA5 = parcel .readString();
        technicialAdvisor .rSI14 = parcel .readString();
        technicialAdvisor .eMA10 = parcel .readString();
        technicialAdvisor .mACD12269 = parcel .readString();
        technicialAdvisor .eMA5crossEMA10 = parcel .readString();
        technicialAdvisor .eMA10crossEMA25 = parcel .readString();
        technicialAdvisor .eMA25 = parcel .readString();
        // The filled instance is registered under the parcel's number so that later
        // back-references return it.
        identityCollection .put(identity, technicialAdvisor);
        return technicialAdvisor;
    }

    public static final Parcelable.Creator<TechnicialAdvisor$$Parcelable> CREATOR = new Parcelable.Creator<TechnicialAdvisor$$Parcelable>() {
        @Override
        public com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor$$Parcelable createFromParcel(Parcel parcel) {
            return new com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor$$Parcelable(com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor$$Parcelable[] newArray(int size) {
            // Android uses this to build typed arrays of the wrapper, and every slot starts out
            // null.
            return new com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor$$Parcelable[size];
        }
    };
}
