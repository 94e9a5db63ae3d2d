/*
 * Wraps a StoreHowto for Parcel transport. The record is an identity number, then howtoKeyword,
 * then the list of Value objects. The list is written as a count followed by one Value record per
 * element, or as -1 alone when the list is null. Nested Values are written and read through
 * Value$$Parcelable with the same IdentityCollection. A Value that appears twice, in this list or
 * elsewhere in the pass, is therefore encoded once and referenced by number afterwards.
 */
package com.norlenia.kschat.dao.chat.store;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlenia.kschat.dao.chat.api.howto.Value;
import com.norlenia.kschat.dao.chat.api.howto.Value$$Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class StoreHowto$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.store.StoreHowto>
{

  /**
   * The instance being wrapped, serialized by writeToParcel and returned by getParcel.
   */
  private com.norlenia.kschat.dao.chat.store.StoreHowto storeHowto$$0;

  public final static Creator<StoreHowto$$Parcelable> CREATOR = new Creator<StoreHowto$$Parcelable>() {
    @Override
    public com.norlenia.kschat.dao.chat.store.StoreHowto$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new com.norlenia.kschat.dao.chat.store.StoreHowto$$Parcelable(StoreHowto$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.norlenia.kschat.dao.chat.store.StoreHowto$$Parcelable[] newArray(int size) {
      return new com.norlenia.kschat.dao.chat.store.StoreHowto$$Parcelable[size];
    }
  };

  public StoreHowto$$Parcelable(com.norlenia.kschat.dao.chat.store.StoreHowto storeHowto) {
    storeHowto$$0 = storeHowto;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(storeHowto$$0, parcel, flags, new org.parceler.IdentityCollection());
  }

  public static void write(StoreHowto storeHowto, Parcel parcel, int flags, IdentityCollection identityMap) {
    // -1 marks an instance not yet written in this pass. Any other number is written alone as a
    // back-reference.
    int identity = identityMap.getKey(storeHowto);
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      parcel.writeInt(identityMap.put(storeHowto));
      parcel.writeString(storeHowto.howtoKeyword);
      // -1 stands for a null list, distinct from an empty list. For example, an empty list writes
      // 0 and reads back as an empty ArrayList, while null writes -1 and reads back as null.
      if (storeHowto.howtoValues == null) {
        parcel.writeInt(-1);
      } else {
        parcel.writeInt(storeHowto.howtoValues.size());
        for (Value value : storeHowto.howtoValues) {
          // The same identityMap is passed down, so identity numbers stay unique across this
          // object and its Values.
          Value$$Parcelable.write(value, parcel, flags, identityMap);
        }
      }
    }
  }

  public static StoreHowto read(Parcel parcel, IdentityCollection identityMap) {
    int identity = parcel.readInt();
    // A seen number returns the cached object. A reserved one means this object is still being
    // read, which is reported as a loop.
    if (identityMap.containsKey(identity)) {
      if (identityMap.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (StoreHowto) identityMap.get(identity);
    }
    // reserve a slot first so that cyclic references can be detected
    int reserved = identityMap.reserve();
    StoreHowto storeHowto = new StoreHowto();
    // The unfinished object is registered under a reserved slot before the nested Value reads run.
    identityMap.put(reserved, storeHowto);
    storeHowto.howtoKeyword = parcel.readString();
    ArrayList<Value> values;
    int size = parcel.readInt();
    // Any negative count is read as a null list. Otherwise the count sizes the ArrayList, for
    // example a count of 2 reads exactly two Value records.
    if (size < 0) {
      values = null;
    } else {
      values = new ArrayList<>(size);
      for (int index = 0; index < size; index++) {
        values.add(Value$$Parcelable.read(parcel, identityMap));
      }
    }
    // The list comes back as an ArrayList whatever List type was written.
    storeHowto.howtoValues = values;
    // The object is registered under the parcel's identity number so later references to it
    // resolve to this object.
    identityMap.put(identity, storeHowto);
    return storeHowto;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.chat.store.StoreHowto getParcel() {
    return storeHowto$$0;
  }

}
