/*
 * Moves a FundamentalsAdvisor and everything it holds through an Android Parcel: seven numbers, a
 * Recommend, and two lists of EPS entries. The static write and read pass one IdentityCollection
 * down to Recommend$$Parcelable, EPSQuaterList$$Parcelable and EPSYearList$$Parcelable. An object
 * reachable twice in the tree is therefore written in full once, later only as its id, and comes
 * back as one shared instance. writeToParcel and CREATOR are the entry points, and each opens a
 * fresh map. The order in write, ending with recommend, the quarter list and the year list, must
 * be mirrored exactly by read.
 */
package com.norlenia.kschat.dao.chat.api.detail;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class FundamentalsAdvisor$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.detail.FundamentalsAdvisor>
{

  private com.norlenia.kschat.dao.chat.api.detail.FundamentalsAdvisor fundamentalsAdvisor$$0;

  public static final android.os.Parcelable.Creator<FundamentalsAdvisor$$Parcelable> CREATOR = new Creator<FundamentalsAdvisor$$Parcelable>() {

    @Override
    public FundamentalsAdvisor$$Parcelable createFromParcel(android.os.Parcel parcel$$0) {
      return new FundamentalsAdvisor$$Parcelable(read(parcel$$0, new IdentityCollection()));
    }

    @Override
    public FundamentalsAdvisor$$Parcelable[] newArray(int size) {
      return new FundamentalsAdvisor$$Parcelable[size];
    }

  }
  ;

  public FundamentalsAdvisor$$Parcelable(com.norlenia.kschat.dao.chat.api.detail.FundamentalsAdvisor fundamentalsAdvisor$$2) {
    fundamentalsAdvisor$$0 = fundamentalsAdvisor$$2;
  }

  @Override
  public void writeToParcel(android.os.Parcel parcel, int parcelableFlags) {
    write(fundamentalsAdvisor$$0, parcel, parcelableFlags, new IdentityCollection());
  }

  public static void write(com.norlenia.kschat.dao.chat.api.detail.FundamentalsAdvisor fundamentalsAdvisor$$1, android.os.Parcel parcel$$0, int parcelableFlags, IdentityCollection identityMap$$0) {
    int identity$$0 = identityMap$$0 .getKey(fundamentalsAdvisor$$1);
    if (identity$$0 != -1) {
      parcel$$0 .writeInt(identity$$0);
    } else {
      parcel$$0 .writeInt(identityMap$$0 .put(fundamentalsAdvisor$$1));
      // The numeric fields follow a fixed order, dE, marketCap, rOA, pE, pBV, yield, rOE, with
      // marketCap as a long; read pulls them back with matching types in the same order.
      parcel$$0 .writeDouble(fundamentalsAdvisor$$1.dE);
      parcel$$0 .writeLong(fundamentalsAdvisor$$1.marketCap);
      parcel$$0 .writeDouble(fundamentalsAdvisor$$1.rOA);
      parcel$$0 .writeDouble(fundamentalsAdvisor$$1.pE);
      parcel$$0 .writeDouble(fundamentalsAdvisor$$1.pBV);
      parcel$$0 .writeDouble(fundamentalsAdvisor$$1.yield);
      parcel$$0 .writeDouble(fundamentalsAdvisor$$1.rOE);
      // Written inline with the same identity map, so its ids share one numbering with this
      // advisor's and with the list entries'.
      Recommend$$Parcelable.write(fundamentalsAdvisor$$1.recommend, parcel$$0 , parcelableFlags, identityMap$$0);
      // Each list is framed by its size, or -1 for null, followed by that many entry records; for
      // example, two quarter entries give 2 and then two records.
      if (fundamentalsAdvisor$$1.ePSQuaterList == null) {
        parcel$$0 .writeInt(-1);
      } else {
        parcel$$0 .writeInt(fundamentalsAdvisor$$1.ePSQuaterList.size());
        // If one EPSQuaterList object sits at two positions, the second is written as its id only.
        for (com.norlenia.kschat.dao.chat.api.detail.EPSQuaterList object$$0 : fundamentalsAdvisor$$1.ePSQuaterList) {
          EPSQuaterList$$Parcelable.write(object$$0, parcel$$0 , parcelableFlags, identityMap$$0);
        }
      }
      if (fundamentalsAdvisor$$1.ePSYearList == null) {
        parcel$$0 .writeInt(-1);
      } else {
        parcel$$0 .writeInt(fundamentalsAdvisor$$1.ePSYearList.size());
        for (com.norlenia.kschat.dao.chat.api.detail.EPSYearList object$$1 : fundamentalsAdvisor$$1.ePSYearList) {
          EPSYearList$$Parcelable.write(object$$1, parcel$$0 , parcelableFlags, identityMap$$0);
        }
      }
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public com.norlenia.kschat.dao.chat.api.detail.FundamentalsAdvisor getParcel() {
    return fundamentalsAdvisor$$0;
  }

  public static com.norlenia.kschat.dao.chat.api.detail.FundamentalsAdvisor read(android.os.Parcel parcel$$1, IdentityCollection identityMap$$1) {
    com.norlenia.kschat.dao.chat.api.detail.FundamentalsAdvisor fundamentalsAdvisor$$3;
    int identity$$1 = parcel$$1 .readInt();
    if (identityMap$$1 .containsKey(identity$$1)) {
      if (identityMap$$1 .isReserved(identity$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((com.norlenia.kschat.dao.chat.api.detail.FundamentalsAdvisor) identityMap$$1 .get(identity$$1));
    }
    int reserve$$0 = identityMap$$1 .reserve();
    fundamentalsAdvisor$$3 = new com.norlenia.kschat.dao.chat.api.detail.FundamentalsAdvisor();
    // Placed in the map under a reserved id before any children are read, so a child that refers
    // back to this advisor triggers the loop exception instead of getting an unfinished object.
    identityMap$$1 .put(reserve$$0, fundamentalsAdvisor$$3);
    fundamentalsAdvisor$$3.dE = (parcel$$1 .readDouble());
    fundamentalsAdvisor$$3.marketCap = (parcel$$1 .readLong());
    fundamentalsAdvisor$$3.rOA = (parcel$$1 .readDouble());
    fundamentalsAdvisor$$3.pE = (parcel$$1 .readDouble());
    fundamentalsAdvisor$$3.pBV = (parcel$$1 .readDouble());
    fundamentalsAdvisor$$3.yield = (parcel$$1 .readDouble());
    fundamentalsAdvisor$$3.rOE = (parcel$$1 .readDouble());
    // Must be read before the two lists, matching the order in write.
    fundamentalsAdvisor$$3.recommend = (Recommend$$Parcelable.read(parcel$$1 , identityMap$$1));
    List<com.norlenia.kschat.dao.chat.api.detail.EPSQuaterList> list$$0;
    int count$$0 = parcel$$1 .readInt();
    // A negative count restores null, while zero yields an empty ArrayList.
    if (count$$0 < 0) {
      list$$0 = null;
    } else {
      list$$0 = new ArrayList<com.norlenia.kschat.dao.chat.api.detail.EPSQuaterList>(count$$0);
      for (int i$$0 = 0; i$$0 < count$$0; i$$0++) {
        // A repeated id from write returns the instance already read, so both list slots hold the
        // same object.
        com.norlenia.kschat.dao.chat.api.detail.EPSQuaterList element$$0 = EPSQuaterList$$Parcelable.read(parcel$$1 , identityMap$$1);
        list$$0 .add(element$$0);
      }
    }
    fundamentalsAdvisor$$3.ePSQuaterList = (list$$0);
    List<com.norlenia.kschat.dao.chat.api.detail.EPSYearList> list$$1;
    int count$$1 = parcel$$1 .readInt();
    if (count$$1 < 0) {
      list$$1 = null;
    } else {
      list$$1 = new ArrayList<com.norlenia.kschat.dao.chat.api.detail.EPSYearList>(count$$1);
      for (int i$$1 = 0; i$$1 < count$$1; i$$1++) {
        com.norlenia.kschat.dao.chat.api.detail.EPSYearList element$$1 = EPSYearList$$Parcelable.read(parcel$$1 , identityMap$$1);
        list$$1 .add(element$$1);
      }
    }
    fundamentalsAdvisor$$3.ePSYearList = (list$$1);
    // Registered under the stream id only after all children have been read.
    identityMap$$1 .put(identity$$1, fundamentalsAdvisor$$3);
    return fundamentalsAdvisor$$3;
  }

}
