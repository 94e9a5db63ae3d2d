/*
 * Wraps a StoreChatDateTime so Android can carry it in a Parcel. The record is an identity number
 * followed by replyDateTime and then requestDateTime, and read takes them back in that same order.
 * The static write and read methods share an IdentityCollection across one pass. An instance
 * already handled in that pass is written again as its number alone, and read returns the instance
 * it already built for that number. writeToParcel and CREATOR each start with a fresh
 * IdentityCollection, so identity numbers have meaning only within one parcel pass.
 */
package com.norlenia.kschat.dao.chat.store;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class StoreChatDateTime$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.store.StoreChatDateTime>
{

  /**
   * The wrapped instance: writeToParcel serializes it and getParcel returns it unchanged.
   */
  private com.norlenia.kschat.dao.chat.store.StoreChatDateTime storeChatDateTime$$0;

  public final static Creator<StoreChatDateTime$$Parcelable> CREATOR = new Creator<StoreChatDateTime$$Parcelable>() {
    @Override
    public com.norlenia.kschat.dao.chat.store.StoreChatDateTime$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new com.norlenia.kschat.dao.chat.store.StoreChatDateTime$$Parcelable(StoreChatDateTime$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.norlenia.kschat.dao.chat.store.StoreChatDateTime$$Parcelable[] newArray(int size) {
      return new com.norlenia.kschat.dao.chat.store.StoreChatDateTime$$Parcelable[size];
    }
  };

  public StoreChatDateTime$$Parcelable(com.norlenia.kschat.dao.chat.store.StoreChatDateTime storeChatDateTime) {
    storeChatDateTime$$0 = storeChatDateTime;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(storeChatDateTime$$0, parcel, flags, new org.parceler.IdentityCollection());
  }

  public static void write(StoreChatDateTime storeChatDateTime, Parcel parcel, int flags, IdentityCollection identityMap) {
    // A result other than -1 means this exact instance was already written in this pass, so only
    // its number goes out and no fields follow.
    int identity = identityMap.getKey(storeChatDateTime);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // put assigns the next identity number, which is written ahead of the fields so read can key
      // on it; the two strings must keep this order to match read.
      parcel.writeInt(identityMap.put(storeChatDateTime));
      parcel.writeString(storeChatDateTime.replyDateTime);
      parcel.writeString(storeChatDateTime.requestDateTime);
    }
  }

  public static StoreChatDateTime read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A number already in the map means the object was seen earlier in this pass. A reserved
    // number means that object is still being built, which is a reference loop that read cannot
    // resolve.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (StoreChatDateTime) identityMap.get(identity);
    }
    // reserve a slot first so that cyclic references can be detected
    int reserved = identityMap.reserve();
    StoreChatDateTime storeChatDateTime = new StoreChatDateTime();
    // The new object is registered under the reserved slot before its fields are read, so a nested
    // lookup of this number during reading would hit the reserved check.
    identityMap.put(reserved, storeChatDateTime);
    storeChatDateTime.replyDateTime = parcel.readString();
    storeChatDateTime.requestDateTime = parcel.readString();
    // The object is registered under the number read from the parcel, so later records carrying
    // that number resolve to this same object.
    identityMap.put(identity, storeChatDateTime);
    return storeChatDateTime;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.chat.store.StoreChatDateTime getParcel() {
    return storeChatDateTime$$0;
  }

}
