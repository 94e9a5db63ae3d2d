/*
 * Wraps a TimeUsage so it can travel in an Android Parcel, writing and reading its two fields with
 * Parceler's identity tracking. writeToParcel and CREATOR each start a fresh IdentityCollection
 * and then hand off to the static write and read, which other wrappers can also call with a shared
 * map. Each instance is framed by an int identity. The first occurrence is followed by its fields,
 * and a repeat carries the identity alone. Read must consume the fields in exactly the order write
 * emits them: totalMilliseconds, then text.
 */
package com.norlenia.kschat.dao.chat.api;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class TimeUsage$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.TimeUsage>
{

  private com.norlenia.kschat.dao.chat.api.TimeUsage timeUsage$$0;

  public static final android.os.Parcelable.Creator<TimeUsage$$Parcelable> CREATOR = new Creator<TimeUsage$$Parcelable>() {

    @Override
    public TimeUsage$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
      return new TimeUsage$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public TimeUsage$$Parcelable[] newArray(int size) {
      return new TimeUsage$$Parcelable[size];
    }

  }
  ;

  public TimeUsage$$Parcelable(com.norlenia.kschat.dao.chat.api.TimeUsage timeUsage$$2) {
    timeUsage$$0 = timeUsage$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int parcelableFlags) {
    write(timeUsage$$0, parcel, parcelableFlags, new IdentityCollection());
  }

  public static void write(com.norlenia.kschat.dao.chat.api.TimeUsage timeUsage$$1, android.os.Parcel parcel$$0, int parcelableFlags, IdentityCollection identityMap$$0) {
    // getKey answers -1 when this object has not been written yet in the current pass; any other
    // value means only the id needs to go out.
    int identity$$0 = identityMap$$0 .getKey(timeUsage$$1);
    if (identity$$0 != -1) {
      parcel$$0 .writeInt(identity$$0);
    } else {
      parcel$$0 .writeInt(identityMap$$0 .put(timeUsage$$1));
      // The order here must match read: the double first, then the string.
      parcel$$0 .writeDouble(timeUsage$$1.totalMilliseconds);
      parcel$$0 .writeString(timeUsage$$1.text);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.chat.api.TimeUsage getParcel() {
    return timeUsage$$0;
  }

  public static com.norlenia.kschat.dao.chat.api.TimeUsage read(android.os.Parcel parcel$$1, IdentityCollection identityMap$$1) {
    com.norlenia.kschat.dao.chat.api.TimeUsage timeUsage$$3;
    int identity$$1 = parcel$$1 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.norlenia.kschat.dao.chat.api.TimeUsage) identityMap$$1 .get(identity$$1));
    }
    // The slot is reserved and filled before any field is read, so a nested reference to an
    // instance still being built is caught as a loop instead of being returned half-filled.
    int reserve$$0 = identityMap$$1 .reserve();
    timeUsage$$3 = new com.norlenia.kschat.dao.chat.api.TimeUsage();
    identityMap$$1 .put(reserve$$0, timeUsage$$3);
    timeUsage$$3.totalMilliseconds = (parcel$$1 .readDouble());
    timeUsage$$3.text = (parcel$$1 .readString());
    // Registering under the id taken from the parcel lets later occurrences of the same id in this
    // read return this same instance.
    identityMap$$1 .put(identity$$1, timeUsage$$3);
    return timeUsage$$3;
  }

}
