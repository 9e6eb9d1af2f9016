/*
 * Carries the two string arguments of a getResourceSearchText call, an authentication token and a
 * guid, as a Thrift struct with field ids 1 and 2. Each field counts as set only when non-null, so
 * the isSet, unset and setXxxSet methods all reduce to null checks. Generic TBase access casts to
 * GetResourceSearchTextArgsField and switches onto the typed accessors. read parses fields until
 * the stop marker, write emits each non-null field, and equals and compareTo walk the fields in id
 * order.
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

public class GetResourceSearchTextArgs
    implements Serializable, Cloneable, TBase {
    private static final TStruct STRUCT_DESC = new TStruct("getResourceSearchText_args");
    /**
     * Field ids here start at 1. read's cases 1 and 2 must match these ids and the string type
     * code 11.
     */
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11,
        (short) 1);
    private static final TField GUID_FIELD_DESC = new TField("guid", (byte) 11, (short) 2);
    /**
     * Unmodifiable metadata map built once in the static block.
     */
    public static final Map metaDataMap;
    /**
     * Both fields are unset when null; there are no separate isset flags.
     */
    String authenticationToken;
    String guid;

    static {
        Map tmpMetaDataMap = new EnumMap(GetResourceSearchTextArgsField.class);
        tmpMetaDataMap.put(GetResourceSearchTextArgsField.AUTHENTICATION_TOKEN,
            new FieldMetaData("authenticationToken", (byte) 3, new FieldValueMetaData((byte) 11)));
        // The extra Guid argument records the typedef name of the guid field in its metadata; on
        // the wire it is still a plain string.
        tmpMetaDataMap.put(GetResourceSearchTextArgsField.GUID,
            new FieldMetaData("guid", (byte) 3, new FieldValueMetaData((byte) 11, "Guid")));
        metaDataMap = Collections.unmodifiableMap(tmpMetaDataMap);
        FieldMetaData.addStructMetaDataMap(GetResourceSearchTextArgs.class, metaDataMap);
    }

    public GetResourceSearchTextArgs() {
    }

    /**
     * Copies the references. Since String is immutable, sharing them cannot let one copy change
     * the other.
     */
    public GetResourceSearchTextArgs(GetResourceSearchTextArgs other) {
        if (other.isSetAuthenticationToken()) {
            authenticationToken = other.authenticationToken;
        }
        if (other.isSetGuid()) {
            guid = other.guid;
        }
    }

    /**
     * A null argument simply leaves the matching field unset.
     */
    public GetResourceSearchTextArgs(String authenticationToken, String guid) {
        this();
        this.authenticationToken = authenticationToken;
        this.guid = guid;
    }

    public GetResourceSearchTextArgs copyInstance() {
        return new GetResourceSearchTextArgs(this);
    }

    public GetResourceSearchTextArgsField findByThriftId(int i) {
        return GetResourceSearchTextArgsField.findByThriftId(i);
    }

    /**
     * Returns null for an unset field. A null constant fails in the switch with
     * NullPointerException.
     */
    public Object fieldValue(GetResourceSearchTextArgsField f) {
        Object obj;
        switch (f){
            case AUTHENTICATION_TOKEN:
                obj = getAuthenticationToken();
                break;
            case GUID:
                obj = getGuid();
                break;
            default:
                throw new IllegalStateException();
        }
        return obj;
    }

    public void setAuthenticationToken(String s) {
        authenticationToken = s;
    }

    /**
     * False clears the token. True is a no-op, because a field becomes set only when a non-null
     * string is assigned.
     */
    public void setAuthenticationTokenSet(boolean flag) {
        if (!flag) {
            authenticationToken = null;
        }
    }

    /**
     * A field absent on both sides is skipped, one present on only one side makes the result
     * false, and one present on both is compared with String.equals. For example, two args with
     * token "a" and no guid are equal, but if only one of them has a guid they are not.
     */
    public boolean isEqualTo(GetResourceSearchTextArgs getresourcesearchtextargs) {
        if (getresourcesearchtextargs == null) {
            return false;
        }
        boolean flag = isSetAuthenticationToken();
        boolean flag1 = getresourcesearchtextargs.isSetAuthenticationToken();
        if (flag || flag1) {
            if (!flag || !flag1 || !authenticationToken.equals(getresourcesearchtextargs.authenticationToken)) {
                return false;
            }
        }
        boolean flag2 = isSetGuid();
        boolean flag3 = getresourcesearchtextargs.isSetGuid();
        if (flag2 || flag3) {
            if (!flag2 || !flag3 || !guid.equals(getresourcesearchtextargs.guid)) {
                return false;
            }
        }
        return true;
    }

    /**
     * After the class-name check, compares presence before value for each field in id order, with
     * unset ranking below set through Boolean ordering; string values are compared through
     * TBaseHelper. For example, with equal tokens, guid "b" against "c" gives a negative result
     * from the second field.
     */
    public int compareToOther(GetResourceSearchTextArgs getresourcesearchtextargs) {
        int l;
        if (!getClass().equals(getresourcesearchtextargs.getClass())) {
            return getClass().getName().compareTo(getresourcesearchtextargs.getClass().getName());
        }
        if ((l = Boolean.valueOf(isSetAuthenticationToken()).compareTo(Boolean.valueOf(getresourcesearchtextargs.isSetAuthenticationToken()))) != 0) {
            return l;
        }
        if (isSetAuthenticationToken()){
            if ((l = TBaseHelper.compareTo(authenticationToken, getresourcesearchtextargs.authenticationToken)) != 0) {
                return l;
            }
        }
        if ((l = Boolean.valueOf(isSetGuid()).compareTo(Boolean.valueOf(getresourcesearchtextargs.isSetGuid()))) != 0) {
            return l;
        }
        if (isSetGuid()){
            if ((l = TBaseHelper.compareTo(guid, getresourcesearchtextargs.guid)) != 0) {
                return l;
            }
        }
        return 0;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public void setGuid(String s) {
        guid = s;
    }

    public void setGuidSet(boolean flag) {
        if (!flag) {
            guid = null;
        }
    }

    /**
     * A null constant is rejected with IllegalArgumentException before the switch.
     */
    public boolean isSetField(GetResourceSearchTextArgsField f) {
        if (f == null) {
            throw new IllegalArgumentException();
        }
        boolean obj;
        switch (f){
            case AUTHENTICATION_TOKEN:
                obj = isSetAuthenticationToken();
                break;
            case GUID:
                obj = isSetGuid();
                break;
            default:
                throw new IllegalStateException();
        }
        return obj;
    }

    public void unsetAuthenticationToken() {
        authenticationToken = null;
    }

    /**
     * Leaves both fields unset, so write would emit only the stop marker.
     */
    public void clear() {
        authenticationToken = null;
        guid = null;
    }

    public int compareTo(Object obj) {
        return compareToOther((GetResourceSearchTextArgs) obj);
    }

    public boolean isSetAuthenticationToken() {
        return authenticationToken != null;
    }

    public TBase deepCopy() {
        return copyInstance();
    }

    public String getGuid() {
        return guid;
    }

    /**
     * Delegates to isEqualTo for any instance of this class; null and other types are unequal.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof GetResourceSearchTextArgs) {
            return isEqualTo((GetResourceSearchTextArgs) obj);
        }
        return false;
    }

    public void unsetGuid() {
        guid = null;
    }

    public TFieldIdEnum fieldForId(int i) {
        return findByThriftId(i);
    }

    public boolean isSetGuid() {
        return guid != null;
    }

    public Object getFieldValue(TFieldIdEnum tfieldidenum) {
        return fieldValue((GetResourceSearchTextArgsField) tfieldidenum);
    }

    /**
     * Checks nothing, so both fields may be absent. write calls it before serializing and read
     * calls it after parsing.
     */
    public void validate() {

    }

    /**
     * A constant hash is consistent with equals, since any two equal args return the same value.
     */
    public int hashCode() {
        return 0;
    }

    public boolean isSet(TFieldIdEnum tfieldidenum) {
        return isSetField((GetResourceSearchTextArgsField) tfieldidenum);
    }

    /**
     * Fields missing from the stream keep their earlier values. Ids other than 1 and 2, and known
     * ids whose type is not 11, are skipped so that parsing continues past them.
     */
    public void read(TProtocol tprotocol) throws TException {
        tprotocol.readStructBegin();
        do {
            TField tfield = tprotocol.readFieldBegin();
            // Type code 0 is the stop marker that ends the struct.
            if (tfield.type == 0) {
                break;
            }
            switch (tfield.id) {
                default:
                    TProtocolUtil.skip(tprotocol, tfield.type);
                    break;
                case 1:
                    if (tfield.type == 11) {
                        authenticationToken = tprotocol.readString();
                    } else {
                        TProtocolUtil.skip(tprotocol, tfield.type);
                    }
                    break;
                case 2:
                    if (tfield.type == 11) {
                        guid = tprotocol.readString();
                    } else {
                        TProtocolUtil.skip(tprotocol, tfield.type);
                    }
                    break;
            }
            // Closing every field, whether read or skipped, keeps the protocol aligned for the
            // next field header.
            tprotocol.readFieldEnd();
        } while (true);
        tprotocol.readStructEnd();
        validate();
    }

    public void setFieldValue(TFieldIdEnum tfieldidenum, Object obj) {
        setField((GetResourceSearchTextArgsField) tfieldidenum, obj);
    }

    /**
     * Null unsets the field; a non-null value is cast to String, so other types fail with
     * ClassCastException.
     */
    public void setField(GetResourceSearchTextArgsField f, Object obj){
        switch (f){
            case AUTHENTICATION_TOKEN:
                if (obj == null) {
                    unsetAuthenticationToken();
                } else {
                    setAuthenticationToken((String) obj);
                }
                break;
            case GUID:
                if (obj == null) {
                    unsetGuid();
                } else {
                    setGuid((String) obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Prints both fields in id order, showing null for an unset one.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("getResourceSearchText_args(");
        sb.append("authenticationToken:");
        if (authenticationToken == null) {
            sb.append("null");
        } else {
            sb.append(authenticationToken);
        }
        sb.append(", ");
        sb.append("guid:");
        if (guid == null) {
            sb.append("null");
        } else {
            sb.append(guid);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Runs validate first, then writes each non-null field with its descriptor. An unset field is
     * left out entirely rather than written empty, and the stop marker always closes the struct.
     */
    public void write(TProtocol tprotocol) throws TException {
        validate();
        tprotocol.writeStructBegin(STRUCT_DESC);
        if (authenticationToken != null) {
            tprotocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            tprotocol.writeString(authenticationToken);
            tprotocol.writeFieldEnd();
        }
        if (guid != null) {
            tprotocol.writeFieldBegin(GUID_FIELD_DESC);
            tprotocol.writeString(guid);
            tprotocol.writeFieldEnd();
        }
        tprotocol.writeFieldStop();
        tprotocol.writeStructEnd();
    }
}
