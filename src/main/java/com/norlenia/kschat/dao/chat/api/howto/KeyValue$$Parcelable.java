/*
 * Converts a KeyValue, a how-to keyword with its pictures, to and from an Android Parcel. write
 * emits the key and then the Value list, handing each picture to Value$$Parcelable with the same
 * IdentityCollection, and read rebuilds them in the same order. Within one parcel a KeyValue or
 * Value met twice is written once and then only by its id. read returns the instance built the
 * first time.
 */
package com.norlenia.kschat.dao.chat.api.howto;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel layout: id, key, then the value list (-1 for null, else its size and each Value).
 */
public class KeyValue$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.howto.KeyValue>
{

  private com.norlenia.kschat.dao.chat.api.howto.KeyValue keyValue$$0;

  public static final android.os.Parcelable.Creator<KeyValue$$Parcelable> CREATOR = new Creator<KeyValue$$Parcelable>() {

    @Override
    public KeyValue$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
      return new KeyValue$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public KeyValue$$Parcelable[] newArray(int size) {
      return new KeyValue$$Parcelable[size];
    }

  }
  ;

  /**
   * Wraps an existing KeyValue for writing, and CREATOR uses it to wrap the one it has just read.
   */
  public KeyValue$$Parcelable(com.norlenia.kschat.dao.chat.api.howto.KeyValue keyValue$$2) {
    keyValue$$0 = keyValue$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int parcelableFlags) {
    write(keyValue$$0, parcel, parcelableFlags, new IdentityCollection());
  }

  public static void write(com.norlenia.kschat.dao.chat.api.howto.KeyValue keyValue$$1, android.os.Parcel parcel$$0, int parcelableFlags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0 .getKey(keyValue$$1);
    // A KeyValue already in the table is written as its id alone, so neither its key nor its list
    // is repeated.
    if (identity$$0 != -1) {
      parcel$$0 .writeInt(identity$$0);
    } else {
      parcel$$0 .writeInt(identityMap$$0 .put(keyValue$$1));
      parcel$$0 .writeString(keyValue$$1.key);
      // -1 stands for a null list, while an empty list writes 0 and nothing after it.
      if (keyValue$$1.value == null) {
        parcel$$0 .writeInt(-1);
      } else {
        parcel$$0 .writeInt(keyValue$$1.value.size());
        // Each picture's record follows the count directly, so a list of 2 writes 2 and then two
        // Value records.
        for (com.norlenia.kschat.dao.chat.api.howto.Value object$$0 : keyValue$$1.value) {
          Value$$Parcelable.write(object$$0, parcel$$0, parcelableFlags, identityMap$$0);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.chat.api.howto.KeyValue getParcel() {
    return keyValue$$0;
  }

  public static com.norlenia.kschat.dao.chat.api.howto.KeyValue read(android.os.Parcel parcel$$1, IdentityCollection identityMap$$1) {
    com.norlenia.kschat.dao.chat.api.howto.KeyValue keyValue$$3;
    int identity$$1 = parcel$$1 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      // A reserved id points at a KeyValue still being filled, so the read stops with an
      // exception.
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.norlenia.kschat.dao.chat.api.howto.KeyValue) identityMap$$1 .get(identity$$1));
    }
    int reserve$$0 = identityMap$$1 .reserve();
    keyValue$$3 = new com.norlenia.kschat.dao.chat.api.howto.KeyValue();
    // The reserved slot is filled before the key and list are read, so a nested lookup does not
    // find it marked reserved.
    identityMap$$1 .put(reserve$$0, keyValue$$3);
    keyValue$$3.key = (parcel$$1 .readString());
    List<com.norlenia.kschat.dao.chat.api.howto.Value> list$$0;
    int count$$0 = parcel$$1 .readInt();
    // A negative count sets value to null, replacing the empty list that KeyValue's constructor
    // made.
    if (count$$0 < 0) {
      list$$0 = null;
    } else {
      list$$0 = new ArrayList<com.norlenia.kschat.dao.chat.api.howto.Value>(count$$0);
      for (int i$$0 = 0; i$$0 < count$$0; i$$0++) {
        list$$0 .add(Value$$Parcelable.read(parcel$$1, identityMap$$1));
      }
    }
    keyValue$$3.value = (list$$0);
    // Registering under the parcel's id lets a later bare-id reference to this keyword return this
    // same instance.
    identityMap$$1 .put(identity$$1, keyValue$$3);
    return keyValue$$3;
  }

}
