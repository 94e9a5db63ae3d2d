/*
 * Converts one how-to picture, a Value, to and from an Android Parcel. write emits an identity id
 * and then img and url, and read consumes them in that order into a new Value. The
 * IdentityCollection is shared with the calling wrapper, so a Value that appears twice in one
 * parcel is written once and read back as one instance.
 */
package com.norlenia.kschat.dao.chat.api.howto;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel layout: id, img, url. read relies on this order.
 */
public class Value$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.howto.Value>
{

  private com.norlenia.kschat.dao.chat.api.howto.Value value$$0;

  public static final android.os.Parcelable.Creator<Value$$Parcelable> CREATOR = new Creator<Value$$Parcelable>() {

    @Override
    public Value$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
      return new Value$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public Value$$Parcelable[] newArray(int size) {
      return new Value$$Parcelable[size];
    }

  }
  ;

  public Value$$Parcelable(com.norlenia.kschat.dao.chat.api.howto.Value value$$2) {
    value$$0 = value$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int parcelableFlags) {
    // Starts its own identity table, as when a single Value is parceled on its own.
    write(value$$0, parcel, parcelableFlags, new IdentityCollection());
  }

  /**
   * Called directly by the StoreHowto and KeyValue wrappers with their identity table.
   */
  public static void write(com.norlenia.kschat.dao.chat.api.howto.Value value$$1, android.os.Parcel parcel$$0, int parcelableFlags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0 .getKey(value$$1);
    // A Value already written in this parcel is sent as its id alone.
    if (identity$$0 != -1) {
      parcel$$0 .writeInt(identity$$0);
    } else {
      parcel$$0 .writeInt(identityMap$$0 .put(value$$1));
      // writeString keeps null and empty apart, so a null url reads back as null and an empty url
      // as an empty string.
      parcel$$0 .writeString(value$$1.img);
      parcel$$0 .writeString(value$$1.url);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.chat.api.howto.Value getParcel() {
    return value$$0;
  }

  public static com.norlenia.kschat.dao.chat.api.howto.Value read(android.os.Parcel parcel$$1, IdentityCollection identityMap$$1) {
    com.norlenia.kschat.dao.chat.api.howto.Value value$$3;
    int identity$$1 = parcel$$1 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      // A reserved id belongs to a Value whose fields are not read yet, so it is refused.
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.norlenia.kschat.dao.chat.api.howto.Value) identityMap$$1 .get(identity$$1));
    }
    int reserve$$0 = identityMap$$1 .reserve();
    value$$3 = new com.norlenia.kschat.dao.chat.api.howto.Value();
    // The slot is filled with the new Value before img and url are read.
    identityMap$$1 .put(reserve$$0, value$$3);
    value$$3.img = (parcel$$1 .readString());
    value$$3.url = (parcel$$1 .readString());
    // Stored under the parcel's id so that a later bare-id reference to this picture returns this
    // instance.
    identityMap$$1 .put(identity$$1, value$$3);
    return value$$3;
  }

}
