/*
 * Holds the outcome of a getSharedNotebookByAuth call as a Thrift struct: a SharedNotebook in
 * field 0 or one of three exceptions in fields 1 to 3, each counted as unset while null. read
 * fills the fields from a protocol stream one header at a time, and write emits only the first
 * non-null field in the order success, user, not-found, system. The generic TBase methods
 * (getFieldValue, setFieldValue, isSet, fieldForId) cast their TFieldIdEnum to
 * GetSharedNotebookByAuthField and dispatch through switch statements to the typed accessors. The
 * static block registers the field metadata with Thrift when the class is initialised.
 */
package com.ads.rpc;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import com.app.client.error.NotFoundException;
import com.app.client.error.SystemException;
import com.app.client.error.UserException;
import com.app.client.types.SharedNotebook;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class GetSharedNotebookByAuthResult
        implements Serializable, Cloneable, TBase {
    /**
     * Descriptors used only by write; type code 12 is Thrift's struct type, and the short ids must
     * match both the case labels in read and the ids in GetSharedNotebookByAuthField.
     */
    private static final TStruct STRUCT_DESC = new TStruct("getSharedNotebookByAuth_result");
    private static final TField SUCCESS_FIELD_DESC = new TField("success", (byte) 12, (short) 0);
    private static final TField USER_EXCEPTION_FIELD_DESC = new TField("userException", (byte) 12, (short) 1);
    private static final TField NOT_FOUND_EXCEPTION_FIELD_DESC = new TField("notFoundException", (byte) 12, (short) 2);
    private static final TField SYSTEM_EXCEPTION_FIELD_DESC = new TField("systemException", (byte) 12, (short) 3);
    /**
     * Unmodifiable map from each field enum to its metadata, also registered with FieldMetaData
     * for this class in the static block.
     */
    public static final Map metaDataMap;
    /**
     * There are no separate isset flags: a field counts as set exactly when its reference is
     * non-null, so the set, unset and isSet methods all work through null.
     */
    SharedNotebook success;
    UserException userException;
    NotFoundException notFoundException;
    SystemException systemException;

    static {
        Map map = new EnumMap<>(GetSharedNotebookByAuthField.class);
        // Requirement type 3 marks each field as default, neither required nor optional; only
        // success carries StructMetaData naming its class, while the exceptions are described by
        // bare struct type 12.
        map.put(GetSharedNotebookByAuthField.SUCCESS, new FieldMetaData("success", (byte) 3, new StructMetaData((byte) 12, SharedNotebook.class)));
        map.put(GetSharedNotebookByAuthField.USER_EXCEPTION, new FieldMetaData("userException", (byte) 3, new FieldValueMetaData((byte) 12)));
        map.put(GetSharedNotebookByAuthField.NOT_FOUND_EXCEPTION, new FieldMetaData("notFoundException", (byte) 3, new FieldValueMetaData((byte) 12)));
        map.put(GetSharedNotebookByAuthField.SYSTEM_EXCEPTION, new FieldMetaData("systemException", (byte) 3, new FieldValueMetaData((byte) 12)));
        metaDataMap = Collections.unmodifiableMap(map);
        FieldMetaData.addStructMetaDataMap(GetSharedNotebookByAuthResult.class, metaDataMap);
    }

    public GetSharedNotebookByAuthResult() {
    }

    /**
     * Stores the four references as given, without copying; more than one non-null value is
     * accepted here, but write will send only the first of them.
     */
    public GetSharedNotebookByAuthResult(SharedNotebook sharedNotebook, UserException userException, NotFoundException notFoundException, SystemException systemException) {
        this();
        this.success = sharedNotebook;
        this.userException = userException;
        this.notFoundException = notFoundException;
        this.systemException = systemException;
    }

    /**
     * Returns null for ids outside 0 to 3, as findByThriftId does.
     */
    public GetSharedNotebookByAuthField getFieldById(int i) {
        return GetSharedNotebookByAuthField.findByThriftId(i);
    }

    /**
     * Copies field by field: each non-null field is rebuilt through its own type's copy
     * constructor and null fields stay null, so the new result holds new field objects rather than
     * the source's.
     */
    public GetSharedNotebookByAuthResult(GetSharedNotebookByAuthResult getSharedNotebookByAuthResult) {
        if (getSharedNotebookByAuthResult.isSetSuccess()) {
            this.success = new SharedNotebook(getSharedNotebookByAuthResult.success);
        }
        if (getSharedNotebookByAuthResult.isSetUserException()) {
            this.userException = new UserException(getSharedNotebookByAuthResult.userException);
        }
        if (getSharedNotebookByAuthResult.isSetNotFoundException()) {
            this.notFoundException = new NotFoundException(getSharedNotebookByAuthResult.notFoundException);
        }
        if (getSharedNotebookByAuthResult.isSetSystemException()) {
            this.systemException = new SystemException(getSharedNotebookByAuthResult.systemException);
        }
    }

    /**
     * Returns the typed getter's value directly, possibly null; a field constant outside the four
     * cases ends in IllegalStateException.
     */
    public Object getField(GetSharedNotebookByAuthField getSharedNotebookByAuthField) {
        switch (getSharedNotebookByAuthField) {
            case SUCCESS:
                return getSuccess();
            case USER_EXCEPTION:
                return getUserException();
            case NOT_FOUND_EXCEPTION:
                return getNotFoundException();
            case SYSTEM_EXCEPTION:
                return getSystemException();
            default:
                throw new IllegalStateException();
        }
    }

    public void setNotFoundException(NotFoundException notFoundException2) {
        this.notFoundException = notFoundException2;
    }

    public void setSystemException(SystemException systemException2) {
        this.systemException = systemException2;
    }

    public void setUserException(UserException userException2) {
        this.userException = userException2;
    }

    /**
     * A null value unsets the field instead of storing null as a value; a non-null value is cast
     * to the field's type, so passing, say, a String for SUCCESS throws ClassCastException.
     */
    public void setField(GetSharedNotebookByAuthField getSharedNotebookByAuthField, Object obj) {
        switch (getSharedNotebookByAuthField) {
            case SUCCESS:
                if (obj == null) {
                    unsetSuccess();
                    return;
                } else {
                    setSuccess((SharedNotebook) obj);
                    return;
                }
            case USER_EXCEPTION:
                if (obj == null) {
                    unsetUserException();
                    return;
                } else {
                    setUserException((UserException) obj);
                    return;
                }
            case NOT_FOUND_EXCEPTION:
                if (obj == null) {
                    unsetNotFoundException();
                    return;
                } else {
                    setNotFoundException((NotFoundException) obj);
                    return;
                }
            case SYSTEM_EXCEPTION:
                if (obj == null) {
                    unsetSystemException();
                    return;
                } else {
                    setSystemException((SystemException) obj);
                    return;
                }
            default:
                return;
        }
    }

    public void setSuccess(SharedNotebook sharedNotebook) {
        this.success = sharedNotebook;
    }

    /**
     * Passing true does nothing, since set-ness comes from the reference itself; only false clears
     * the field.
     */
    public void setSuccessIsSet(boolean z) {
        if (!z) {
            this.success = null;
        }
    }

    /**
     * Two results match when, for each field, it is unset in both or set in both with equal values
     * by that type's isEqualTo; one side set and the other unset returns false at once. Example:
     * two results with only success set compare their notebooks and find all three exception
     * fields unset on both sides.
     */
    public boolean isEqualTo(GetSharedNotebookByAuthResult getSharedNotebookByAuthResult) {
        if (getSharedNotebookByAuthResult == null) {
            return false;
        }
        boolean isSetSuccess = isSetSuccess();
        boolean isSetSuccess2 = getSharedNotebookByAuthResult.isSetSuccess();
        if (isSetSuccess || isSetSuccess2) {
            if (!isSetSuccess || !isSetSuccess2 || !this.success.isEqualTo(getSharedNotebookByAuthResult.success)) {
                return false;
            }
        }
        boolean isSetUserException = isSetUserException();
        boolean isSetUserException2 = getSharedNotebookByAuthResult.isSetUserException();
        if (isSetUserException || isSetUserException2) {
            if (!isSetUserException || !isSetUserException2 || !this.userException.isEqualTo(getSharedNotebookByAuthResult.userException)) {
                return false;
            }
        }
        boolean isSetNotFoundException = isSetNotFoundException();
        boolean isSetNotFoundException2 = getSharedNotebookByAuthResult.isSetNotFoundException();
        if (isSetNotFoundException || isSetNotFoundException2) {
            if (!isSetNotFoundException || !isSetNotFoundException2 || !this.notFoundException.isEqualTo(getSharedNotebookByAuthResult.notFoundException)) {
                return false;
            }
        }
        boolean isSetSystemException = isSetSystemException();
        boolean isSetSystemException2 = getSharedNotebookByAuthResult.isSetSystemException();
        if (isSetSystemException || isSetSystemException2) {
            if (!isSetSystemException || !isSetSystemException2 || !this.systemException.isEqualTo(getSharedNotebookByAuthResult.systemException)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Orders by class name when classes differ, then field by field in id order: set-ness first,
     * where Boolean ordering puts unset before set, then the values through TBaseHelper.compareTo,
     * with the first nonzero step deciding. Example: a result with success set against one with
     * success unset gives true.compareTo(false) = 1, so it sorts after whatever the other fields
     * hold.
     */
    public int compareToOther(GetSharedNotebookByAuthResult getSharedNotebookByAuthResult) {
        int i;
        int i2;
        int i3;
        int i4;
        if (!getClass().equals(getSharedNotebookByAuthResult.getClass())) {
            return getClass().getName().compareTo(getSharedNotebookByAuthResult.getClass().getName());
        }
        int compareTo = Boolean.valueOf(isSetSuccess()).compareTo(Boolean.valueOf(getSharedNotebookByAuthResult.isSetSuccess()));
        if (compareTo != 0) {
            return compareTo;
        }
        // The value comparison runs only when this side is set, and by then the set-ness step has
        // already returned if the other side differed.
        if (isSetSuccess() && (i4 = TBaseHelper.compareTo(this.success, getSharedNotebookByAuthResult.success)) != 0) {
            return i4;
        }
        int compareTo2 = Boolean.valueOf(isSetUserException()).compareTo(Boolean.valueOf(getSharedNotebookByAuthResult.isSetUserException()));
        if (compareTo2 != 0) {
            return compareTo2;
        }
        if (isSetUserException() && (i3 = TBaseHelper.compareTo(this.userException, getSharedNotebookByAuthResult.userException)) != 0) {
            return i3;
        }
        int compareTo3 = Boolean.valueOf(isSetNotFoundException()).compareTo(Boolean.valueOf(getSharedNotebookByAuthResult.isSetNotFoundException()));
        if (compareTo3 != 0) {
            return compareTo3;
        }
        if (isSetNotFoundException() && (i2 = TBaseHelper.compareTo(this.notFoundException, getSharedNotebookByAuthResult.notFoundException)) != 0) {
            return i2;
        }
        int compareTo4 = Boolean.valueOf(isSetSystemException()).compareTo(Boolean.valueOf(getSharedNotebookByAuthResult.isSetSystemException()));
        if (compareTo4 != 0) {
            return compareTo4;
        }
        if (isSetSystemException() && (i = TBaseHelper.compareTo(this.systemException, getSharedNotebookByAuthResult.systemException)) != 0) {
            return i;
        }
        return 0;
    }

    public SharedNotebook getSuccess() {
        return this.success;
    }

    public void setUserExceptionIsSet(boolean z) {
        if (!z) {
            this.userException = null;
        }
    }

    /**
     * Rejects a null field with IllegalArgumentException before the switch is reached.
     */
    public boolean isSetField(GetSharedNotebookByAuthField getSharedNotebookByAuthField) {
        if (getSharedNotebookByAuthField == null) {
            throw new IllegalArgumentException();
        }
        switch (getSharedNotebookByAuthField) {
            case SUCCESS:
                return isSetSuccess();
            case USER_EXCEPTION:
                return isSetUserException();
            case NOT_FOUND_EXCEPTION:
                return isSetNotFoundException();
            case SYSTEM_EXCEPTION:
                return isSetSystemException();
            default:
                throw new IllegalStateException();
        }
    }

    public void unsetSuccess() {
        this.success = null;
    }

    public void setNotFoundExceptionIsSet(boolean z) {
        if (!z) {
            this.notFoundException = null;
        }
    }

    @Override
    public void clear() {
        // Resets all four fields to null, leaving the object as the no-argument constructor makes
        // it.
        this.success = null;
        this.userException = null;
        this.notFoundException = null;
        this.systemException = null;
    }

    @Override
    public int compareTo(Object obj) {
        // The unchecked cast throws ClassCastException for an argument of an unrelated type before
        // compareToOther runs.
        return compareToOther((GetSharedNotebookByAuthResult) obj);
    }

    public void setSystemExceptionIsSet(boolean z) {
        if (!z) {
            this.systemException = null;
        }
    }

    public boolean isSetSuccess() {
        return this.success != null;
    }

    @Override
    public TBase deepCopy() {
        // Goes through copy and so through the copy constructor.
        return copy();
    }

    public UserException getUserException() {
        return this.userException;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof GetSharedNotebookByAuthResult)) {
            return false;
        }
        return isEqualTo((GetSharedNotebookByAuthResult) obj);
    }

    public void unsetUserException() {
        this.userException = null;
    }

    @Override
    public TFieldIdEnum fieldForId(int i) {
        return getFieldById(i);
    }

    public boolean isSetUserException() {
        return this.userException != null;
    }

    @Override
    public Object getFieldValue(TFieldIdEnum tFieldIdEnum) {
        return getField((GetSharedNotebookByAuthField) tFieldIdEnum);
    }

    @Override
    public int hashCode() {
        // Returns the same constant for every instance, so it can never disagree with equals
        // whichever fields are set.
        return 0;
    }

    public NotFoundException getNotFoundException() {
        return this.notFoundException;
    }

    public void unsetNotFoundException() {
        this.notFoundException = null;
    }

    @Override
    public boolean isSet(TFieldIdEnum tFieldIdEnum) {
        return isSetField((GetSharedNotebookByAuthField) tFieldIdEnum);
    }

    public SystemException getSystemException() {
        return this.systemException;
    }

    public void unsetSystemException() {
        this.systemException = null;
    }

    public boolean isSetNotFoundException() {
        return this.notFoundException != null;
    }

    public boolean isSetSystemException() {
        return this.systemException != null;
    }

    public GetSharedNotebookByAuthResult copy() {
        return new GetSharedNotebookByAuthResult(this);
    }

    /**
     * Performs no checks; read calls it after reaching the stop field.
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
                case 0:
                    if (readFieldBegin.type != 12) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    } else {
                        // A new object is created on each read, so a value left by an earlier read
                        // or a setter is replaced rather than merged into.
                        this.success = new SharedNotebook();
                        this.success.read(tProtocol);
                        break;
                    }
                case 1:
                    if (readFieldBegin.type != 12) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    } else {
                        this.userException = new UserException();
                        this.userException.read(tProtocol);
                        break;
                    }
                case 2:
                    if (readFieldBegin.type != 12) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    } else {
                        this.notFoundException = new NotFoundException();
                        this.notFoundException.read(tProtocol);
                        break;
                    }
                case 3:
                    if (readFieldBegin.type != 12) {
                        TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                        break;
                    } else {
                        this.systemException = new SystemException();
                        this.systemException.read(tProtocol);
                        break;
                    }
                default:
                    TProtocolUtil.skip(tProtocol, readFieldBegin.type);
                    break;
            }
            // Each field, whether read or skipped, is closed before the next header is fetched.
            tProtocol.readFieldEnd();
        }
    }

    @Override
    public void setFieldValue(TFieldIdEnum tFieldIdEnum, Object obj) {
        setField((GetSharedNotebookByAuthField) tFieldIdEnum, obj);
    }

    @Override
    public String toString() {
        // Prints all four fields in id order, with null fields written as the text null; a fresh
        // instance gives getSharedNotebookByAuth_result(success:null, userException:null,
        // notFoundException:null, systemException:null).
        StringBuilder sb = new StringBuilder("getSharedNotebookByAuth_result(");
        sb.append("success:");
        if (this.success == null) {
            sb.append("null");
        } else {
            sb.append(this.success);
        }
        sb.append(", ");
        sb.append("userException:");
        if (this.userException == null) {
            sb.append("null");
        } else {
            sb.append(this.userException);
        }
        sb.append(", ");
        sb.append("notFoundException:");
        if (this.notFoundException == null) {
            sb.append("null");
        } else {
            sb.append(this.notFoundException);
        }
        sb.append(", ");
        sb.append("systemException:");
        if (this.systemException == null) {
            sb.append("null");
        } else {
            sb.append(this.systemException);
        }
        sb.append(")");
        return sb.toString();
    }

    @Override
    public void write(TProtocol tProtocol) throws TException {
        // With no field set, only the struct begin, a stop field and the struct end are written.
        tProtocol.writeStructBegin(STRUCT_DESC);
        // Only the first set field is written: a result carries a single outcome.
        if (isSetSuccess()) {
            tProtocol.writeFieldBegin(SUCCESS_FIELD_DESC);
            this.success.write(tProtocol);
            tProtocol.writeFieldEnd();
        } else if (isSetUserException()) {
            tProtocol.writeFieldBegin(USER_EXCEPTION_FIELD_DESC);
            this.userException.write(tProtocol);
            tProtocol.writeFieldEnd();
        } else if (isSetNotFoundException()) {
            tProtocol.writeFieldBegin(NOT_FOUND_EXCEPTION_FIELD_DESC);
            this.notFoundException.write(tProtocol);
            tProtocol.writeFieldEnd();
        } else if (isSetSystemException()) {
            tProtocol.writeFieldBegin(SYSTEM_EXCEPTION_FIELD_DESC);
            this.systemException.write(tProtocol);
            tProtocol.writeFieldEnd();
        }
        // The stop field is written in every case, since read's loop ends only when it meets one.
        tProtocol.writeFieldStop();
        tProtocol.writeStructEnd();
    }
}
