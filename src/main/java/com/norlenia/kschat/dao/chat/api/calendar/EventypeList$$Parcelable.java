/*
 * Moves an EventypeList, including its list of string maps, through an Android Parcel. The static
 * write and read each take an IdentityCollection, so an instance already written in the same pass
 * is sent as its int identity alone. writeToParcel and CREATOR each start a fresh
 * IdentityCollection. The stream order is corporateActionType, boolNewsStock, detailItems,
 * effectiveDateString, effectiveDate, and read must follow it exactly. A null list or a null map
 * entry is written as a -1 count and comes back as null.
 */
package com.norlenia.kschat.dao.chat.api.calendar;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class EventypeList$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.calendar.EventypeList>
{

  private com.norlenia.kschat.dao.chat.api.calendar.EventypeList eventypeList$$0;

  public static final android.os.Parcelable.Creator<EventypeList$$Parcelable> CREATOR = new Creator<EventypeList$$Parcelable>() {

    @Override
    public EventypeList$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
      return new EventypeList$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public EventypeList$$Parcelable[] newArray(int size) {
      return new EventypeList$$Parcelable[size];
    }

  }
  ;

  public EventypeList$$Parcelable(com.norlenia.kschat.dao.chat.api.calendar.EventypeList eventypeList$$2) {
    eventypeList$$0 = eventypeList$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int parcelableFlags) {
    write(eventypeList$$0, parcel, parcelableFlags, new IdentityCollection());
  }

  public static void write(com.norlenia.kschat.dao.chat.api.calendar.EventypeList eventypeList$$1, android.os.Parcel parcel$$0, int parcelableFlags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0 .getKey(eventypeList$$1);
    if (identity$$0 != -1) {
      parcel$$0 .writeInt(identity$$0);
    } else {
      parcel$$0 .writeInt(identityMap$$0 .put(eventypeList$$1));
      parcel$$0 .writeString(eventypeList$$1.corporateActionType);
      // The boolean goes out as an int, 1 for true and 0 for false; read treats only 1 as true.
      parcel$$0 .writeInt(eventypeList$$1.boolNewsStock ? 1 : 0);
      // -1 marks a null list, distinct from 0 for an empty one, so read can restore either case.
      if (eventypeList$$1.detailItems == null) {
        parcel$$0 .writeInt(-1);
      } else {
        parcel$$0 .writeInt(eventypeList$$1.detailItems.size());
        // Each map goes out as its size (or -1 if null), then key and value strings in pairs; for
        // example {"a"="1"} becomes 1, "a", "1".
        for (Map<String, String> map$$1 : eventypeList$$1.detailItems) {
          if (map$$1 == null) {
            parcel$$0 .writeInt(-1);
          } else {
            parcel$$0 .writeInt(map$$1.size());
            for (Map.Entry<String, String> entry$$0 : map$$1.entrySet()) {
              parcel$$0 .writeString(entry$$0 .getKey());
              parcel$$0 .writeString(entry$$0 .getValue());
            }
          }
        }
      }
      parcel$$0 .writeString(eventypeList$$1.effectiveDateString);
      parcel$$0 .writeString(eventypeList$$1.effectiveDate);
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.chat.api.calendar.EventypeList getParcel() {
    return eventypeList$$0;
  }

  public static com.norlenia.kschat.dao.chat.api.calendar.EventypeList read(android.os.Parcel parcel$$1, IdentityCollection identityMap$$1) {
    com.norlenia.kschat.dao.chat.api.calendar.EventypeList eventypeList$$3;
    int identity$$1 = parcel$$1 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      // A reserved id means the instance is still being built further up this same read, so
      // returning it would hand back a half-filled object.
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.norlenia.kschat.dao.chat.api.calendar.EventypeList) identityMap$$1 .get(identity$$1));
    }
    int reserve$$0 = identityMap$$1 .reserve();
    eventypeList$$3 = new com.norlenia.kschat.dao.chat.api.calendar.EventypeList();
    // Reserved before the fields are read, so a nested lookup of this instance fails as a loop
    // instead of silently getting an incomplete object.
    identityMap$$1 .put(reserve$$0, eventypeList$$3);
    eventypeList$$3.corporateActionType = (parcel$$1 .readString());
    eventypeList$$3.boolNewsStock = (parcel$$1 .readInt() == 1);
    List<Map<String, String>> list$$0;
    int count$$0 = parcel$$1 .readInt();
    // Any negative count, not just -1, is read as a null list.
    if (count$$0 < 0) {
      list$$0 = null;
    } else {
      list$$0 = new ArrayList<Map<String, String>>(count$$0);
      for (int i$$1 = 0; i$$1 < count$$0; i$$1++) {
        Map<String, String> map$$3;
        int size$$0 = parcel$$1 .readInt();
        if (size$$0 < 0) {
          map$$3 = null;
        } else {
          // The map is always rebuilt as a HashMap whatever map type was written, so the iteration
          // order of its entries may differ from the original.
          map$$3 = new HashMap<String, String>(MapsUtil.initialHashMapCapacity(size$$0));
          for (int i$$0 = 0; i$$0 < size$$0; i$$0++) {
            String key$$0;
            key$$0 = (parcel$$1 .readString());
            String value$$0;
            value$$0 = (parcel$$1 .readString());
            map$$3 .put(key$$0, value$$0);
          }
        }
        list$$0 .add(map$$3);
      }
    }
    eventypeList$$3.detailItems = (list$$0);
    eventypeList$$3.effectiveDateString = (parcel$$1 .readString());
    eventypeList$$3.effectiveDate = (parcel$$1 .readString());
    // Added under the stream's id so that a later occurrence of that id in the same read returns
    // this same object.
    identityMap$$1 .put(identity$$1, eventypeList$$3);
    return eventypeList$$3;
  }

}
