/*
 * Flattens a Graph into an Android Parcel and rebuilds it, so the plain Graph bean can travel
 * wherever a Parcelable is accepted. writeToParcel and the CREATOR each open a fresh
 * IdentityCollection and hand off to the static write and read. Both methods must visit the fields
 * in the same order: id, corporateActionType, boolNewsStock, detailItems, effectiveDateString,
 * effectiveDate. The identity map lets an instance already seen in the same pass be written as
 * only its id and read back as the same object.
 */
package com.norlenia.kschat.dao.chat.api.graph;

import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.MapsUtil;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Graph$$Parcelable
    implements Parcelable, ParcelWrapper<com.norlenia.kschat.dao.chat.api.graph.Graph>
{

    /**
     * The wrapped Graph; only the constructor assigns it, and getParcel returns it.
     */
    private com.norlenia.kschat.dao.chat.api.graph.Graph graph$$0;

    public Graph$$Parcelable(com.norlenia.kschat.dao.chat.api.graph.Graph graph$$2) {
        graph$$0 = graph$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(android.os.Parcel parcel$$0, int flags) {
        write(graph$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * An id int always comes first. A Graph already registered in identityMap$$0 (getKey is not
     * -1) gets only that id, so a repeated reference costs one int and stays one instance on read.
     */
    public static void write(com.norlenia.kschat.dao.chat.api.graph.Graph graph$$1, android.os.Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(graph$$1);
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            parcel$$1 .writeInt(identityMap$$0 .put(graph$$1));
            parcel$$1 .writeString(graph$$1 .corporateActionType);
            // Booleans go out as 1 or 0, and read turns them back with == 1.
            parcel$$1 .writeInt(((graph$$1 .boolNewsStock)? 1 : 0));
            if (graph$$1 .detailItems == null) {
                // A count of -1 marks a null list, so read can tell it from an empty one (count
                // 0). For example, [{"a":"b"}, null] is written as 2, 1, "a", "b", -1.
                parcel$$1 .writeInt(-1) ;
            } else {
                parcel$$1 .writeInt(graph$$1 .detailItems.size());
                for (java.util.Map map$$0 : graph$$1 .detailItems) {
                    if (map$$0 == null) {
                        parcel$$1 .writeInt(-1) ;
                    } else {
                        parcel$$1 .writeInt(map$$0 .size());
                        for (java.util.Map.Entry entry$$0 : (((java.util.Set<java.util.Map.Entry> ) map$$0 .entrySet()))) {
                            // Each entry is written as a key followed by its value, and read
                            // depends on that pairing.
                            parcel$$1 .writeString(((java.lang.String)entry$$0 .getKey()));
                            parcel$$1 .writeString(((java.lang.String)entry$$0 .getValue()));
                        }
                    }
                }
            }
            parcel$$1 .writeString(graph$$1 .effectiveDateString);
            parcel$$1 .writeString(graph$$1 .effectiveDate);
        }
    }

    public com.norlenia.kschat.dao.chat.api.graph.Graph getParcel() {
        return graph$$0;
    }

    public static final Parcelable.Creator<Graph$$Parcelable> CREATOR = new Parcelable.Creator<Graph$$Parcelable>() {


        public Graph$$Parcelable createFromParcel(android.os.Parcel parcel$$2) {
            return new Graph$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public Graph$$Parcelable[] newArray(int size) {
            return new Graph$$Parcelable[size] ;
        }

    }
    ;

    public static com.norlenia.kschat.dao.chat.api.graph.Graph read(android.os.Parcel parcel$$3, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$3 .readInt();
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((com.norlenia.kschat.dao.chat.api.graph.Graph) identityMap$$1 .get(identity$$1));
        }
        // The blank Graph is registered under a reserved key before any field is read, then
        // registered again under the id from the parcel once it is filled.
        int key$$0 = identityMap$$1 .reserve();
        com.norlenia.kschat.dao.chat.api.graph.Graph graph$$3 = new com.norlenia.kschat.dao.chat.api.graph.Graph();
        identityMap$$1 .put(key$$0, graph$$3);
        graph$$3 .corporateActionType = parcel$$3 .readString();
        graph$$3 .boolNewsStock = (parcel$$3 .readInt() == 1);
        java.util.List list$$0;
        int int$$0 = parcel$$3 .readInt();
        if (int$$0 < 0) {
            list$$0 = null;
        } else {
            list$$0 = new java.util.ArrayList(int$$0) ;
            for (int int$$1 = 0; int$$1 < int$$0; int$$1 ++) {
                java.util.Map map$$1;
                int int$$2 = parcel$$3 .readInt();
                if (int$$2 < 0) {
                    map$$1 = null;
                } else {
                    map$$1 = new java.util.HashMap(MapsUtil.initialHashMapCapacity(int$$2)) ;
                    for (int int$$3 = 0; int$$3 < int$$2; int$$3 ++) {
                        // Java evaluates arguments left to right, so the first readString is the
                        // key and the second is the value, which matches the order in write.
                        map$$1 .put(parcel$$3 .readString(), parcel$$3 .readString());
                    }
                }
                list$$0 .add(map$$1);
            }
        }
        // This replaces the empty list that Graph's constructor set, so a list written as null
        // comes back as null, not as an empty list.
        graph$$3 .detailItems = list$$0;
        graph$$3 .effectiveDateString = parcel$$3 .readString();
        graph$$3 .effectiveDate = parcel$$3 .readString();
        identityMap$$1 .put(identity$$1, graph$$3);
        return graph$$3;
    }

}
