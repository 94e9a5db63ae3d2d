/*
 * Moves a MACD12269 through an Android Parcel as two doubles, mACD then signal, after an int
 * identity. writeToParcel and CREATOR each begin with a fresh IdentityCollection and call the
 * static write and read. Other wrappers can call those with a shared map, so repeats are sent as
 * the id alone. Read must take the doubles in the same order that write puts them.
 */
package com.norlenia.kschat.dao.chat.api.detail;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MACD12269$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.detail.MACD12269>
{

  private com.norlenia.kschat.dao.chat.api.detail.MACD12269 mACD12269$$0;

  public static final android.os.Parcelable.Creator<MACD12269$$Parcelable> CREATOR = new Creator<MACD12269$$Parcelable>() {

    @Override
    public MACD12269$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
      return new MACD12269$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public MACD12269$$Parcelable[] newArray(int size) {
      return new MACD12269$$Parcelable[size];
    }

  }
  ;

  public MACD12269$$Parcelable(com.norlenia.kschat.dao.chat.api.detail.MACD12269 mACD12269$$2) {
    mACD12269$$0 = mACD12269$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int parcelableFlags) {
    write(mACD12269$$0, parcel, parcelableFlags, new IdentityCollection());
  }

  public static void write(com.norlenia.kschat.dao.chat.api.detail.MACD12269 mACD12269$$1, android.os.Parcel parcel$$0, int parcelableFlags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0 .getKey(mACD12269$$1);
    // -1 from getKey means this object has not yet been written in this pass.
    if (identity$$0 != -1) {
      parcel$$0 .writeInt(identity$$0);
    } else {
      // put assigns the id that read will see first; the two doubles follow, eight bytes each.
      parcel$$0 .writeInt(identityMap$$0 .put(mACD12269$$1));
      parcel$$0 .writeDouble(mACD12269$$1.mACD);
      parcel$$0 .writeDouble(mACD12269$$1.signal);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.chat.api.detail.MACD12269 getParcel() {
    return mACD12269$$0;
  }

  public static com.norlenia.kschat.dao.chat.api.detail.MACD12269 read(android.os.Parcel parcel$$1, IdentityCollection identityMap$$1) {
    com.norlenia.kschat.dao.chat.api.detail.MACD12269 mACD12269$$3;
    int identity$$1 = parcel$$1 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      if (identityMap$$1 .isReserved(identity$$1)) {
        // Reaching a reserved id means a reference back to an instance whose read has not
        // finished.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.norlenia.kschat.dao.chat.api.detail.MACD12269) identityMap$$1 .get(identity$$1));
    }
    int reserve$$0 = identityMap$$1 .reserve();
    mACD12269$$3 = new com.norlenia.kschat.dao.chat.api.detail.MACD12269();
    // Registered under the reserved slot before the fields are read, then again under the stream
    // id at the end, so later repeats resolve to this object.
    identityMap$$1 .put(reserve$$0, mACD12269$$3);
    mACD12269$$3.mACD = (parcel$$1 .readDouble());
    mACD12269$$3.signal = (parcel$$1 .readDouble());
    identityMap$$1 .put(identity$$1, mACD12269$$3);
    return mACD12269$$3;
  }

}
