/*
 * Converts one EPSYearList, a yearly EPS value, to and from an Android Parcel. write emits an
 * identity id, then the long year, then the double value, and read consumes the same three items
 * in the same order into a new EPSYearList. The IdentityCollection passed in lets a value shared
 * within one parcel be written once and come back as a single instance.
 */
package com.norlenia.kschat.dao.chat.api.detail;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel layout: id, year, value. read relies on this order.
 */
public class EPSYearList$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.detail.EPSYearList>
{

  private com.norlenia.kschat.dao.chat.api.detail.EPSYearList ePSYearList$$0;

  public static final android.os.Parcelable.Creator<EPSYearList$$Parcelable> CREATOR = new Creator<EPSYearList$$Parcelable>() {

    @Override
    public EPSYearList$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
      // Each read through CREATOR gets its own table, so ids from other parcels do not match.
      return new EPSYearList$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public EPSYearList$$Parcelable[] newArray(int size) {
      return new EPSYearList$$Parcelable[size];
    }

  }
  ;

  public EPSYearList$$Parcelable(com.norlenia.kschat.dao.chat.api.detail.EPSYearList ePSYearList$$2) {
    ePSYearList$$0 = ePSYearList$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int parcelableFlags) {
    write(ePSYearList$$0, parcel, parcelableFlags, new IdentityCollection());
  }

  /**
   * Called directly by FundamentalsAdvisor's wrapper with its identity table.
   */
  public static void write(com.norlenia.kschat.dao.chat.api.detail.EPSYearList ePSYearList$$1, android.os.Parcel parcel$$0, int parcelableFlags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0 .getKey(ePSYearList$$1);
    // A known object is written as its id only, with no year or value after it.
    if (identity$$0 != -1) {
      parcel$$0 .writeInt(identity$$0);
    } else {
      parcel$$0 .writeInt(identityMap$$0 .put(ePSYearList$$1));
      // year goes out with writeLong and must come back with readLong. Reading it at another width
      // would shift every later read in the parcel.
      parcel$$0 .writeLong(ePSYearList$$1.year);
      parcel$$0 .writeDouble(ePSYearList$$1.value);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.chat.api.detail.EPSYearList getParcel() {
    return ePSYearList$$0;
  }

  public static com.norlenia.kschat.dao.chat.api.detail.EPSYearList read(android.os.Parcel parcel$$1, IdentityCollection identityMap$$1) {
    com.norlenia.kschat.dao.chat.api.detail.EPSYearList ePSYearList$$3;
    int identity$$1 = parcel$$1 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.norlenia.kschat.dao.chat.api.detail.EPSYearList) identityMap$$1 .get(identity$$1));
    }
    int reserve$$0 = identityMap$$1 .reserve();
    ePSYearList$$3 = new com.norlenia.kschat.dao.chat.api.detail.EPSYearList();
    // The new instance takes its reserved slot before its fields are read, so that slot is filled
    // rather than left marked reserved.
    identityMap$$1 .put(reserve$$0, ePSYearList$$3);
    ePSYearList$$3.year = (parcel$$1 .readLong());
    // The double's bits pass through unchanged, so a value of 1.5 written by writeDouble reads
    // back as exactly 1.5.
    ePSYearList$$3.value = (parcel$$1 .readDouble());
    identityMap$$1 .put(identity$$1, ePSYearList$$3);
    return ePSYearList$$3;
  }

}
