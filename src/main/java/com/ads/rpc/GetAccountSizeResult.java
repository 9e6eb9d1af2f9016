/*
 * Holds the outcome of a getAccountSize call as a Thrift struct: a long success value, or one of
 * two exception structs, userException and systemException. read fills the fields from a TProtocol
 * and write emits them, both keyed by the field ids 0, 1 and 2, which GetAccountSizeResultField
 * maps to enum constants. The primitive success keeps its presence in a one-element boolean array,
 * while each exception field counts as present whenever it is non-null. The generic TBase
 * accessors cast their TFieldIdEnum argument to GetAccountSizeResultField and forward to the typed
 * switch methods, so only that enum's constants may be passed.
 */
package com.ads.rpc;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import com.ads.api.error.SystemException;
import com.ads.api.error.UserException;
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

public class GetAccountSizeResult implements Serializable, Cloneable, TBase {

    /**
     * Descriptors handed to the protocol on write; the byte codes are Thrift wire types (10 is
     * i64, 12 is struct) and the shorts are the field ids that read matches against.
     */
    private static final TStruct STRUCT_DESC = new TStruct("getAccountSize_result");
    private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 10, (short) 0);
    private static final TField USER_EXCEPTION_FIELD_DESC = new TField("userException", (byte) 12, (short) 1);
    private static final TField SYSTEM_EXCEPTION_FIELD_DESC = new TField("systemException", (byte) 12, (short) 2);
    private static final int NO_VALUE = 0;
    /**
     * A primitive cannot be null, so whether this value counts as present is tracked separately in
     * issetBited[0]; write emits it only when that flag is true.
     */
    long success;
    UserException userException;
    SystemException systemException;
    /**
     * Per-field metadata keyed by GetAccountSizeResultField, built once in the static block and
     * unmodifiable afterwards.
     */
    public static final Map metaDataMap;
    // Records whether the primitive success value has been assigned.
    private boolean issetBited[];

    static {
        // Requirement byte 3 is Thrift's default requirement level; registering the map with
        // FieldMetaData lets Thrift's metadata registry look it up by class.
        EnumMap emap = new EnumMap(com.ads.rpc.GetAccountSizeResultField.class);
        emap.put(com.ads.rpc.GetAccountSizeResultField.SUCCESS, new FieldMetaData("success", (byte) 3, new FieldValueMetaData((byte) 10)));
        emap.put(com.ads.rpc.GetAccountSizeResultField.USER_EXCEPTION, new FieldMetaData("userException", (byte) 3, new FieldValueMetaData((byte) 12)));
        emap.put(com.ads.rpc.GetAccountSizeResultField.SYSTEM_EXCEPTION, new FieldMetaData("systemException", (byte) 3, new FieldValueMetaData((byte) 12)));
        metaDataMap = Collections.unmodifiableMap(emap);
        FieldMetaData.addStructMetaDataMap(com.ads.rpc.GetAccountSizeResult.class, metaDataMap);
    }

    /**
     * Allocates the presence array; isSetSuccess and setSuccessIsSet index into it, so it must
     * exist before either is called.
     */
    public GetAccountSizeResult() {
        issetBited = new boolean[1];
    }

    /**
     * Marks success as set even when the value is 0, so write emits the success field rather than
     * either exception.
     */
    public GetAccountSizeResult(long l, UserException UserException, SystemException SystemException) {
        this();
        success = l;
        setSuccessIsSet(true);
        userException = UserException;
        systemException = SystemException;
    }

    /**
     * Copies the presence flags from the source array, and passes each non-null exception to a new
     * instance's constructor instead of sharing the reference.
     */
    public GetAccountSizeResult(com.ads.rpc.GetAccountSizeResult getaccountsizeresult) {
        issetBited = new boolean[1];
        System.arraycopy(getaccountsizeresult.issetBited, 0, issetBited, 0, getaccountsizeresult.issetBited.length);
        success = getaccountsizeresult.success;
        if (getaccountsizeresult.isSetUserException())
            userException = new UserException(getaccountsizeresult.userException);
        if (getaccountsizeresult.isSetSystemException())
            systemException = new SystemException(getaccountsizeresult.systemException);
    }

    public com.ads.rpc.GetAccountSizeResult copy() {
        return new GetAccountSizeResult(this);
    }

    public com.ads.rpc.GetAccountSizeResultField findField(int i) {
        return com.ads.rpc.GetAccountSizeResultField.findByThriftId(i);
    }

    /**
     * Boxes success as a Long even when it is unset, so a caller must check isSetField to tell 0
     * from absent; a null argument makes the enum switch throw NullPointerException before
     * IllegalStateException is reached.
     */
    public Object getField(com.ads.rpc.GetAccountSizeResultField getaccountsizeresultfield) {
        switch (getaccountsizeresultfield) {
            case SUCCESS:
                return new Long(getSuccess());

            case USER_EXCEPTION:
                return getUserException();

            case SYSTEM_EXCEPTION:
                return getSystemException();
        }
        throw new IllegalStateException();
    }

    public long getSuccess() {
        return success;
    }

    public UserException getUserException() {
        return userException;
    }

    public SystemException getSystemException() {
        return systemException;
    }

    /**
     * A null value clears the field rather than storing null; for SUCCESS a non-null value must be
     * a Long, or the cast throws ClassCastException.
     */
    public void setField(com.ads.rpc.GetAccountSizeResultField getaccountsizeresultfield, Object obj) {
        switch (getaccountsizeresultfield) {
            case SUCCESS:
                if (obj == null)
                    unsetSuccess();
                else
                    setSuccess(((Long) obj).longValue());
                break;

            case USER_EXCEPTION:
                if (obj == null)
                    unsetUserException();
                else
                    setUserException((UserException) obj);
                break;

            case SYSTEM_EXCEPTION:
                if (obj == null)
                    unsetSystemException();
                else
                    setSystemException((SystemException) obj);
                break;
        }
    }

    public void setSuccess(long l) {
        success = l;
        setSuccessIsSet(true);
    }

    /**
     * Only flips the presence flag; the stored success value is left as it is.
     */
    public void setSuccessIsSet(boolean flag) {
        issetBited[0] = flag;
    }

    public void unsetSuccess() {
        issetBited[0] = false;
    }

    public void setUserException(UserException UserException) {
        userException = UserException;
    }

    /**
     * Passing true has no effect, because an exception field's presence is defined by a non-null
     * reference, not by a flag.
     */
    public void setUserExceptionIsSet(boolean flag) {
        if (!flag)
            userException = null;
    }

    public void unsetUserException() {
        userException = null;
    }

    public void setSystemException(SystemException SystemException) {
        systemException = SystemException;
    }

    public void setSystemExceptionIsSet(boolean flag) {
        if (!flag)
            systemException = null;
    }

    public void unsetSystemException() {
        systemException = null;
    }

    /**
     * Unlike getField, this rejects a null argument up front with IllegalArgumentException.
     */
    public boolean isSetField(com.ads.rpc.GetAccountSizeResultField getaccountsizeresultfield) {
        if (getaccountsizeresultfield == null) {
            throw new IllegalArgumentException();
        } else {
            switch (getaccountsizeresultfield) {
                case SUCCESS:
                    return isSetSuccess();

                case USER_EXCEPTION:
                    return isSetUserException();

                case SYSTEM_EXCEPTION:
                    return isSetSystemException();
            }
            throw new IllegalStateException();
        }
    }

    @Override
    public void clear() {
        // Resets success to its default and marks it unset; after this, write produces an empty
        // struct holding only the stop marker.
        setSuccessIsSet(false);
        success = 0L;
        userException = null;
        systemException = null;
    }

    @Override
    public int compareTo(Object obj) {
        return compareWith((com.ads.rpc.GetAccountSizeResult) obj);
    }

    /**
     * Orders field by field in id order. For each field it compares presence first, with unset
     * before set (Boolean true.compareTo(false) is 1), then the values when both are set, and the
     * first nonzero result wins. Objects of different runtime classes are ordered by class name,
     * and compareTo's cast throws ClassCastException for other types.
     */
    public int compareWith(com.ads.rpc.GetAccountSizeResult getaccountsizeresult) {
        if (!getClass().equals(getaccountsizeresult.getClass()))
            return getClass().getName().compareTo(getaccountsizeresult.getClass().getName());
        int i = Boolean.valueOf(isSetSuccess()).compareTo(Boolean.valueOf(getaccountsizeresult.isSetSuccess()));
        if (i == 0)
        {
            if (isSetSuccess())
            {
                i = TBaseHelper.compareTo(success, getaccountsizeresult.success);
                if (i != 0)
                    return i;
            }
            i = Boolean.valueOf(isSetUserException()).compareTo(Boolean.valueOf(getaccountsizeresult.isSetUserException()));
            if (i == 0)
            {
                if (isSetUserException())
                {
                    i = TBaseHelper.compareTo(userException, getaccountsizeresult.userException);
                    if (i != 0)
                        return i;
                }
                i = Boolean.valueOf(isSetSystemException()).compareTo(Boolean.valueOf(getaccountsizeresult.isSetSystemException()));
                if (i == 0)
                {
                    if (isSetSystemException())
                    {
                        i = TBaseHelper.compareTo(systemException, getaccountsizeresult.systemException);
                        if (i != 0)
                            return i;
                    }
                    // All three fields tied, so the two results compare equal.
                    i = 0;
                }
            }
        }
        return i;
    }

    public boolean isSetSuccess() {
        return issetBited[0];
    }

    @Override
    public TBase deepCopy() {
        return copy();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof com.ads.rpc.GetAccountSizeResult))
            return false;
        else
            return equalsTo((com.ads.rpc.GetAccountSizeResult) obj);
    }

    /**
     * Compares success directly, without consulting its presence flag, then requires each
     * exception to be absent on both sides or present on both and equal by equalsTo.
     */
    public boolean equalsTo(com.ads.rpc.GetAccountSizeResult getaccountsizeresult) {
        if (getaccountsizeresult == null || success != getaccountsizeresult.success)
            return false;
        boolean flag = isSetUserException();
        boolean flag1 = getaccountsizeresult.isSetUserException();
        if ((flag || flag1) && !(flag && flag1 && userException.equalsTo(getaccountsizeresult.userException)))
            return false;
        boolean flag2 = isSetSystemException();
        boolean flag3 = getaccountsizeresult.isSetSystemException();
        if ((flag2 || flag3) && !(flag2 && flag3 && systemException.equalsTo(getaccountsizeresult.systemException)))
            return false;
        return true;
    }

    public boolean isSetUserException() {
        return userException != null;
    }

    @Override
    public TFieldIdEnum fieldForId(int i) {
        return findField(i);
    }

    @Override
    public Object getFieldValue(TFieldIdEnum tfieldidenum) {
        return getField((com.ads.rpc.GetAccountSizeResultField) tfieldidenum);
    }

    /**
     * Returns the same constant for every instance, which stays consistent with equals, since
     * equal objects then share a hash.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    public boolean isSetSystemException() {
        return systemException != null;
    }

    @Override
    public boolean isSet(TFieldIdEnum tfieldidenum) {
        return isSetField((com.ads.rpc.GetAccountSizeResultField) tfieldidenum);
    }

    public void validate() {
    }

    @Override
    public void read(TProtocol tprotocol) throws TException {
        tprotocol.readStructBegin();
        do {
            TField tfield = tprotocol.readFieldBegin();
            if (tfield.type == 0)
                break;
            switch (tfield.id) {
                case 0:
                    if (tfield.type == 10) {
                        success = tprotocol.readI64();
                        // Setting the flag here is what lets write and isSetSuccess see a decoded
                        // success of 0.
                        setSuccessIsSet(true);
                    } else {
                        TProtocolUtil.skip(tprotocol, tfield.type);
                    }
                    break;

                case 1:
                    if (tfield.type == 12) {
                        // A new exception object is created for each occurrence, so a repeated
                        // field id replaces the earlier value.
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

                default:
                    TProtocolUtil.skip(tprotocol, tfield.type);
                    break;
            }
            // Runs after every field, including skipped ones, so each readFieldBegin is paired
            // with an end.
            tprotocol.readFieldEnd();
        } while (true);
        tprotocol.readStructEnd();
        validate();
    }

    @Override
    public void setFieldValue(TFieldIdEnum tfieldidenum, Object obj) {
        setField((com.ads.rpc.GetAccountSizeResultField) tfieldidenum, obj);
    }

    @Override
    public String toString() {
        // Prints success whether or not it is set, so an unset result shows success:0.
        StringBuilder stringbuilder = new StringBuilder("getAccountSize_result(");
        stringbuilder.append("success:");
        stringbuilder.append(success);
        stringbuilder.append(", ");
        stringbuilder.append("userException:");
        if (userException == null)
            stringbuilder.append("null");
        else
            stringbuilder.append(userException);
        stringbuilder.append(", ");
        stringbuilder.append("systemException:");
        if (systemException == null)
            stringbuilder.append("null");
        else
            stringbuilder.append(systemException);
        stringbuilder.append(")");
        return stringbuilder.toString();
    }

    @Override
    public void write(TProtocol tprotocol) throws TException {
        tprotocol.writeStructBegin(STRUCT_DESC);
        if (isSetSuccess()) {
            tprotocol.writeFieldBegin(SUCCESS_FIELD_DESC);
            tprotocol.writeI64(success);
            tprotocol.writeFieldEnd();
        } else
            if (isSetUserException()) {
                tprotocol.writeFieldBegin(USER_EXCEPTION_FIELD_DESC);
                userException.write(tprotocol);
                tprotocol.writeFieldEnd();
            } else
                if (isSetSystemException()) {
                    tprotocol.writeFieldBegin(SYSTEM_EXCEPTION_FIELD_DESC);
                    systemException.write(tprotocol);
                    tprotocol.writeFieldEnd();
                }
        // The stop marker is always written, and it is what ends the field loop in read on the
        // receiving side.
        tprotocol.writeFieldStop();
        tprotocol.writeStructEnd();
    }
}
