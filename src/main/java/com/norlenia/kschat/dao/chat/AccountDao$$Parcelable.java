/*
 * Converts an AccountDao to and from an Android Parcel through two static methods, write and read,
 * that walk memberId and then the history list in one fixed order. Both pass one
 * IdentityCollection down to StockStateDao$$Parcelable. An object met twice is written in full
 * once and afterwards only as its id, and read returns the same instance for that id.
 * writeToParcel and CREATOR each start a fresh table.
 */
package com.norlenia.kschat.dao.chat;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parcel layout: id, memberId, then the history list (-1 for null, else its size and each
 * StockStateDao).
 */
public class AccountDao$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.AccountDao>
{

  private com.norlenia.kschat.dao.chat.AccountDao accountDao$$0;

  public static final android.os.Parcelable.Creator<AccountDao$$Parcelable> CREATOR = new Creator<AccountDao$$Parcelable>() {

    @Override
    public AccountDao$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
      // A new table for each parcel means ids from an earlier parcel never resolve here.
      return new AccountDao$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public AccountDao$$Parcelable[] newArray(int size) {
      return new AccountDao$$Parcelable[size];
    }

  }
  ;

  public AccountDao$$Parcelable(com.norlenia.kschat.dao.chat.AccountDao accountDao$$2) {
    accountDao$$0 = accountDao$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int parcelableFlags) {
    write(accountDao$$0, parcel, parcelableFlags, new IdentityCollection());
  }

  public static void write(com.norlenia.kschat.dao.chat.AccountDao accountDao$$1, android.os.Parcel parcel$$0, int parcelableFlags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0 .getKey(accountDao$$1);
    // A key other than -1 means this AccountDao was already written in this parcel, so only its id
    // goes out and no fields follow.
    if (identity$$0 != -1) {
      parcel$$0 .writeInt(identity$$0);
    } else {
      // put assigns the id that read will look up, and it is written before the fields so read
      // meets it first.
      parcel$$0 .writeInt(identityMap$$0 .put(accountDao$$1));
      parcel$$0 .writeString(accountDao$$1.memberId);
      // -1 marks a null list apart from an empty one. An empty list writes 0 and no entries, and a
      // list with 3 entries writes 3 and then three StockStateDao records.
      if (accountDao$$1.chatHostory == null) {
        parcel$$0 .writeInt(-1);
      } else {
        parcel$$0 .writeInt(accountDao$$1.chatHostory.size());
        for (com.norlenia.kschat.dao.chat.StockStateDao object$$0 : accountDao$$1.chatHostory) {
          StockStateDao$$Parcelable.write(object$$0, parcel$$0, parcelableFlags, identityMap$$0);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.chat.AccountDao getParcel() {
    return accountDao$$0;
  }

  public static com.norlenia.kschat.dao.chat.AccountDao read(android.os.Parcel parcel$$1, IdentityCollection identityMap$$1) {
    com.norlenia.kschat.dao.chat.AccountDao accountDao$$3;
    int identity$$1 = parcel$$1 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      // A slot still marked reserved belongs to an instance whose fields are not yet read, so it
      // is refused rather than returned half built.
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.norlenia.kschat.dao.chat.AccountDao) identityMap$$1 .get(identity$$1));
    }
    int reserve$$0 = identityMap$$1 .reserve();
    accountDao$$3 = new com.norlenia.kschat.dao.chat.AccountDao();
    // The empty AccountDao fills its reserved slot before any field is read, so nested reads do
    // not find that slot still reserved.
    identityMap$$1 .put(reserve$$0, accountDao$$3);
    accountDao$$3.memberId = (parcel$$1 .readString());
    List<com.norlenia.kschat.dao.chat.StockStateDao> list$$0;
    int count$$0 = parcel$$1 .readInt();
    // A negative count gives null, which replaces the empty list the constructor just made, so
    // getChatHostory can return null after a round trip.
    if (count$$0 < 0) {
      list$$0 = null;
    } else {
      list$$0 = new ArrayList<com.norlenia.kschat.dao.chat.StockStateDao>(count$$0);
      for (int i$$0 = 0; i$$0 < count$$0; i$$0++) {
        list$$0 .add(StockStateDao$$Parcelable.read(parcel$$1, identityMap$$1));
      }
    }
    accountDao$$3.chatHostory = (list$$0);
    // Storing the instance under the id taken from the parcel is what lets a later bare-id
    // reference resolve to it.
    identityMap$$1 .put(identity$$1, accountDao$$3);
    return accountDao$$3;
  }

}
