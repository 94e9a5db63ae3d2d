/*
 * Wraps a StoreChatKeyword for Parcel transport. write emits an identity number and then five
 * strings: symbol, stockFullname, keywordInSymbol, tempKeyword and keyword. read consumes them in
 * exactly that order, so adding or reordering a field means changing both methods together. Both
 * methods take a shared IdentityCollection. A repeated instance is written as its number only, and
 * on reading it resolves to the object already built. CREATOR and writeToParcel each start a fresh
 * collection per pass.
 */
package com.norlenia.kschat.dao.chat.store;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class StoreChatKeyword$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.store.StoreChatKeyword>
{

  /**
   * The instance supplied at construction, serialized by writeToParcel and handed back by
   * getParcel.
   */
  private com.norlenia.kschat.dao.chat.store.StoreChatKeyword storeChatKeyword$$0;

  public final static Creator<StoreChatKeyword$$Parcelable> CREATOR = new Creator<StoreChatKeyword$$Parcelable>() {
    @Override
    public com.norlenia.kschat.dao.chat.store.StoreChatKeyword$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new com.norlenia.kschat.dao.chat.store.StoreChatKeyword$$Parcelable(StoreChatKeyword$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.norlenia.kschat.dao.chat.store.StoreChatKeyword$$Parcelable[] newArray(int size) {
      return new com.norlenia.kschat.dao.chat.store.StoreChatKeyword$$Parcelable[size];
    }
  };

  public StoreChatKeyword$$Parcelable(com.norlenia.kschat.dao.chat.store.StoreChatKeyword storeChatKeyword) {
    storeChatKeyword$$0 = storeChatKeyword;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(storeChatKeyword$$0, parcel, flags, new org.parceler.IdentityCollection());
  }

  public static void write(StoreChatKeyword storeChatKeyword, Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 means this instance is new to the current pass. Any other value is its earlier number,
    // written alone as a back-reference.
    int identity = identityMap.getKey(storeChatKeyword);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // Each new instance gets its number first, followed by its fields. A null string is passed
      // straight to writeString and read back through readString.
      parcel.writeInt(identityMap.put(storeChatKeyword));
      parcel.writeString(storeChatKeyword.symbol);
      parcel.writeString(storeChatKeyword.stockFullname);
      parcel.writeString(storeChatKeyword.keywordInSymbol);
      parcel.writeString(storeChatKeyword.tempKeyword);
      parcel.writeString(storeChatKeyword.keyword);
    }
  }

  public static StoreChatKeyword read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A known number returns the cached object. If that number is only reserved, the object is
    // still mid-read, so the loop is reported as an exception.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (StoreChatKeyword) identityMap.get(identity);
    }
    // reserve a slot first so that cyclic references can be detected
    int reserved = identityMap.reserve();
    StoreChatKeyword storeChatKeyword = new StoreChatKeyword();
    // The reserved slot holds the unfinished object while its fields are read.
    identityMap.put(reserved, storeChatKeyword);
    storeChatKeyword.symbol = parcel.readString();
    storeChatKeyword.stockFullname = parcel.readString();
    storeChatKeyword.keywordInSymbol = parcel.readString();
    storeChatKeyword.tempKeyword = parcel.readString();
    storeChatKeyword.keyword = parcel.readString();
    // The object is stored under the parcel's own identity number, so a later record that repeats
    // this number returns this object instead of a copy.
    identityMap.put(identity, storeChatKeyword);
    return storeChatKeyword;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.chat.store.StoreChatKeyword getParcel() {
    return storeChatKeyword$$0;
  }

}
