/*
 * Carries the arguments of a getSyncChunk call as a Thrift struct: an authentication token string
 * plus afterUSN, maxEntries and fullSyncOnly. The string counts as set while non-null, whereas the
 * three primitives keep their set state in a three-slot boolean array indexed by the *_ISSET_ID
 * constants, which the setters, unsetters, read and clear update alongside the values. read parses
 * fields 1 to 4 from a protocol stream, and write emits the token when it is non-null and the
 * three primitives on every call. Generic TBase access goes through GetSyncChunkField, cast and
 * dispatched by switch statements to the typed accessors.
 */
package com.ads.rpc;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class GetSyncChunkArgs
        implements Serializable, Cloneable, TBase {
    /**
     * Indexes into __isset_bit_vector, one slot per primitive field; the array size of 3 in the
     * constructors must cover the largest index.
     */
    private static final int AFTER_USN_ISSET_ID = 0;
    private static final int MAX_ENTRIES_ISSET_ID = 1;
    private static final int FULL_SYNC_ONLY_ISSET_ID = 2;
    private static final TStruct STRUCT_DESC = new TStruct("getSyncChunk_args");
    /**
     * Descriptors used by write; type codes 11, 8 and 2 are Thrift's string, i32 and bool types,
     * and ids 1 to 4 must agree with the case labels in read.
     */
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField AFTER_USN_FIELD_DESC = new TField("afterUSN", (byte) 8, (short) 2);
    private static final TField MAX_ENTRIES_FIELD_DESC = new TField("maxEntries", (byte) 8, (short) 3);
    private static final TField FULL_SYNC_ONLY_FIELD_DESC = new TField("fullSyncOnly", (byte) 2, (short) 4);
    public static final Map metaDataMap;
    /**
     * Set flags for the primitive fields, which have no null to mark absence: afterUSN of 0 with
     * its flag false reads as unset, while 0 with its flag true reads as a set value of 0.
     */
    private boolean[] __isset_bit_vector;
    String authenticationToken;
    int afterUSN;
    int maxEntries;
    boolean fullSyncOnly;

    static {
        // Requirement type 3 marks all four fields as default; the map is made unmodifiable and
        // registered with FieldMetaData for this class.
        Map map = new EnumMap<>(GetSyncChunkField.class);
        map.put(GetSyncChunkField.AUTHENTICATION_TOKEN, new FieldMetaData("authenticationToken", (byte) 3, new FieldValueMetaData((byte) 11)));
        map.put(GetSyncChunkField.AFTER_USN, new FieldMetaData("afterUSN", (byte) 3, new FieldValueMetaData((byte) 8)));
        map.put(GetSyncChunkField.MAX_ENTRIES, new FieldMetaData("maxEntries", (byte) 3, new FieldValueMetaData((byte) 8)));
        map.put(GetSyncChunkField.FULL_SYNC_ONLY, new FieldMetaData("fullSyncOnly", (byte) 3, new FieldValueMetaData((byte) 2)));
        metaDataMap = Collections.unmodifiableMap(map);
        FieldMetaData.addStructMetaDataMap(GetSyncChunkArgs.class, metaDataMap);
    }

    public GetSyncChunkArgs() {
        this.__isset_bit_vector = new boolean[3];
    }

    /**
     * Copies the flag array into a fresh one so the two objects never share flags; the token
     * String reference is shared, Strings being immutable, and the primitives are copied by value
     * whatever their flags say.
     */
    public GetSyncChunkArgs(GetSyncChunkArgs getSyncChunkArgs) {
        this.__isset_bit_vector = new boolean[3];
        System.arraycopy(getSyncChunkArgs.__isset_bit_vector, 0, this.__isset_bit_vector, 0, getSyncChunkArgs.__isset_bit_vector.length);
        if (getSyncChunkArgs.isSetAuthenticationToken()) {
            this.authenticationToken = getSyncChunkArgs.authenticationToken;
        }
        this.afterUSN = getSyncChunkArgs.afterUSN;
        this.maxEntries = getSyncChunkArgs.maxEntries;
        this.fullSyncOnly = getSyncChunkArgs.fullSyncOnly;
    }

    /**
     * Marks all three primitives set even when given 0 or false, while the token stays unset if
     * str is null.
     */
    public GetSyncChunkArgs(String str, int i, int i2, boolean z) {
        this();
        this.authenticationToken = str;
        this.afterUSN = i;
        setAfterUSNIsSet(true);
        this.maxEntries = i2;
        setMaxEntriesIsSet(true);
        this.fullSyncOnly = z;
        setFullSyncOnlyIsSet(true);
    }

    public GetSyncChunkArgs copy() {
        return new GetSyncChunkArgs(this);
    }

    public void setAuthenticationToken(String str) {
        this.authenticationToken = str;
    }

    /**
     * Passing true has no effect; only false clears the token to null.
     */
    public void setAuthenticationTokenIsSet(boolean z) {
        if (!z) {
            this.authenticationToken = null;
        }
    }

    /**
     * Every primitive setter also records the field as set, so setting afterUSN to 0 still makes
     * isSetAfterUSN return true.
     */
    public void setAfterUSN(int i) {
        this.afterUSN = i;
        setAfterUSNIsSet(true);
    }

    /**
     * The token is compared by set-ness and then String.equals; the three primitives are compared
     * by value without looking at their flags. Example: an object with afterUSN unset and holding
     * 0 matches one with afterUSN set to 0.
     */
    public boolean isEqualTo(GetSyncChunkArgs getSyncChunkArgs) {
        boolean z;
        if (getSyncChunkArgs == null) {
            return false;
        }
        boolean isSetAuthenticationToken = isSetAuthenticationToken();
        boolean isSetAuthenticationToken2 = getSyncChunkArgs.isSetAuthenticationToken();
        if ((isSetAuthenticationToken || isSetAuthenticationToken2) && (!isSetAuthenticationToken || !isSetAuthenticationToken2 || !this.authenticationToken.equals(getSyncChunkArgs.authenticationToken))) {
            z = false;
        } else {
            z = true;
        }
        if (!z || this.afterUSN != getSyncChunkArgs.afterUSN || this.maxEntries != getSyncChunkArgs.maxEntries || this.fullSyncOnly != getSyncChunkArgs.fullSyncOnly) {
            return false;
        }
        return true;
    }

    /**
     * Wraps primitives in new Integer and Boolean objects, so a value comes back even for an unset
     * field, e.g. 0 for a fresh object's afterUSN.
     */
    public Object getField(GetSyncChunkField getSyncChunkField) {
        switch (getSyncChunkField) {
            case AUTHENTICATION_TOKEN:
                return getAuthenticationToken();
            case AFTER_USN:
                return new Integer(getAfterUSN());
            case MAX_ENTRIES:
                return new Integer(getMaxEntries());
            case FULL_SYNC_ONLY:
                return new Boolean(getFullSyncOnly());
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * A null value unsets the field: for the token it nulls the reference, for primitives it drops
     * the flag and leaves the stored number or boolean in place. Non-null values must be Integer
     * for AFTER_USN and MAX_ENTRIES and Boolean for FULL_SYNC_ONLY, or the cast throws
     * ClassCastException.
     */
    public void setField(GetSyncChunkField getSyncChunkField, Object obj) {
        switch (getSyncChunkField) {
            case AUTHENTICATION_TOKEN:
                if (obj == null) {
                    unsetAuthenticationToken();
                    return;
                } else {
                    setAuthenticationToken((String) obj);
                    return;
                }
            case AFTER_USN:
                if (obj == null) {
                    unsetAfterUSN();
                    return;
                } else {
                    setAfterUSN(((Integer) obj).intValue());
                    return;
                }
            case MAX_ENTRIES:
                if (obj == null) {
                    unsetMaxEntries();
                    return;
                } else {
                    setMaxEntries(((Integer) obj).intValue());
                    return;
                }
            case FULL_SYNC_ONLY:
                if (obj == null) {
                    unsetFullSyncOnly();
                    return;
                } else {
                    setFullSyncOnly(((Boolean) obj).booleanValue());
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Orders by class name when classes differ, then for each field in id order by set-ness, unset
     * before set, and when both are set by value through TBaseHelper.compareTo. Example: equal
     * tokens with afterUSN 5 against 9, both set, return a negative number at the afterUSN step.
     */
    public int compareToOther(GetSyncChunkArgs getSyncChunkArgs) {
        int i;
        int i2;
        int i3;
        if (!getClass().equals(getSyncChunkArgs.getClass())) {
            return getClass().getName().compareTo(getSyncChunkArgs.getClass().getName());
        }
        int compareTo = Boolean.valueOf(isSetAuthenticationToken()).compareTo(Boolean.valueOf(getSyncChunkArgs.isSetAuthenticationToken()));
        if (compareTo != 0) {
            return compareTo;
        }
        if (isSetAuthenticationToken() && (i3 = TBaseHelper.compareTo(this.authenticationToken, getSyncChunkArgs.authenticationToken)) != 0) {
            return i3;
        }
        int compareTo2 = Boolean.valueOf(isSetAfterUSN()).compareTo(Boolean.valueOf(getSyncChunkArgs.isSetAfterUSN()));
        if (compareTo2 != 0) {
            return compareTo2;
        }
        if (isSetAfterUSN() && (i2 = TBaseHelper.compareTo(this.afterUSN, getSyncChunkArgs.afterUSN)) != 0) {
            return i2;
        }
        int compareTo3 = Boolean.valueOf(isSetMaxEntries()).compareTo(Boolean.valueOf(getSyncChunkArgs.isSetMaxEntries()));
        if (compareTo3 != 0) {
            return compareTo3;
        }
        if (isSetMaxEntries() && (i = TBaseHelper.compareTo(this.maxEntries, getSyncChunkArgs.maxEntries)) != 0) {
            return i;
        }
        int compareTo4 = Boolean.valueOf(isSetFullSyncOnly()).compareTo(Boolean.valueOf(getSyncChunkArgs.isSetFullSyncOnly()));
        if (compareTo4 != 0) {
            return compareTo4;
        }
        // Reaching this line means compareTo4 is 0, so returning it reports equality when
        // fullSyncOnly is unset on both sides or equal.
        if (!isSetFullSyncOnly() || (i = TBaseHelper.compareTo(this.fullSyncOnly, getSyncChunkArgs.fullSyncOnly)) == 0) {
            return compareTo4;
        }
        return i;
    }

    public String getAuthenticationToken() {
        return this.authenticationToken;
    }

    public void setMaxEntries(int i) {
        this.maxEntries = i;
        setMaxEntriesIsSet(true);
    }

    public void setAfterUSNIsSet(boolean z) {
        this.__isset_bit_vector[AFTER_USN_ISSET_ID] = z;
    }

    public boolean isSetField(GetSyncChunkField getSyncChunkField) {
        if (getSyncChunkField == null) {
            throw new IllegalArgumentException();
        }
        switch (getSyncChunkField) {
            case AUTHENTICATION_TOKEN:
                return isSetAuthenticationToken();
            case AFTER_USN:
                return isSetAfterUSN();
            case MAX_ENTRIES:
                return isSetMaxEntries();
            case FULL_SYNC_ONLY:
                return isSetFullSyncOnly();
            default:
                throw new IllegalStateException();
        }
    }

    public GetSyncChunkField getFieldById(int i) {
        return GetSyncChunkField.findByThriftId(i);
    }

    public void setMaxEntriesIsSet(boolean z) {
        this.__isset_bit_vector[MAX_ENTRIES_ISSET_ID] = z;
    }

    public void unsetAuthenticationToken() {
        this.authenticationToken = null;
    }

    @Override
    public void clear() {
        // Resets flags and values together, returning primitives to 0 and false so the object
        // matches one from the no-argument constructor.
        this.authenticationToken = null;
        setAfterUSNIsSet(false);
        this.afterUSN = 0;
        setMaxEntriesIsSet(false);
        this.maxEntries = 0;
        setFullSyncOnlyIsSet(false);
        this.fullSyncOnly = false;
    }

    @Override
    public int compareTo(Object obj) {
        return compareToOther((GetSyncChunkArgs) obj);
    }

    public void setFullSyncOnly(boolean z) {
        this.fullSyncOnly = z;
        setFullSyncOnlyIsSet(true);
    }

    public boolean isSetAuthenticationToken() {
        return this.authenticationToken != null;
    }

    @Override
    public TBase deepCopy() {
        return copy();
    }

    public int getAfterUSN() {
        return this.afterUSN;
    }

    public void setFullSyncOnlyIsSet(boolean z) {
        this.__isset_bit_vector[FULL_SYNC_ONLY_ISSET_ID] = z;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof GetSyncChunkArgs)) {
            return false;
        }
        return isEqualTo((GetSyncChunkArgs) obj);
    }

    public void unsetAfterUSN() {
        // Only the flag is cleared; afterUSN keeps its last value, which getAfterUSN, toString and
        // write still expose.
        this.__isset_bit_vector[AFTER_USN_ISSET_ID] = false;
    }

    @Override
    public TFieldIdEnum fieldForId(int i) {
        return getFieldById(i);
    }

    public boolean isSetAfterUSN() {
        return this.__isset_bit_vector[AFTER_USN_ISSET_ID];
    }

    @Override
    public Object getFieldValue(TFieldIdEnum tFieldIdEnum) {
        return getField((GetSyncChunkField) tFieldIdEnum);
    }

    public int getMaxEntries() {
        return this.maxEntries;
    }

    @Override
    public int hashCode() {
        // Every instance hashes to the same constant, which stays consistent with equals for any
        // field values.
        return 0;
    }

    public void unsetMaxEntries() {
        this.__isset_bit_vector[MAX_ENTRIES_ISSET_ID] = false;
    }

    @Override
    public boolean isSet(TFieldIdEnum tFieldIdEnum) {
        return isSetField((GetSyncChunkField) tFieldIdEnum);
    }

    public boolean isSetMaxEntries() {
        return this.__isset_bit_vector[MAX_ENTRIES_ISSET_ID];
    }

    public boolean getFullSyncOnly() {
        return this.fullSyncOnly;
    }

    public void unsetFullSyncOnly() {
        this.__isset_bit_vector[FULL_SYNC_ONLY_ISSET_ID] = false;
    }

    public boolean isSetFullSyncOnly() {
        return this.__isset_bit_vector[FULL_SYNC_ONLY_ISSET_ID];
    }

    /**
     * Performs no checks; read calls it after the stop field and write calls it before anything is
     * written.
     */
    public void validate() {
    }

    @Override
    public void read(TProtocol tProtocol) throws TException {
        tProtocol.readStructBegin();
        while (true) {
            TField readFieldBegin = tProtocol.readFieldBegin();
            if (readFieldBegin.type == 0) {
                tProtocol.readStructEnd();
                validate();
                return;
            }
            switch (readFieldBegin.id) {
                case 1:
                    if (readFieldBegin.type != 11) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    } else {
                        this.authenticationToken = tProtocol.readString();
                        break;
                    }
                case 2:
                    if (readFieldBegin.type != 8) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    } else {
                        this.afterUSN = tProtocol.readI32();
                        setAfterUSNIsSet(true);
                        break;
                    }
                case 3:
                    if (readFieldBegin.type != 8) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    } else {
                        this.maxEntries = tProtocol.readI32();
                        setMaxEntriesIsSet(true);
                        break;
                    }
                case 4:
                    if (readFieldBegin.type != 2) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    } else {
                        this.fullSyncOnly = tProtocol.readBool();
                        setFullSyncOnlyIsSet(true);
                        break;
                    }
                default:
                    TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                    break;
            }
            tProtocol.readFieldEnd();
        }
    }

    @Override
    public void setFieldValue(TFieldIdEnum tFieldIdEnum, Object obj) {
        setField((GetSyncChunkField) tFieldIdEnum, obj);
    }

    @Override
    public String toString() {
        // Prints the token, or the text null, and the three primitives as stored whether set or
        // not; a new object gives getSyncChunk_args(authenticationToken:null, afterUSN:0,
        // maxEntries:0, fullSyncOnly:false).
        StringBuilder sb = new StringBuilder("getSyncChunk_args(");
        sb.append("authenticationToken:");
        if (this.authenticationToken == null) {
            sb.append("null");
        } else {
            sb.append(this.authenticationToken);
        }
        sb.append(", ");
        sb.append("afterUSN:");
        sb.append(this.afterUSN);
        sb.append(", ");
        sb.append("maxEntries:");
        sb.append(this.maxEntries);
        sb.append(", ");
        sb.append("fullSyncOnly:");
        sb.append(this.fullSyncOnly);
        sb.append(")");
        return sb.toString();
    }

    @Override
    public void write(TProtocol tProtocol) throws TException {
        // The token is written only when non-null, while afterUSN, maxEntries and fullSyncOnly are
        // written every time from their current values without consulting their flags, so an unset
        // primitive goes out as 0 or false.
        validate();
        tProtocol.writeStructBegin(STRUCT_DESC);
        if (this.authenticationToken != null) {
            tProtocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            tProtocol.writeString(this.authenticationToken);
            tProtocol.writeFieldEnd();
        }
        tProtocol.writeFieldBegin(AFTER_USN_FIELD_DESC);
        tProtocol.writeI32(this.afterUSN);
        tProtocol.writeFieldEnd();
        tProtocol.writeFieldBegin(MAX_ENTRIES_FIELD_DESC);
        tProtocol.writeI32(this.maxEntries);
        tProtocol.writeFieldEnd();
        tProtocol.writeFieldBegin(FULL_SYNC_ONLY_FIELD_DESC);
        tProtocol.writeBool(this.fullSyncOnly);
        tProtocol.writeFieldEnd();
        // The closing stop field is what ends the reading loop on the receiving side.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
