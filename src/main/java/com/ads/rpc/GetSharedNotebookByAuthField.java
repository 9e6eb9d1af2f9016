/*
 * Maps the four fields of the getSharedNotebookByAuth result struct between their Thrift ids 0 to
 * 3, their wire names and these enum constants, so the result class can resolve a field by id
 * while reading and through its generic TBase accessors.
 */
package com.ads.rpc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TFieldIdEnum;

public enum GetSharedNotebookByAuthField implements TFieldIdEnum {
    SUCCESS((short) 0, "success"),
    USER_EXCEPTION((short) 1, "userException"),
    NOT_FOUND_EXCEPTION((short) 2, "notFoundException"),
    SYSTEM_EXCEPTION((short) 3, "systemException");

    /**
     * Filled once by the static block below with every constant keyed by its field name;
     * findByName reads it, so "success" yields SUCCESS and an unknown name yields null.
     */
    private static final Map BY_NAME = new HashMap();
    private final String fieldName;
    private final short thriftId;

    static {
        for (GetSharedNotebookByAuthField getSharedNotebookByAuthField : EnumSet.allOf(GetSharedNotebookByAuthField.class)) {
            BY_NAME.put(getSharedNotebookByAuthField.getFieldName(), getSharedNotebookByAuthField);
        }
    }

    private GetSharedNotebookByAuthField(short s, String str) {
        this.thriftId = s;
        this.fieldName = str;
    }

    /**
     * Unknown ids such as 4 or -1 yield null rather than an exception; findByThriftIdOrThrow turns
     * that null into an IllegalArgumentException such as "Field 4 doesn't exist!".
     */
    public static GetSharedNotebookByAuthField findByThriftId(int i) {
        switch (i) {
            case 0:
                return SUCCESS;
            case 1:
                return USER_EXCEPTION;
            case 2:
                return NOT_FOUND_EXCEPTION;
            case 3:
                return SYSTEM_EXCEPTION;
            default:
                return null;
        }
    }

    public static GetSharedNotebookByAuthField findByName(String str) {
        return (GetSharedNotebookByAuthField) BY_NAME.get(str);
    }

    @Override
    public String getFieldName() {
        return this.fieldName;
    }

    @Override
    public short getThriftFieldId() {
        return this.thriftId;
    }

    public static GetSharedNotebookByAuthField findByThriftIdOrThrow(int i) {
        GetSharedNotebookByAuthField findByThriftId = findByThriftId(i);
        if (findByThriftId != null) {
            return findByThriftId;
        }
        throw new IllegalArgumentException("Field " + i + " doesn't exist!");
    }
}
