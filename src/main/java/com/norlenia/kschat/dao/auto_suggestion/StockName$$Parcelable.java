/*
 * Wraps a StockName so it can cross an Android Parcel, writing an identity number and then its id,
 * name and fullname strings. An IdentityCollection is threaded through write and read. With it,
 * one instance written twice using the same collection is stored once and read back as one object.
 * writeToParcel and CREATOR each start a fresh collection, so each top-level write or read has its
 * own numbering.
 */
package com.norlenia.kschat.dao.auto_suggestion;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel layout: id, then the fields id, name, fullname. read relies on this order.
 */
public class StockName$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.auto_suggestion.StockName>
{

  private com.norlenia.kschat.dao.auto_suggestion.StockName stockName$$0;

  public static final android.os.Parcelable.Creator<StockName$$Parcelable> CREATOR = new Creator<StockName$$Parcelable>() {

    @Override
    public StockName$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
      return new StockName$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public StockName$$Parcelable[] newArray(int size) {
      return new StockName$$Parcelable[size];
    }

  }
  ;

  public StockName$$Parcelable(com.norlenia.kschat.dao.auto_suggestion.StockName stockName$$2) {
    stockName$$0 = stockName$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int parcelableFlags) {
    write(stockName$$0, parcel, parcelableFlags, new IdentityCollection());
  }

  public static void write(com.norlenia.kschat.dao.auto_suggestion.StockName stockName$$1, android.os.Parcel parcel$$0, int parcelableFlags, IdentityCollection identityMap$$0) {
    // If this instance already has a key in the collection, only that key is written. Otherwise
    // put assigns a new key, which is written before the three strings. With one collection,
    // writing the same StockName twice gives the key and three strings, then the key alone.
    int identity$$0 = identityMap$$0 .getKey(stockName$$1);
    if (identity$$0 != -1) {
      parcel$$0 .writeInt(identity$$0);
    } else {
      parcel$$0 .writeInt(identityMap$$0 .put(stockName$$1));
      parcel$$0 .writeString(stockName$$1.id);
      parcel$$0 .writeString(stockName$$1.name);
      parcel$$0 .writeString(stockName$$1.fullname);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.auto_suggestion.StockName getParcel() {
    return stockName$$0;
  }

  public static com.norlenia.kschat.dao.auto_suggestion.StockName read(android.os.Parcel parcel$$1, IdentityCollection identityMap$$1) {
    com.norlenia.kschat.dao.auto_suggestion.StockName stockName$$3;
    int identity$$1 = parcel$$1 .readInt();
    // A key already in the collection means this instance was read earlier in the same pass. In
    // that case the earlier object is returned and nothing more is read, while a key that is still
    // only reserved raises ParcelerRuntimeException.
    if (identityMap$$1 .containsKey(identity$$1)) {
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.norlenia.kschat.dao.auto_suggestion.StockName) identityMap$$1 .get(identity$$1));
    }
    // Takes the next key of the collection and files the still-empty object under it before any
    // field is read.
    int reserve$$0 = identityMap$$1 .reserve();
    stockName$$3 = new com.norlenia.kschat.dao.auto_suggestion.StockName();
    identityMap$$1 .put(reserve$$0, stockName$$3);
    stockName$$3.id = (parcel$$1 .readString());
    stockName$$3.name = (parcel$$1 .readString());
    stockName$$3.fullname = (parcel$$1 .readString());
    // Also files the object under the key read from the parcel, so a later read of that key
    // returns this same instance.
    identityMap$$1 .put(identity$$1, stockName$$3);
    return stockName$$3;
  }

}
