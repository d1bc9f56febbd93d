/*
 * Maps TL constructor ids to the TLRPC classes registered in the constructor, and turns one id
 * plus a byte stream into a populated object. A lazily created shared instance holds the table.
 * TLdeserialize looks the id up, builds the class through its no-argument constructor and lets the
 * new object read its own fields from the stream.
 */
package org.telegram.tgnet;

import android.util.SparseArray;

import org.telegram.messenger.FileLog;

public class TLVStore {

    /**
     * Keyed by constructor id; a second put with an id already present replaces the earlier class,
     * so registered ids must be distinct.
     */
    private SparseArray<Class> classStore = new SparseArray<>();

    static TLVStore store;

    /**
     * Creates the shared store on the first call and returns that same one afterwards; the
     * constructor is public, so separate tables can also be built.
     */
    public static TLVStore Instance() {
        if (store == null) {
            store = new TLVStore();
        }
        return store;
    }

    public TLVStore() {
        classStore.put(TLRPC.TlvString.constructor, TLRPC.TlvString.class);
        classStore.put(TLRPC.TlvStringInt.constructor, TLRPC.TlvStringInt.class);
        classStore.put(TLRPC.TLConfigTlv.constructor, TLRPC.TLConfigTlv.class);
        classStore.put(TLRPC.TL_config_email_tlv.constructor, TLRPC.TL_config_email_tlv.class);
        classStore.put(TLRPC.TL_config_json_tlv.constructor, TLRPC.TL_config_json_tlv.class);
        classStore.put(TLRPC.TL_messageMediaTransfer.constructor, TLRPC.TL_messageMediaTransfer.class);
        classStore.put(TLRPC.TL_messageMediaVenue.constructor, TLRPC.TL_messageMediaVenue.class);
        classStore.put(TLRPC.TL_messageMediaRedPacket.constructor, TLRPC.TL_messageMediaRedPacket.class);
        classStore.put(TLRPC.TL_messageActionRedPacket.constructor, TLRPC.TL_messageActionRedPacket.class);
        classStore.put(TLRPC.TL_messageMediaDocument.constructor, TLRPC.TL_messageMediaDocument.class);
        classStore.put(TLRPC.TL_messageMediaPhoto.constructor, TLRPC.TL_messageMediaPhoto.class);
        classStore.put(TLRPC.TL_messageActionScreenShotNotice.constructor, TLRPC.TL_messageActionScreenShotNotice.class);
        classStore.put(TLRPC.TL_messageActionGroupTransfer.constructor, TLRPC.TL_messageActionGroupTransfer.class);
        classStore.put(TLRPC.TL_messageActionGroupKickOut.constructor, TLRPC.TL_messageActionGroupKickOut.class);
        classStore.put(TLRPC.TL_messageActionGroupAdminRights.constructor, TLRPC.TL_messageActionGroupAdminRights.class);
        classStore.put(TLRPC.TL_messageActionGroupDefaultBannedRights.constructor, TLRPC.TL_messageActionGroupDefaultBannedRights.class);
        classStore.put(TLRPC.TL_NickName.constructor, TLRPC.TL_NickName.class);
    }

    /**
     * Returns null without reading from the stream when the id is unknown or the class cannot be
     * instantiated, for example when it lacks an accessible no-argument constructor; otherwise the
     * exception flag is passed unchanged to readParams.
     */
    public TLObject TLdeserialize(NativeByteBuffer stream, int constructor, boolean exception) {
        Class clas = classStore.get(constructor);
        if (clas != null) {
            TLObject object;
            try {
                object = (TLObject) clas.newInstance();
            } catch (Throwable e) {
                FileLog.e(e);
                return null;
            }
            object.readParams(stream, exception);
            return object;
        }
        return null;
    }

}
