/*
 * Converts a HowtoData reply, the envelope plus its how-to keyword list, to and from an Android
 * Parcel. write emits the envelope's fields and then the list, passing each KeyValue to
 * KeyValue$$Parcelable, and read takes the same items back in the same order. One
 * IdentityCollection per parcel operation is shared down through KeyValue and Value. An object
 * that appears more than once is written in full only the first time and read back as one
 * instance.
 */
package com.norlenia.kschat.dao.chat.api.howto;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel layout: id, errCode, success, message, loginStatus, then the data list (-1 for null,
 * else its size and each KeyValue).
 */
public class HowtoData$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.howto.HowtoData>
{

  private com.norlenia.kschat.dao.chat.api.howto.HowtoData howtoData$$0;

  public static final android.os.Parcelable.Creator<HowtoData$$Parcelable> CREATOR = new Creator<HowtoData$$Parcelable>() {

    @Override
    public HowtoData$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
      return new HowtoData$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public HowtoData$$Parcelable[] newArray(int size) {
      return new HowtoData$$Parcelable[size];
    }

  }
  ;

  public HowtoData$$Parcelable(com.norlenia.kschat.dao.chat.api.howto.HowtoData howtoData$$2) {
    howtoData$$0 = howtoData$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int parcelableFlags) {
    // A fresh table for each call keeps ids local to this parcel.
    write(howtoData$$0, parcel, parcelableFlags, new IdentityCollection());
  }

  public static void write(com.norlenia.kschat.dao.chat.api.howto.HowtoData howtoData$$1, android.os.Parcel parcel$$0, int parcelableFlags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0 .getKey(howtoData$$1);
    if (identity$$0 != -1) {
      parcel$$0 .writeInt(identity$$0);
    } else {
      // The id from put is written ahead of the fields so read can register the object under it.
      parcel$$0 .writeInt(identityMap$$0 .put(howtoData$$1));
      parcel$$0 .writeInt(howtoData$$1.errCode);
      // true is written as 1 and false as 0, and read treats only 1 as true.
      parcel$$0 .writeInt(howtoData$$1.success ? 1 : 0);
      parcel$$0 .writeString(howtoData$$1.message);
      parcel$$0 .writeString(howtoData$$1.loginStatus);
      // null writes -1 so read can tell it from an empty list, which writes 0. A list of two
      // keywords writes 2 and then both KeyValue records.
      if (howtoData$$1.data == null) {
        parcel$$0 .writeInt(-1);
      } else {
        parcel$$0 .writeInt(howtoData$$1.data.size());
        for (com.norlenia.kschat.dao.chat.api.howto.KeyValue object$$0 : howtoData$$1.data) {
          KeyValue$$Parcelable.write(object$$0, parcel$$0, parcelableFlags, identityMap$$0);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.chat.api.howto.HowtoData getParcel() {
    return howtoData$$0;
  }

  public static com.norlenia.kschat.dao.chat.api.howto.HowtoData read(android.os.Parcel parcel$$1, IdentityCollection identityMap$$1) {
    com.norlenia.kschat.dao.chat.api.howto.HowtoData howtoData$$3;
    int identity$$1 = parcel$$1 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      if (identityMap$$1 .isReserved(identity$$1)) {
        // A reserved slot means this reply is still mid-construction, so the read fails instead of
        // returning a half-filled object.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.norlenia.kschat.dao.chat.api.howto.HowtoData) identityMap$$1 .get(identity$$1));
    }
    int reserve$$0 = identityMap$$1 .reserve();
    howtoData$$3 = new com.norlenia.kschat.dao.chat.api.howto.HowtoData();
    identityMap$$1 .put(reserve$$0, howtoData$$3);
    howtoData$$3.errCode = (parcel$$1 .readInt());
    howtoData$$3.success = (parcel$$1 .readInt() == 1);
    howtoData$$3.message = (parcel$$1 .readString());
    howtoData$$3.loginStatus = (parcel$$1 .readString());
    List<com.norlenia.kschat.dao.chat.api.howto.KeyValue> list$$0;
    int count$$0 = parcel$$1 .readInt();
    // Any negative count, not just -1, restores null, and since HowtoData's list has no
    // initializer, null stays null.
    if (count$$0 < 0) {
      list$$0 = null;
    } else {
      // The list is presized to the count, for example 2 for two keywords, and then each KeyValue
      // is read from the parcel in turn.
      list$$0 = new ArrayList<com.norlenia.kschat.dao.chat.api.howto.KeyValue>(count$$0);
      for (int i$$0 = 0; i$$0 < count$$0; i$$0++) {
        list$$0 .add(KeyValue$$Parcelable.read(parcel$$1, identityMap$$1));
      }
    }
    howtoData$$3.data = (list$$0);
    // Registering under the parcel's id makes later bare-id references to this reply resolve to
    // it.
    identityMap$$1 .put(identity$$1, howtoData$$3);
    return howtoData$$3;
  }

}
