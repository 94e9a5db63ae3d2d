/*
 * Converts a StockStateDao to and from an Android Parcel by handing each of its three parts to
 * that part's own Parcelable helper. Writing puts an integer identity ahead of the object's
 * fields, and reading uses the same IdentityCollection to turn a repeated identity back into the
 * one shared instance. The static write and read must handle the parts in the same order (keyword,
 * then date-time, then stock data), because the parcel holds only values in sequence and no field
 * names.
 */
package com.norlenia.kschat.dao.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlenia.kschat.dao.chat.api.StockData$$Parcelable;
import com.norlenia.kschat.dao.chat.store.StoreChatDateTime$$Parcelable;
import com.norlenia.kschat.dao.chat.store.StoreChatKeyword$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class StockStateDao$$Parcelable
    implements Parcelable, ParcelWrapper<StockStateDao>
{

    private StockStateDao stockStateDao$$0;
    /**
     * Android calls this to rebuild the wrapper; each top-level read starts a new
     * IdentityCollection, so identity numbers from one parcel are never matched against another.
     */
    public static final Creator<StockStateDao$$Parcelable> CREATOR = new Creator<StockStateDao$$Parcelable>() {


        public StockStateDao$$Parcelable createFromParcel(Parcel parcel) {
            return new StockStateDao$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public StockStateDao$$Parcelable[] newArray(int size) {
            return new StockStateDao$$Parcelable[size] ;
        }

    } ;

    public StockStateDao$$Parcelable(StockStateDao stockStateDao) {
        stockStateDao$$0 = stockStateDao;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(stockStateDao$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(StockStateDao stockStateDao, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey returns -1 for an object not yet written in this pass; for one already written,
        // only its earlier number is emitted, so an object reachable twice is stored once and read
        // back as the same instance.
        int identity = identityMap .getKey(stockStateDao);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            // put assigns the next identity and records the object before its parts are written,
            // so a part that refers back to this object emits just that number instead of
            // recursing.
            parcel .writeInt(identityMap .put(stockStateDao));
            StoreChatKeyword$$Parcelable.write(stockStateDao.storeChatKeyword, parcel, flags, identityMap);
            StoreChatDateTime$$Parcelable.write(stockStateDao.storeChatDateTime, parcel, flags, identityMap);
            StockData$$Parcelable.write(stockStateDao.stockData, parcel, flags, identityMap);
        }
    }

    public int describeContents() {
        return 0;
    }

    public StockStateDao getParcel() {
        return stockStateDao$$0;
    }

    public static StockStateDao read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        // A known identity is a back-reference; it fails only if that slot is still merely
        // reserved, meaning the object it names was never stored.
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((StockStateDao) identityMap .get(identity));
        } else {
            // Storing the new instance under the reserved key before any part is read lets a
            // nested part that points back at this object get this same instance instead of
            // hitting the reserved check.
            int key = identityMap .reserve();
            StockStateDao stockStateDao = new StockStateDao();
            identityMap .put(key, stockStateDao);
            stockStateDao .storeChatKeyword = StoreChatKeyword$$Parcelable.read(parcel, identityMap);
            stockStateDao .storeChatDateTime = StoreChatDateTime$$Parcelable.read(parcel, identityMap);
            stockStateDao .stockData = StockData$$Parcelable.read(parcel, identityMap);
            // Also filed under the identity read from the parcel, the number that later
            // back-references carry.
            identityMap .put(identity, stockStateDao);
            return stockStateDao;
        }
    }
}
