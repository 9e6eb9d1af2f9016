/*
 * Names the four fields of the getResourceRecognition result struct, pairing each with its Thrift
 * id 0 to 3 and its wire name. findByThriftId maps ids through a switch and returns null for any
 * other id. findByThriftIdOrThrow turns that null into an exception, and findByName reads a map
 * filled once from all constants when the class loads.
 */
package com.ads.rpc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TFieldIdEnum;

public enum GetResourceRecognitionResultField implements TFieldIdEnum {
    SUCCESS((short) 0, "success"),
    USER_EXCEPTION((short) 1, "userException"),
    SYSTEM_EXCEPTION((short) 2, "systemException"),
    NOT_FOUND_EXCEPTION((short) 3, "notFoundException");
    /**
     * Filled in the static block below after all constants exist, keyed by the same names the
     * field descriptors write.
     */
    private static final Map NAME_TO_FIELD;
    static {
        NAME_TO_FIELD = new HashMap();
        for (GetResourceRecognitionResultField f : EnumSet.allOf(GetResourceRecognitionResultField.class)) {
            NAME_TO_FIELD.put(f.getFieldName(), f);
        }
    }
    private final short thriftFieldId;
    private final String fieldName;

    private GetResourceRecognitionResultField(short thriftFieldId, String fieldName) {
        this.thriftFieldId = thriftFieldId;
        this.fieldName = fieldName;
    }

    public static GetResourceRecognitionResultField findByThriftId(int id) {
        GetResourceRecognitionResultField f;
        switch (id){
            case 0:
                f = SUCCESS;
                break;
            case 1:
                f = USER_EXCEPTION;
                break;
            case 2:
                f = SYSTEM_EXCEPTION;
                break;
            case 3:
                f = NOT_FOUND_EXCEPTION;
                break;
            default:
                f = null;
                break;
        }
        return f;
    }

    /**
     * Returns null for a name with no constant, including a null name.
     */
    public static GetResourceRecognitionResultField findByName(String name) {
        return (GetResourceRecognitionResultField) NAME_TO_FIELD.get(name);
    }

    /**
     * For example, id 7 has no case, so findByThriftId returns null and this throws
     * IllegalArgumentException with the message Field 7 doesn't exist!
     */
    public static GetResourceRecognitionResultField findByThriftIdOrThrow(int id) {
        GetResourceRecognitionResultField f = findByThriftId(id);
        if (f == null) {
            throw new IllegalArgumentException((new StringBuilder())
                .append("Field ").append(id).append(" doesn't exist!").toString());
        } else {
            return f;
        }
    }

    public String getFieldName() {
        return fieldName;
    }

    public short getThriftFieldId() {
        return thriftFieldId;
    }
}
