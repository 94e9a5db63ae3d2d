/*
 * Moves an EPSQuaterList through an Android Parcel as two longs and a double, behind an int
 * identity header. writeToParcel and CREATOR each open a fresh IdentityCollection.
 * FundamentalsAdvisor$$Parcelable calls the static write and read directly with its own map, so an
 * EPSQuaterList shared within one advisor is written in full only once. The stream order is year,
 * quater, value, which differs from the field declaration order, and read must keep to it.
 */
package com.norlenia.kschat.dao.chat.api.detail;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class EPSQuaterList$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.detail.EPSQuaterList>
{

  private com.norlenia.kschat.dao.chat.api.detail.EPSQuaterList ePSQuaterList$$0;

  public static final android.os.Parcelable.Creator<EPSQuaterList$$Parcelable> CREATOR = new Creator<EPSQuaterList$$Parcelable>() {

    @Override
    public EPSQuaterList$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
      return new EPSQuaterList$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public EPSQuaterList$$Parcelable[] newArray(int size) {
      return new EPSQuaterList$$Parcelable[size];
    }

  }
  ;

  public EPSQuaterList$$Parcelable(com.norlenia.kschat.dao.chat.api.detail.EPSQuaterList ePSQuaterList$$2) {
    ePSQuaterList$$0 = ePSQuaterList$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int parcelableFlags) {
    write(ePSQuaterList$$0, parcel, parcelableFlags, new IdentityCollection());
  }

  public static void write(com.norlenia.kschat.dao.chat.api.detail.EPSQuaterList ePSQuaterList$$1, android.os.Parcel parcel$$0, int parcelableFlags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0 .getKey(ePSQuaterList$$1);
    // The object was already written earlier in this pass, so only the id goes out; for example,
    // the second of two identical references in a list costs just one int.
    if (identity$$0 != -1) {
      parcel$$0 .writeInt(identity$$0);
    } else {
      parcel$$0 .writeInt(identityMap$$0 .put(ePSQuaterList$$1));
      // year and quater are written as 64-bit longs, so read must use readLong for both; reading
      // an int would misalign the double that follows.
      parcel$$0 .writeLong(ePSQuaterList$$1.year);
      parcel$$0 .writeLong(ePSQuaterList$$1.quater);
      parcel$$0 .writeDouble(ePSQuaterList$$1.value);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.chat.api.detail.EPSQuaterList getParcel() {
    return ePSQuaterList$$0;
  }

  public static com.norlenia.kschat.dao.chat.api.detail.EPSQuaterList read(android.os.Parcel parcel$$1, IdentityCollection identityMap$$1) {
    com.norlenia.kschat.dao.chat.api.detail.EPSQuaterList ePSQuaterList$$3;
    int identity$$1 = parcel$$1 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      // Thrown when this id was reserved but not yet completed, which means a reference back to an
      // object still being read.
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.norlenia.kschat.dao.chat.api.detail.EPSQuaterList) identityMap$$1 .get(identity$$1));
    }
    int reserve$$0 = identityMap$$1 .reserve();
    ePSQuaterList$$3 = new com.norlenia.kschat.dao.chat.api.detail.EPSQuaterList();
    // Reserve and fill first, then publish under the stream id at the end so that repeats resolve
    // to the finished object.
    identityMap$$1 .put(reserve$$0, ePSQuaterList$$3);
    ePSQuaterList$$3.year = (parcel$$1 .readLong());
    ePSQuaterList$$3.quater = (parcel$$1 .readLong());
    ePSQuaterList$$3.value = (parcel$$1 .readDouble());
    identityMap$$1 .put(identity$$1, ePSQuaterList$$3);
    return ePSQuaterList$$3;
  }

}
