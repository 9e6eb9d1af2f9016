/*
 * Holds the reply of a getResourceRecognition call as a Thrift struct: either a success byte array
 * or one of three exception structs. Each field counts as set only when it is non-null. Generic
 * TBase calls (fieldForId, getFieldValue, setFieldValue, isSet) cast their TFieldIdEnum to
 * GetResourceRecognitionResultField and switch onto the typed getters, setters and isSet checks.
 * read fills fields from a protocol stream until the stop marker, while write emits only the first
 * set field in id order. equals and compareTo walk the four fields in id order, and the static
 * block publishes the field metadata before any instance exists.
 */
package com.ads.rpc;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import com.ads.errors.NotFoundException;
import com.ads.errors.SystemException;
import com.ads.errors.UserException;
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

public class GetResourceRecognitionResult
    implements Serializable, Cloneable, TBase {
    /**
     * Struct name written by write. The field descriptors below pair each wire name with a Thrift
     * type code (11 for string or binary, 12 for a nested struct) and with its field id 0 to 3,
     * which read's switch matches against.
     */
    private static final TStruct STRUCT_DESC = new TStruct("getResourceRecognition_result");
    private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 11, (short) 0);
    private static final TField USER_EXCEPTION_FIELD_DESC = new TField("userException", (byte) 12,
        (short) 1);
    private static final TField SYSTEM_EXCEPTION_FIELD_DESC = new TField("systemException", (byte) 12,
        (short) 2);
    private static final TField NOT_FOUND_EXCEPTION_FIELD_DESC = new TField("notFoundException", (byte) 12,
        (short) 3);
    /**
     * Unmodifiable map from each field constant to its metadata, built once in the static block.
     */
    public static final Map metaDataMap;
    /**
     * The only sign that any of these four fields is present is that it is non-null; there are no
     * separate isset flags, so assigning null and unsetting are the same thing.
     */
    byte success[];
    UserException userException;
    SystemException systemException;
    NotFoundException notFoundException;

    static {
        // An EnumMap keyed by the field enum keeps entries in declaration order, ids 0 to 3, and
        // each entry uses the same type code as the matching field descriptor.
        Map tmpMetaDataMap = new EnumMap(GetResourceRecognitionResultField.class);
        tmpMetaDataMap.put(GetResourceRecognitionResultField.SUCCESS,
            new FieldMetaData("success", (byte) 3, new FieldValueMetaData((byte) 11)));
        tmpMetaDataMap.put(GetResourceRecognitionResultField.USER_EXCEPTION,
            new FieldMetaData("userException", (byte) 3, new FieldValueMetaData((byte) 12)));
        tmpMetaDataMap.put(GetResourceRecognitionResultField.SYSTEM_EXCEPTION,
            new FieldMetaData("systemException", (byte) 3, new FieldValueMetaData((byte) 12)));
        tmpMetaDataMap.put(GetResourceRecognitionResultField.NOT_FOUND_EXCEPTION,
            new FieldMetaData("notFoundException", (byte) 3, new FieldValueMetaData((byte) 12)));
        // Wrapped before registration, so the map handed to FieldMetaData and exposed publicly
        // cannot be changed through either reference.
        metaDataMap = Collections.unmodifiableMap(tmpMetaDataMap);
        FieldMetaData.addStructMetaDataMap(GetResourceRecognitionResult.class, metaDataMap);
    }

    public GetResourceRecognitionResult() {
    }

    /**
     * Copy constructor. The success bytes are duplicated into a fresh array of the same length, so
     * later writes to either array do not reach the other. Each set exception is rebuilt through
     * its own constructor that takes the source exception, and unset fields stay null.
     */
    public GetResourceRecognitionResult(GetResourceRecognitionResult other) {
        if (other.isSetSuccess()) {
            success = new byte[other.success.length];
            System.arraycopy(other.success, 0, success, 0, other.success.length);
        }
        if (other.isSetUserException()) {
            userException = new UserException(other.userException);
        }
        if (other.isSetSystemException()) {
            systemException = new SystemException(other.systemException);
        }
        if (other.isSetNotFoundException()) {
            notFoundException = new NotFoundException(other.notFoundException);
        }
    }

    /**
     * Stores the given references as they are. A null leaves the matching field unset, and the
     * array is not copied, so the caller still shares it.
     */
    public GetResourceRecognitionResult(byte success[], UserException userException, SystemException systemException, NotFoundException notFoundException) {
        this();
        this.success = success;
        this.userException = userException;
        this.systemException = systemException;
        this.notFoundException = notFoundException;
    }

    public GetResourceRecognitionResult copyInstance() {
        return new GetResourceRecognitionResult(this);
    }

    /**
     * Returns null for any id other than 0 to 3, as the enum lookup does.
     */
    public GetResourceRecognitionResultField findByThriftId(int i) {
        return GetResourceRecognitionResultField.findByThriftId(i);
    }

    /**
     * Returns the field's current value, which is null when the field is unset. A null constant
     * fails in the switch with NullPointerException, and the default branch is reached only by a
     * constant that has no case here.
     */
    public Object fieldValue(GetResourceRecognitionResultField f) {
        Object obj;
        switch (f){
            case SUCCESS:
                obj = getSuccess();
                break;
            case USER_EXCEPTION:
                obj = getUserException();
                break;
            case SYSTEM_EXCEPTION:
                obj = getSystemException();
                break;
            case NOT_FOUND_EXCEPTION:
                obj = getNotFoundException();
                break;
            default:
                throw new IllegalStateException();
        }
        return obj;
    }

    public void setNotFoundException(NotFoundException notFoundException1) {
        notFoundException = notFoundException1;
    }

    public void setSystemException(SystemException systemException1) {
        systemException = systemException1;
    }

    public void setUserException(UserException userException1) {
        userException = userException1;
    }

    /**
     * A null value unsets the field; anything else is cast to the field's type, so a value of the
     * wrong type fails with ClassCastException.
     */
    public void setField(GetResourceRecognitionResultField f, Object obj){
        switch (f){
            case SUCCESS:
                if (obj == null) {
                    unsetSuccess();
                } else {
                    setSuccess((byte[]) obj);
                }
                break;
            case USER_EXCEPTION:
                if (obj == null) {
                    unsetUserException();
                } else {
                    setUserException((UserException) obj);
                }
                break;
            case SYSTEM_EXCEPTION:
                if (obj == null) {
                    unsetSystemException();
                } else {
                    setSystemException((SystemException) obj);
                }
                break;
            case NOT_FOUND_EXCEPTION:
                if (obj == null) {
                    unsetNotFoundException();
                } else {
                    setNotFoundException((NotFoundException) obj);
                }
                break;
            default:
                return;
        }
    }

    /**
     * Passing false clears success. Passing true changes nothing, because presence comes only from
     * the array being non-null and cannot be set without a value.
     */
    public void setSuccessSet(boolean flag) {
        if (!flag) {
            success = null;
        }
    }

    public void setSuccess(byte abyte0[]) {
        success = abyte0;
    }

    /**
     * Compares field by field in id order. A field unset on both sides is skipped, one set on only
     * one side makes the result false, and one set on both is compared by value: bytes through
     * TBaseHelper, exceptions through their own isEqualTo. For example, two results holding
     * distinct arrays both containing {1,2}, with no exceptions, are equal.
     */
    public boolean isEqualTo(GetResourceRecognitionResult getresourcerecognitionresult) {
        if (getresourcerecognitionresult == null) {
            return false;
        }
        boolean flag = isSetSuccess();
        boolean flag1 = getresourcerecognitionresult.isSetSuccess();
        if (flag || flag1) {
            if (!flag || !flag1 || TBaseHelper.compareTo(success, getresourcerecognitionresult.success) != 0) {
                return false;
            }
        }
        boolean flag2 = isSetUserException();
        boolean flag3 = getresourcerecognitionresult.isSetUserException();
        if (flag2 || flag3) {
            if (!flag2 || !flag3 || !userException.isEqualTo(getresourcerecognitionresult.userException)) {
                return false;
            }
        }
        boolean flag4 = isSetSystemException();
        boolean flag5 = getresourcerecognitionresult.isSetSystemException();
        if (flag4 || flag5) {
            if (!flag4 || !flag5 || !systemException.isEqualTo(getresourcerecognitionresult.systemException)) {
                return false;
            }
        }
        boolean flag6 = isSetNotFoundException();
        boolean flag7 = getresourcerecognitionresult.isSetNotFoundException();
        if (flag6 || flag7) {
            if (!flag6 || !flag7 || !notFoundException.isEqualTo(getresourcerecognitionresult.notFoundException)) {
                return false;
            }
        }
        return true;
    }

    /**
     * When the classes differ, orders by class name. Otherwise, for each field in id order, it
     * compares presence before value, and Boolean false sorts before true, so an unset field ranks
     * lower. For example, if this result has no success and the other has one, the first presence
     * check gives -1 and no later field is examined. The argument must be non-null because
     * getClass is called on it.
     */
    public int compareToOther(GetResourceRecognitionResult getresourcerecognitionresult) {
        int l;
        if (!getClass().equals(getresourcerecognitionresult.getClass())) {
            return getClass().getName().compareTo(getresourcerecognitionresult.getClass().getName());
        }
        if ((l = Boolean.valueOf(isSetSuccess()).compareTo(Boolean.valueOf(getresourcerecognitionresult.isSetSuccess()))) != 0) {
            return l;
        }
        if (isSetSuccess()){
            if ((l = TBaseHelper.compareTo(success, getresourcerecognitionresult.success)) != 0) {
                return l;
            }
        }
        if ((l = Boolean.valueOf(isSetUserException()).compareTo(Boolean.valueOf(getresourcerecognitionresult.isSetUserException()))) != 0) {
            return l;
        }
        if (isSetUserException()){
            if ((l = TBaseHelper.compareTo(userException, getresourcerecognitionresult.userException)) != 0) {
                return l;
            }
        }
        if ((l = Boolean.valueOf(isSetSystemException()).compareTo(Boolean.valueOf(getresourcerecognitionresult.isSetSystemException()))) != 0) {
            return l;
        }
        if (isSetSystemException()){
            if ((l = TBaseHelper.compareTo(systemException, getresourcerecognitionresult.systemException)) != 0) {
                return l;
            }
        }
        if ((l = Boolean.valueOf(isSetNotFoundException()).compareTo(Boolean.valueOf(getresourcerecognitionresult.isSetNotFoundException()))) != 0) {
            return l;
        }
        if (isSetNotFoundException()){
            if ((l = TBaseHelper.compareTo(notFoundException, getresourcerecognitionresult.notFoundException)) != 0) {
                return l;
            }
        }
        return 0;
    }

    public void setUserExceptionSet(boolean flag) {
        if (!flag) {
            userException = null;
        }
    }

    /**
     * Unlike fieldValue, a null constant is rejected up front with IllegalArgumentException.
     */
    public boolean isSetField(GetResourceRecognitionResultField f) {
        if (f == null) {
            throw new IllegalArgumentException();
        }
        boolean obj;
        switch (f){
            case SUCCESS:
                obj = isSetSuccess();
                break;
            case USER_EXCEPTION:
                obj = isSetUserException();
                break;
            case SYSTEM_EXCEPTION:
                obj = isSetSystemException();
                break;
            case NOT_FOUND_EXCEPTION:
                obj = isSetNotFoundException();
                break;
            default:
                throw new IllegalStateException();
        }
        return obj;
    }

    public byte[] getSuccess() {
        return success;
    }

    public void unsetSuccess() {
        success = null;
    }

    public void setSystemExceptionSet(boolean flag) {
        if (!flag) {
            systemException = null;
        }
    }

    /**
     * Resets all four fields to null, so write would then emit a struct holding only the stop
     * marker.
     */
    public void clear() {
        success = null;
        userException = null;
        systemException = null;
        notFoundException = null;
    }

    /**
     * The cast makes an argument of an unrelated type fail with ClassCastException before
     * compareToOther's class-name check can run.
     */
    public int compareTo(Object obj) {
        return compareToOther((GetResourceRecognitionResult) obj);
    }

    public void setNotFoundExceptionSet(boolean flag) {
        if (!flag) {
            notFoundException = null;
        }
    }

    public boolean isSetSuccess() {
        return success != null;
    }

    /**
     * Goes through the copy constructor, so the byte array is duplicated rather than shared.
     */
    public TBase deepCopy() {
        return copyInstance();
    }

    public UserException getUserException() {
        return userException;
    }

    /**
     * Any non-null instance of this class, including a subclass, is compared through isEqualTo;
     * everything else is unequal.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj instanceof GetResourceRecognitionResult) {
            return isEqualTo((GetResourceRecognitionResult) obj);
        }
        return false;
    }

    public void unsetUserException() {
        userException = null;
    }

    public TFieldIdEnum fieldForId(int i) {
        return findByThriftId(i);
    }

    public boolean isSetUserException() {
        return userException != null;
    }

    public Object getFieldValue(TFieldIdEnum tfieldidenum) {
        return fieldValue((GetResourceRecognitionResultField) tfieldidenum);
    }

    public SystemException getSystemException() {
        return systemException;
    }

    /**
     * A constant hash is consistent with equals, since any two equal results return the same
     * value.
     */
    public int hashCode() {
        return 0;
    }

    public void unsetSystemException() {
        systemException = null;
    }

    public boolean isSet(TFieldIdEnum tfieldidenum) {
        return isSetField((GetResourceRecognitionResultField) tfieldidenum);
    }

    public boolean isSetSystemException() {
        return systemException != null;
    }

    public NotFoundException getNotFoundException() {
        return notFoundException;
    }

    public void unsetNotFoundException() {
        notFoundException = null;
    }

    public boolean isSetNotFoundException() {
        return notFoundException != null;
    }

    /**
     * Checks nothing, so any mix of set and unset fields passes; read still calls it once parsing
     * ends.
     */
    public void validate() {

    }

    /**
     * Reads fields until the stop marker, whose type code is 0. Fields absent from the stream keep
     * whatever value this object already had, so reading into a reused instance needs clear first
     * to avoid leftover values.
     */
    public void read(TProtocol tprotocol) throws TException {
        tprotocol.readStructBegin();
        do {
            TField tfield = tprotocol.readFieldBegin();
            if (tfield.type == 0) {
                break;
            }
            // The default label comes first but still catches only ids other than 0 to 3. Those
            // ids are skipped, so a stream carrying extra fields can still be parsed.
            switch (tfield.id) {
                default:
                    TProtocolUtil.skip(tprotocol, tfield.type);
                    break;
                case 0:
                    // A known id arriving with an unexpected type code is skipped instead of read,
                    // leaving the field unchanged.
                    if (tfield.type == 11) {
                        success = tprotocol.readBytes();
                    } else {
                        TProtocolUtil.skip(tprotocol, tfield.type);
                    }
                    break;
                case 1:
                    if (tfield.type == 12) {
                        // A fresh exception object is made before reading, so values from an
                        // earlier read are not merged into it.
                        userException = new UserException();
                        userException.read(tprotocol);
                    } else {
                        TProtocolUtil.skip(tprotocol, tfield.type);
                    }
                    break;
                case 2:
                    if (tfield.type == 12) {
                        systemException = new SystemException();
                        systemException.read(tprotocol);
                    } else {
                        TProtocolUtil.skip(tprotocol, tfield.type);
                    }
                    break;
                case 3:
                    if (tfield.type == 12) {
                        notFoundException = new NotFoundException();
                        notFoundException.read(tprotocol);
                    } else {
                        TProtocolUtil.skip(tprotocol, tfield.type);
                    }
                    break;
            }
            // Each field is closed whether it was read or skipped, which keeps the protocol in
            // step for the next readFieldBegin.
            tprotocol.readFieldEnd();
        } while (true);
        tprotocol.readStructEnd();
        validate();
    }

    public void setFieldValue(TFieldIdEnum tfieldidenum, Object obj) {
        setField((GetResourceRecognitionResultField) tfieldidenum, obj);
    }

    /**
     * Prints every field, with null for unset ones. The success bytes are formatted by TBaseHelper
     * rather than shown as the array's identity string.
     */
    public String toString() {
        StringBuilder sb = new StringBuilder("getResourceRecognition_result(");
        sb.append("success:");
        if (success == null) {
            sb.append("null");
        } else {
            TBaseHelper.toString(success, sb);
        }
        sb.append(", ");
        sb.append("userException:");
        if (userException == null) {
            sb.append("null");
        } else {
            sb.append(userException);
        }
        sb.append(", ");
        sb.append("systemException:");
        if (systemException == null) {
            sb.append("null");
        } else {
            sb.append(systemException);
        }
        sb.append(", ");
        sb.append("notFoundException:");
        if (notFoundException == null) {
            sb.append("null");
        } else {
            sb.append(notFoundException);
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Emits at most one field: the else-if chain picks the first set one in id order, which is
     * success, then userException, systemException and notFoundException. For example, a result
     * holding both success bytes and a userException writes only the bytes. Unlike the args
     * struct's write, this one does not call validate.
     */
    public void write(TProtocol tprotocol) throws TException {
        tprotocol.writeStructBegin(STRUCT_DESC);
        if (isSetSuccess()){
            tprotocol.writeFieldBegin(SUCCESS_FIELD_DESC);
            tprotocol.writeBinary(success);
            tprotocol.writeFieldEnd();
        } else if (isSetUserException()) {
            tprotocol.writeFieldBegin(USER_EXCEPTION_FIELD_DESC);
            userException.write(tprotocol);
            tprotocol.writeFieldEnd();
        } else if (isSetSystemException()) {
            tprotocol.writeFieldBegin(SYSTEM_EXCEPTION_FIELD_DESC);
            systemException.write(tprotocol);
            tprotocol.writeFieldEnd();
        } else if (isSetNotFoundException()) {
            tprotocol.writeFieldBegin(NOT_FOUND_EXCEPTION_FIELD_DESC);
            notFoundException.write(tprotocol);
            tprotocol.writeFieldEnd();
        }
        // The stop marker is written even when no field is set, so the reader's loop still ends.
        tprotocol.writeFieldStop();
        tprotocol.writeStructEnd();
    }
}
