/*
 * Converts a StockData server reply to and from an Android Parcel. write puts the envelope's
 * scalar fields first and then hands data and timeUsage to their own wrappers. read takes them
 * back in the same order into a new StockData. One IdentityCollection per parcel operation lets a
 * repeated object be written once and read back as one instance.
 */
package com.norlenia.kschat.dao.chat.api;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel layout: id, errCode, success, message, loginStatus, data, timeUsage. read relies on this
 * order.
 */
public class StockData$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.StockData>
{

  private com.norlenia.kschat.dao.chat.api.StockData stockData$$0;

  public static final android.os.Parcelable.Creator<StockData$$Parcelable> CREATOR = new Creator<StockData$$Parcelable>() {

    @Override
    public StockData$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
      return new StockData$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public StockData$$Parcelable[] newArray(int size) {
      return new StockData$$Parcelable[size];
    }

  }
  ;

  public StockData$$Parcelable(com.norlenia.kschat.dao.chat.api.StockData stockData$$2) {
    stockData$$0 = stockData$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int parcelableFlags) {
    // Each call starts its own identity table, so ids mean something only within this parcel.
    write(stockData$$0, parcel, parcelableFlags, new IdentityCollection());
  }

  /**
   * Data and TimeUsage go through their own wrappers with the same identity table.
   */
  public static void write(com.norlenia.kschat.dao.chat.api.StockData stockData$$1, android.os.Parcel parcel$$0, int parcelableFlags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0 .getKey(stockData$$1);
    // An id already in the table means this reply was written earlier in the same parcel, so only
    // the id is written and read will return that earlier instance.
    if (identity$$0 != -1) {
      parcel$$0 .writeInt(identity$$0);
    } else {
      parcel$$0 .writeInt(identityMap$$0 .put(stockData$$1));
      parcel$$0 .writeInt(stockData$$1.errCode);
      // success travels as an int, with true written as 1 and false as 0.
      parcel$$0 .writeInt(stockData$$1.success ? 1 : 0);
      parcel$$0 .writeString(stockData$$1.message);
      parcel$$0 .writeString(stockData$$1.loginStatus);
      Data$$Parcelable.write(stockData$$1.data, parcel$$0, parcelableFlags, identityMap$$0);
      TimeUsage$$Parcelable.write(stockData$$1.timeUsage, parcel$$0, parcelableFlags, identityMap$$0);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.chat.api.StockData getParcel() {
    return stockData$$0;
  }

  public static com.norlenia.kschat.dao.chat.api.StockData read(android.os.Parcel parcel$$1, IdentityCollection identityMap$$1) {
    com.norlenia.kschat.dao.chat.api.StockData stockData$$3;
    int identity$$1 = parcel$$1 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      // A reserved slot holds an instance whose fields are still being read, so the read stops
      // with an exception instead of returning it.
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.norlenia.kschat.dao.chat.api.StockData) identityMap$$1 .get(identity$$1));
    }
    int reserve$$0 = identityMap$$1 .reserve();
    stockData$$3 = new com.norlenia.kschat.dao.chat.api.StockData();
    identityMap$$1 .put(reserve$$0, stockData$$3);
    stockData$$3.errCode = (parcel$$1 .readInt());
    // Only exactly 1 reads back as true, and any other int gives false.
    stockData$$3.success = (parcel$$1 .readInt() == 1);
    stockData$$3.message = (parcel$$1 .readString());
    stockData$$3.loginStatus = (parcel$$1 .readString());
    // The nested wrappers share this table, so a Data or TimeUsage written as a bare id comes back
    // as the instance read earlier.
    stockData$$3.data = (Data$$Parcelable.read(parcel$$1, identityMap$$1));
    stockData$$3.timeUsage = (TimeUsage$$Parcelable.read(parcel$$1, identityMap$$1));
    // The finished reply is stored under the id from the parcel, which later bare-id references
    // look up.
    identityMap$$1 .put(identity$$1, stockData$$3);
    return stockData$$3;
  }

}
