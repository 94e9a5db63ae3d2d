/*
 * Wraps a MenuKeywordDao for Parcel transport. write emits an identity number, then
 * keywordWithoutSymbol, the int position and keyword. read consumes these in the same order, so
 * the int must stay between the two strings on both sides. A shared IdentityCollection makes a
 * repeated instance in one pass encode as its number alone and decode to the same object. CREATOR
 * and writeToParcel each begin with a fresh collection.
 */
package com.norlenia.kschat.dao.eventbus_dao;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MenuKeywordDao$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.eventbus_dao.MenuKeywordDao>
{

  /**
   * The wrapped instance, serialized by writeToParcel and returned by getParcel.
   */
  private com.norlenia.kschat.dao.eventbus_dao.MenuKeywordDao menuKeywordDao$$0;

  public MenuKeywordDao$$Parcelable(com.norlenia.kschat.dao.eventbus_dao.MenuKeywordDao menuKeywordDao) {
    menuKeywordDao$$0 = menuKeywordDao;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int flags) {
    write(menuKeywordDao$$0, parcel, flags, new IdentityCollection());
  }

  public static void write(MenuKeywordDao menuKeywordDao, Parcel parcel, int flags, IdentityCollection identityCollection) {
    int identity = identityCollection.getKey(menuKeywordDao);
    // Not -1 means this instance was already written in this pass, so only its number is emitted.
    if (identity != -1) {
      parcel.writeInt(identity);
    } else {
      // The newly assigned number goes out before the fields so read can register the object under
      // it.
      identity = identityCollection.put(menuKeywordDao);
      parcel.writeInt(identity);
      parcel.writeString(menuKeywordDao.keywordWithoutSymbol);
      parcel.writeInt(menuKeywordDao.position);
      parcel.writeString(menuKeywordDao.keyword);
    }
  }

  public static MenuKeywordDao read(Parcel parcel, IdentityCollection identityCollection) {
    int identity = parcel.readInt();
    // A known number returns the cached object. A number still reserved means the object is
    // mid-read, which is reported as a loop.
    if (identityCollection.containsKey(identity)) {
      if (identityCollection.isReserved(identity)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return (MenuKeywordDao) identityCollection.get(identity);
    }
    // reserve a slot first so that cyclic references can be detected
    int reserved = identityCollection.reserve();
    MenuKeywordDao menuKeywordDao = new MenuKeywordDao();
    // The unfinished object holds a reserved slot while its fields are read.
    identityCollection.put(reserved, menuKeywordDao);
    menuKeywordDao.keywordWithoutSymbol = parcel.readString();
    menuKeywordDao.position = parcel.readInt();
    menuKeywordDao.keyword = parcel.readString();
    // The object is registered under the parcel's number so later back-references resolve to it.
    identityCollection.put(identity, menuKeywordDao);
    return menuKeywordDao;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.eventbus_dao.MenuKeywordDao getParcel() {
    return menuKeywordDao$$0;
  }

  /**
   * Android rebuilds the wrapper through this CREATOR, and each rebuild starts a new
   * IdentityCollection.
   */
  public static final android.os.Parcelable.Creator<com.norlenia.kschat.dao.eventbus_dao.MenuKeywordDao$$Parcelable> CREATOR
      = new android.os.Parcelable.Creator<com.norlenia.kschat.dao.eventbus_dao.MenuKeywordDao$$Parcelable>() {
    @Override
    public com.norlenia.kschat.dao.eventbus_dao.MenuKeywordDao$$Parcelable createFromParcel(android.os.Parcel parcel) {
      return new com.norlenia.kschat.dao.eventbus_dao.MenuKeywordDao$$Parcelable(MenuKeywordDao$$Parcelable.read(parcel, new IdentityCollection()));
    }

    @Override
    public com.norlenia.kschat.dao.eventbus_dao.MenuKeywordDao$$Parcelable[] newArray(int size) {
      return new com.norlenia.kschat.dao.eventbus_dao.MenuKeywordDao$$Parcelable[size];
    }
  };
}
