/*
 * Flattens a MarketSummary into an Android Parcel and rebuilds it from one, through the Parcelable
 * contract. writeToParcel passes the wrapped object to the static write, and CREATOR passes a
 * parcel to the static read and wraps the result. Both static methods share one IdentityCollection
 * for the whole pass, which gives each object a number so that a repeated instance is stored as
 * that number alone. The parcel carries no field names, so write and read must list the same
 * fields in the same order.
 */
package com.norlenia.kschat.dao.chat.api.detail;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MarketSummary$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.detail.MarketSummary>
{


    private com.norlenia.kschat.dao.chat.api.detail.MarketSummary marketSummary$$0;

    public MarketSummary$$Parcelable(com.norlenia.kschat.dao.chat.api.detail.MarketSummary marketSummary) {
        marketSummary$$0 = marketSummary;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Each top-level write starts a fresh IdentityCollection, so identity numbers only mean
        // something within this one parcel.
        write(marketSummary$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(com.norlenia.kschat.dao.chat.api.detail.MarketSummary marketSummary, Parcel parcel, int flags, IdentityCollection identityCollection) {
        // getKey gives -1 for an object not yet written in this pass. Any other value means the
        // instance is already in the parcel, so only its number is written, and read returns the
        // earlier object for it.
        int identity = identityCollection .getKey(marketSummary);
        if (identity != -1) {
            parcel .writeInt(identity);
            return ;
        }
        // put registers the object and returns its new number, which is written ahead of the
        // fields. Two strings and thirteen longs follow in exactly this order, and read repeats
        // it.
        parcel .writeInt(identityCollection .put(marketSummary));
        parcel .writeString(marketSummary.updateDate);
        parcel .writeLong(marketSummary.institutionsValueBuy);
        parcel .writeLong(marketSummary.institutionsValueSell);
        parcel .writeLong(marketSummary.tradingValueSell);
        parcel .writeLong(marketSummary.totalTradeValue);
        parcel .writeLong(marketSummary.individualsValueBuy);
        parcel .writeLong(marketSummary.individualsNetValue);
        parcel .writeString(marketSummary.dateString);
        parcel .writeLong(marketSummary.foreignValueSell);
        parcel .writeLong(marketSummary.individualsValueSell);
        parcel .writeLong(marketSummary.institutionsNetValue);
        parcel .writeLong(marketSummary.foreignNetValue);
        parcel .writeLong(marketSummary.foreignValueBuy);
        parcel .writeLong(marketSummary.tradingValueBuy);
        parcel .writeLong(marketSummary.tradingNetValue);
    }

    @Override
    public int describeContents() {
        // Zero means the flattened data holds no file descriptors or other special objects.
        return 0;
    }
    @Override
    public com.norlenia.kschat.dao.chat.api.detail.MarketSummary getParcel() {
        return marketSummary$$0;
    }

    public static com.norlenia.kschat.dao.chat.api.detail.MarketSummary read(Parcel parcel, IdentityCollection identityCollection) {
        // The first int is either a back-reference number or the number of a new object whose
        // fields follow.
        int identity = parcel .readInt();
        if (identityCollection .containsKey(identity)) {
            // If a number is reserved but not yet filled, the object refers back to one that is
            // still being built, so this path throws instead of returning a half-built object.
            if (identityCollection .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.norlenia.kschat.dao.chat.api.detail.MarketSummary) identityCollection .get(identity));
        }
        // The slot is reserved and the empty instance stored before any field is read, so a
        // reference back to it during this pass finds an object and not a gap.
        int reservation = identityCollection .reserve();
        com.norlenia.kschat.dao.chat.api.detail.MarketSummary marketSummary = new com.norlenia.kschat.dao.chat.api.detail.MarketSummary();
        identityCollection .put(reservation , marketSummary);
        marketSummary .updateDate = parcel .readString();
        marketSummary .institutionsValueBuy = parcel .readLong();
        marketSummary .institutionsValueSell = parcel .readLong();
        marketSummary .tradingValueSell = parcel .readLong();
        marketSummary .totalTradeValue = parcel .readLong();
        marketSummary .individualsValueBuy = parcel .readLong();
        marketSummary .individualsNetValue = parcel .readLong();
        marketSummary .dateString = parcel .readString();
        marketSummary .foreignValueSell = parcel .readLong();
        marketSummary .individualsValueSell = parcel .readLong();
        marketSummary .institutionsNetValue = parcel .readLong();
        marketSummary .foreignNetValue = parcel .readLong();
        marketSummary .foreignValueBuy = parcel .readLong();
        marketSummary .tradingValueBuy = parcel .readLong();
        marketSummary .tradingNetValue = parcel .readLong();
        // Registering under the number read from the parcel lets a later back-reference with that
        // number resolve to this instance.
        identityCollection .put(identity, marketSummary);
        return marketSummary;
    }

    public static final Parcelable.Creator<MarketSummary$$Parcelable> CREATOR = new Parcelable.Creator<MarketSummary$$Parcelable>() {
        @Override
        public com.norlenia.kschat.dao.chat.api.detail.MarketSummary$$Parcelable createFromParcel(Parcel parcel) {
            return new com.norlenia.kschat.dao.chat.api.detail.MarketSummary$$Parcelable(com.norlenia.kschat.dao.chat.api.detail.MarketSummary$$Parcelable.read(parcel, new IdentityCollection()));
        }

        @Override
        public com.norlenia.kschat.dao.chat.api.detail.MarketSummary$$Parcelable[] newArray(int size) {
            return new com.norlenia.kschat.dao.chat.api.detail.MarketSummary$$Parcelable[size];
        }
    };
}
