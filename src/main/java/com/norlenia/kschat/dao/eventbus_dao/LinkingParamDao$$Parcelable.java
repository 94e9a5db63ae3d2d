/*
 * Converts a LinkingParamDao to and from an Android Parcel so it can travel inside an Intent or
 * Bundle. The CREATOR and writeToParcel pass the static read and write a fresh IdentityCollection,
 * which gives each object an integer id within one parcel. A second reference to an instance
 * already written becomes just its id and is read back as the same object. read mirrors write
 * field for field, so the two must change together.
 */
package com.norlenia.kschat.dao.eventbus_dao;

import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel layout: id, the action type's name (null for none), then the params map (-1 for null,
 * else its size and each key and value).
 */
public class LinkingParamDao$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao>
{

  private com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao linkingParamDao$$0;

  public static final android.os.Parcelable.Creator<LinkingParamDao$$Parcelable> CREATOR = new Creator<LinkingParamDao$$Parcelable>() {

    @Override
    public LinkingParamDao$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
      // A new identity map per top-level read, so ids only resolve against objects from this same
      // parcel.
      return new LinkingParamDao$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public LinkingParamDao$$Parcelable[] newArray(int size) {
      return new LinkingParamDao$$Parcelable[size];
    }

  }
  ;

  public LinkingParamDao$$Parcelable(com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao linkingParamDao$$2) {
    linkingParamDao$$0 = linkingParamDao$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int parcelableFlags) {
    write(linkingParamDao$$0, parcel, parcelableFlags, new IdentityCollection());
  }

  public static void write(com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao linkingParamDao$$1, android.os.Parcel parcel$$0, int parcelableFlags, IdentityCollection identityMap$$0) {
    // getKey gives -1 for an instance not yet written into this parcel; any other value means only
    // the earlier id is written and the fields are skipped.
    int identity$$0 = identityMap$$0 .getKey(linkingParamDao$$1);
    if (identity$$0 != -1) {
      parcel$$0 .writeInt(identity$$0);
    } else {
      // put assigns the next id and records the instance before its fields are written.
      parcel$$0 .writeInt(identityMap$$0 .put(linkingParamDao$$1));
      com.norlenia.kschat.utils.OnCallToActonListener.ActionType actionType$$0 = linkingParamDao$$1.actionType;
      // The enum travels as its constant name, which read maps back with Enum.valueOf, so the name
      // must match an ActionType constant when the parcel is read.
      parcel$$0 .writeString(((actionType$$0 == null)?null:actionType$$0 .name()));
      if (linkingParamDao$$1.params == null) {
        parcel$$0 .writeInt(-1);
      } else {
        // Size first, then key and value pairs; for example {"stockName": "PTT"} writes 1,
        // "stockName", "PTT". Entry order does not matter, because read puts the pairs into a
        // HashMap.
        parcel$$0 .writeInt(linkingParamDao$$1.params.size());
        for (Map.Entry<String, String> entry$$0 : linkingParamDao$$1.params.entrySet()) {
          parcel$$0 .writeString(entry$$0 .getKey());
          parcel$$0 .writeString(entry$$0 .getValue());
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao getParcel() {
    return linkingParamDao$$0;
  }

  public static com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao read(android.os.Parcel parcel$$1, IdentityCollection identityMap$$1) {
    com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao linkingParamDao$$3;
    int identity$$1 = parcel$$1 .readInt();
    // A known id means the instance was already read; a reserved id belongs to an object still
    // being built, and returning it would hand back a half-filled instance, hence the exception.
    if (identityMap$$1 .containsKey(identity$$1)) {
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao) identityMap$$1 .get(identity$$1));
    }
    // The empty object replaces the reservation before its fields are read, so its id already
    // resolves to it while they are read.
    int reserve$$0 = identityMap$$1 .reserve();
    linkingParamDao$$3 = new com.norlenia.kschat.dao.eventbus_dao.LinkingParamDao();
    identityMap$$1 .put(reserve$$0, linkingParamDao$$3);
    String actionType$$1 = parcel$$1 .readString();
    linkingParamDao$$3.actionType = ((actionType$$1 == null)?null:Enum.valueOf(com.norlenia.kschat.utils.OnCallToActonListener.ActionType.class, actionType$$1));
    Map<String, String> map$$0;
    int count$$0 = parcel$$1 .readInt();
    // A negative count restores null, which stays distinct from an empty map, written as 0.
    if (count$$0 < 0) {
      map$$0 = null;
    } else {
      map$$0 = new HashMap<String, String>();
      for (int i$$0 = 0; i$$0 < count$$0; i$$0++) {
        String key$$0 = parcel$$1 .readString();
        // The key is read before its value, matching the write order.
        map$$0 .put(key$$0, parcel$$1 .readString());
      }
    }
    linkingParamDao$$3.params = (map$$0);
    // Stored under the id read from the parcel as well, so later back-references written with that
    // id find this object.
    identityMap$$1 .put(identity$$1, linkingParamDao$$3);
    return linkingParamDao$$3;
  }

}
