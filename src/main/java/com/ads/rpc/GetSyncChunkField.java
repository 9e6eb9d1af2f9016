/*
 * Maps the four getSyncChunk argument fields to their Thrift wire ids and field names.
 */
package com.ads.rpc;

import org.apache.thrift.TFieldIdEnum;

/**
 * Wire ids 1 to 4 of the getSyncChunk argument struct.
 */
public enum GetSyncChunkField implements TFieldIdEnum {
    AUTHENTICATION_TOKEN((short) 1, "authenticationToken"),
    AFTER_USN((short) 2, "afterUSN"),
    MAX_ENTRIES((short) 3, "maxEntries"),
    FULL_SYNC_ONLY((short) 4, "fullSyncOnly");
    private final short thriftFieldId;
    private final String fieldName;

    private GetSyncChunkField(short thriftFieldId, String fieldName) {
        this.thriftFieldId = thriftFieldId;
        this.fieldName = fieldName;
    }

    /**
     * Returns null for any id other than 1 to 4.
     */
    public static GetSyncChunkField findByThriftId(int id) {
        // Relies on the constants being declared in id order: id 3 gives values()[2], MAX_ENTRIES.
        return id >= 1 && id <= 4 ? values()[id - 1] : null;
    }

    public String getFieldName() {
        return fieldName;
    }

    public short getThriftFieldId() {
        return thriftFieldId;
    }
}
