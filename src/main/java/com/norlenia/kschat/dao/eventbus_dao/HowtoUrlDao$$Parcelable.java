/*
 * Converts a HowtoUrlDao, the image and web URLs of a tapped how-to picture, to and from an
 * Android Parcel. write emits an identity id and then imgUrl and webUrl. read creates a
 * HowtoUrlDao with its no-argument constructor and fills the two fields in the same order. Each
 * Parcelable entry point starts its own IdentityCollection, so ids match only within one parcel.
 */
package com.norlenia.kschat.dao.eventbus_dao;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel layout: id, imgUrl, webUrl. read relies on this order.
 */
public class HowtoUrlDao$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.eventbus_dao.HowtoUrlDao>
{

  /**
   * The wrapped object, which getParcel hands back and writeToParcel writes.
   */
  private com.norlenia.kschat.dao.eventbus_dao.HowtoUrlDao howtoUrlDao$$0;

  public static final android.os.Parcelable.Creator<HowtoUrlDao$$Parcelable> CREATOR = new Creator<HowtoUrlDao$$Parcelable>() {

    @Override
    public HowtoUrlDao$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
      return new HowtoUrlDao$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public HowtoUrlDao$$Parcelable[] newArray(int size) {
      return new HowtoUrlDao$$Parcelable[size];
    }

  }
  ;

  public HowtoUrlDao$$Parcelable(com.norlenia.kschat.dao.eventbus_dao.HowtoUrlDao howtoUrlDao$$2) {
    howtoUrlDao$$0 = howtoUrlDao$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int parcelableFlags) {
    write(howtoUrlDao$$0, parcel, parcelableFlags, new IdentityCollection());
  }

  public static void write(com.norlenia.kschat.dao.eventbus_dao.HowtoUrlDao howtoUrlDao$$1, android.os.Parcel parcel$$0, int parcelableFlags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0 .getKey(howtoUrlDao$$1);
    // An object already in this parcel's table goes out as its id with no URLs after it.
    if (identity$$0 != -1) {
      parcel$$0 .writeInt(identity$$0);
    } else {
      parcel$$0 .writeInt(identityMap$$0 .put(howtoUrlDao$$1));
      // An empty webUrl survives as empty and a null one as null, since writeString and readString
      // keep the two apart.
      parcel$$0 .writeString(howtoUrlDao$$1.imgUrl);
      parcel$$0 .writeString(howtoUrlDao$$1.webUrl);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.eventbus_dao.HowtoUrlDao getParcel() {
    return howtoUrlDao$$0;
  }

  public static com.norlenia.kschat.dao.eventbus_dao.HowtoUrlDao read(android.os.Parcel parcel$$1, IdentityCollection identityMap$$1) {
    com.norlenia.kschat.dao.eventbus_dao.HowtoUrlDao howtoUrlDao$$3;
    int identity$$1 = parcel$$1 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      // A reserved id means this object is still being built, so the read fails rather than
      // returning it.
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.norlenia.kschat.dao.eventbus_dao.HowtoUrlDao) identityMap$$1 .get(identity$$1));
    }
    int reserve$$0 = identityMap$$1 .reserve();
    howtoUrlDao$$3 = new com.norlenia.kschat.dao.eventbus_dao.HowtoUrlDao();
    // The reserved slot is filled before the URLs are read, so it is no longer marked reserved.
    identityMap$$1 .put(reserve$$0, howtoUrlDao$$3);
    howtoUrlDao$$3.imgUrl = (parcel$$1 .readString());
    howtoUrlDao$$3.webUrl = (parcel$$1 .readString());
    // Registering under the parcel's id lets later references to the same tap resolve to this
    // instance.
    identityMap$$1 .put(identity$$1, howtoUrlDao$$3);
    return howtoUrlDao$$3;
  }

}
