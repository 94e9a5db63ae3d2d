/*
 * Writes a Data object into an Android Parcel and rebuilds it, field by field, as a fixed sequence
 * of values with no names or tags. Each object starts with an integer identity from the shared
 * IdentityCollection; only a first occurrence is followed by its fields, and nested records go
 * through their own helpers' static write and read with the same collection, so a record shared by
 * several lists comes back as one instance. Lists are stored as a count followed by their
 * elements, with -1 standing for a null list. The write and read methods must keep exactly the
 * same order and value types, since one mismatched step shifts every later read.
 */
package com.norlenia.kschat.dao.chat.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlenia.kschat.dao.chat.api.calendar.EventypeList;
import com.norlenia.kschat.dao.chat.api.calendar.EventypeList$$Parcelable;
import com.norlenia.kschat.dao.chat.api.detail.FundamentalsAdvisor$$Parcelable;
import com.norlenia.kschat.dao.chat.api.detail.MarketSummary$$Parcelable;
import com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor$$Parcelable;
import com.norlenia.kschat.dao.chat.api.research.Research;
import com.norlenia.kschat.dao.chat.api.research.Research$$Parcelable;
import com.norlenia.kschat.dao.chat.api.top_gl.TopGainer;
import com.norlenia.kschat.dao.chat.api.top_gl.TopGainer$$Parcelable;
import com.norlenia.kschat.dao.chat.api.top_gl.TopLoser;
import com.norlenia.kschat.dao.chat.api.top_gl.TopLoser$$Parcelable;
import com.norlenia.kschat.dao.chat.store.StoreHowto$$Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

@SuppressWarnings("unchecked")
public class Data$$Parcelable
    implements Parcelable, ParcelWrapper<Data>
{

    private Data data$$0;
    /**
     * Android calls this to rebuild the wrapper; the fresh IdentityCollection confines identity
     * numbers to this single parcel.
     */
    public static final Creator<Data$$Parcelable> CREATOR = new Creator<Data$$Parcelable>() {


        public Data$$Parcelable createFromParcel(Parcel parcel) {
            return new Data$$Parcelable(read(parcel, new IdentityCollection()));
        }

        public Data$$Parcelable[] newArray(int size) {
            return new Data$$Parcelable[size] ;
        }

    } ;

    public Data$$Parcelable(Data data) {
        data$$0 = data;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(data$$0, parcel, flags, new IdentityCollection());
    }

    public static void write(Data data, Parcel parcel, int flags, IdentityCollection identityMap) {
        // -1 here means this Data has not been written in the current pass; otherwise the stored
        // number alone is written, and read resolves it back to the earlier instance.
        int identity = identityMap .getKey(data);
        if (identity != -1) {
            parcel .writeInt(identity);
        } else {
            // The identity is assigned and written before any field, so nested records that point
            // back at this Data emit just that number.
            parcel .writeInt(identityMap .put(data));
            // A null list is written as -1 so read can restore null; an empty list writes 0 and
            // comes back as an empty ArrayList, so null and empty stay distinct. Example: keywords
            // ["a", "b"] writes 2, then "a", then "b".
            if (data .eventype == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(data .eventype .size());
                for (EventypeList EventypeList : data .eventype) {
                    EventypeList$$Parcelable.write(EventypeList, parcel, flags, identityMap);
                }
            }
            // Primitives go as fixed-width values: long for ids, counts and amounts, double for
            // prices; read must use readLong and readDouble at the matching steps.
            parcel .writeLong(data .securityNumber);
            parcel .writeString(data .newsHeader);
            parcel .writeString(data .symbol);
            parcel .writeString(data .updateDate);
            parcel .writeString(data .img);
            if (data .keywords == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(data .keywords .size());
                for (String String : data .keywords) {
                    parcel .writeString(String);
                }
            }
            // storeHowto goes through its helper like the other nested records, so it crosses the
            // parcel even though it has no JSON annotation in Data.
            StoreHowto$$Parcelable.write(data .storeHowto, parcel, flags, identityMap);
            parcel .writeString(data .title);
            if (data .research == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(data .research .size());
                for (Research Research : data .research) {
                    Research$$Parcelable.write(Research, parcel, flags, identityMap);
                }
            }
            parcel .writeLong(data .newsID);
            parcel .writeLong(data .newsSource);
            TechnicialAdvisor$$Parcelable.write(data .technicialAdvisor, parcel, flags, identityMap);
            parcel .writeLong(data .value);
            MarketSummary$$Parcelable.write(data .marketSummary, parcel, flags, identityMap);
            // The four price figures are written in the order priceChange, priorClosePrice,
            // percentChange, last, which read repeats exactly.
            parcel .writeDouble(data .priceChange);
            parcel .writeDouble(data .priorClosePrice);
            parcel .writeDouble(data .percentChange);
            parcel .writeDouble(data .last);
            parcel .writeString(data .dateString);
            parcel .writeString(data .message);
            if (data .topGainer == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(data .topGainer .size());
                for (TopGainer TopGainer : data .topGainer) {
                    TopGainer$$Parcelable.write(TopGainer, parcel, flags, identityMap);
                }
            }
            parcel .writeLong(data .volume);
            parcel .writeString(data .newsDetail);
            parcel .writeLong(data .stockGroupID);
            if (data .topLoser == null) {
                parcel .writeInt(-1);
            } else {
                parcel .writeInt(data .topLoser .size());
                for (TopLoser TopLoser : data .topLoser) {
                    TopLoser$$Parcelable.write(TopLoser, parcel, flags, identityMap);
                }
            }
            FundamentalsAdvisor$$Parcelable.write(data .fundamentalsAdvisor, parcel, flags, identityMap);
            parcel .writeString(data .securityType);
            // The boolean is stored as int 1 or 0, since it is written with writeInt; read treats
            // only 1 as true.
            parcel .writeInt(data .boolNewsStock ? 1 : 0);
            parcel .writeString(data .newsDate);
        }
    }

    public int describeContents() {
        return 0;
    }

    public Data getParcel() {
        return data$$0;
    }

    /**
     * Rebuilds a Data from the current parcel position, consuming exactly the values write
     * produced for it, and returns the shared instance when the identity was seen before.
     */
    public static Data read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel .readInt();
        // An identity already in the map is a back-reference; it is an error only while its slot
        // is still merely reserved, which this method never leaves so because it stores the
        // instance right after reserving.
        if (identityMap .containsKey(identity)) {
            if (identityMap .isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((Data) identityMap .get(identity));
        } else {
            // The new Data is stored under the reserved key before its fields are read, so a
            // nested record that refers back to it gets this same object.
            int key = identityMap .reserve();
            Data data = new Data();
            identityMap .put(key, data);
            int eventypeSize = parcel .readInt();
            ArrayList<EventypeList> eventypes;
            // Any negative count, as written for a null list, gives null, replacing the empty list
            // the field starts with; a count of 0 gives an empty list.
            if (eventypeSize < 0) {
                eventypes = null;
            } else {
                // The list is sized to the count read, then filled with one element read per step,
                // each consuming its own share of the parcel.
                eventypes = new ArrayList<EventypeList>(eventypeSize);
                for (int i = 0; i < eventypeSize; i++) {
                    eventypes .add(EventypeList$$Parcelable.read(parcel, identityMap));
                }
            }
            data .eventype = eventypes;
            data .securityNumber = parcel .readLong();
            data .newsHeader = parcel .readString();
            data .symbol = parcel .readString();
            data .updateDate = parcel .readString();
            data .img = parcel .readString();
            int keywordSize = parcel .readInt();
            ArrayList<String> keywords;
            if (keywordSize < 0) {
                keywords = null;
            } else {
                // keywords are plain strings, read with readString in the same positions write
                // used.
                keywords = new ArrayList<String>(keywordSize);
                for (int i = 0; i < keywordSize; i++) {
                    keywords .add(parcel .readString());
                }
            }
            data .keywords = keywords;
            // Nested records rely on their own helpers to consume their exact share of the parcel
            // before the next plain field is read.
            data .storeHowto = StoreHowto$$Parcelable.read(parcel, identityMap);
            data .title = parcel .readString();
            int researchSize = parcel .readInt();
            ArrayList<Research> researches;
            if (researchSize < 0) {
                researches = null;
            } else {
                researches = new ArrayList<Research>(researchSize);
                for (int i = 0; i < researchSize; i++) {
                    researches .add(Research$$Parcelable.read(parcel, identityMap));
                }
            }
            data .research = researches;
            data .newsID = parcel .readLong();
            data .newsSource = parcel .readLong();
            data .technicialAdvisor = TechnicialAdvisor$$Parcelable.read(parcel, identityMap);
            data .value = parcel .readLong();
            data .marketSummary = MarketSummary$$Parcelable.read(parcel, identityMap);
            data .priceChange = parcel .readDouble();
            data .priorClosePrice = parcel .readDouble();
            data .percentChange = parcel .readDouble();
            data .last = parcel .readDouble();
            data .dateString = parcel .readString();
            data .message = parcel .readString();
            // Each list keeps its own count, so the two ranking lists never share a length;
            // topGainer comes before volume and topLoser after stockGroupID.
            int topGainerSize = parcel .readInt();
            ArrayList<TopGainer> topGainers;
            if (topGainerSize < 0) {
                topGainers = null;
            } else {
                topGainers = new ArrayList<TopGainer>(topGainerSize);
                for (int i = 0; i < topGainerSize; i++) {
                    topGainers .add(TopGainer$$Parcelable.read(parcel, identityMap));
                }
            }
            data .topGainer = topGainers;
            data .volume = parcel .readLong();
            data .newsDetail = parcel .readString();
            data .stockGroupID = parcel .readLong();
            int topLoserSize = parcel .readInt();
            ArrayList<TopLoser> topLosers;
            if (topLoserSize < 0) {
                topLosers = null;
            } else {
                topLosers = new ArrayList<TopLoser>(topLoserSize);
                for (int i = 0; i < topLoserSize; i++) {
                    topLosers .add(TopLoser$$Parcelable.read(parcel, identityMap));
                }
            }
            data .topLoser = topLosers;
            data .fundamentalsAdvisor = FundamentalsAdvisor$$Parcelable.read(parcel, identityMap);
            data .securityType = parcel .readString();
            // Any stored value other than 1 reads as false.
            data .boolNewsStock = parcel .readInt() == 1;
            data .newsDate = parcel .readString();
            // The object is also filed under the identity from the parcel, the number later
            // back-references in this parcel carry.
            identityMap .put(identity, data);
            return data;
        }
    }
}
