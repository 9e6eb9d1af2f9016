/*
 * Names the two fields of the getResourceSearchText argument struct, with their Thrift ids 1 and 2
 * and their wire names. findByThriftId switches on the id and returns null for anything else,
 * including 0. findByThriftIdOrThrow converts that null into an IllegalArgumentException, and
 * findByName reads a name map filled once when the class loads.
 */
package com.ads.rpc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TFieldIdEnum;

public enum GetResourceSearchTextArgsField implements TFieldIdEnum {
    AUTHENTICATION_TOKEN((short) 1, "authenticationToken"),
    GUID((short) 2, "guid");
    private static final Map NAME_TO_FIELD;

    static {
        NAME_TO_FIELD = new HashMap();
        for (GetResourceSearchTextArgsField f : EnumSet.allOf(GetResourceSearchTextArgsField.class)) {
            NAME_TO_FIELD.put(f.getFieldName(), f);
        }

    }
    private final short thriftFieldId;
    private final String fieldName;

    private GetResourceSearchTextArgsField(short thriftFieldId, String fieldName) {
        this.thriftFieldId = thriftFieldId;
        this.fieldName = fieldName;
    }

    public static GetResourceSearchTextArgsField findByThriftId(int id) {
        GetResourceSearchTextArgsField f;
        switch (id){
            case 1:
                f = AUTHENTICATION_TOKEN;
                break;
            case 2:
                f = GUID;
                break;
            default:
                f = null;
                break;
        }
        return f;
    }

    public static GetResourceSearchTextArgsField findByName(String name) {
        return (GetResourceSearchTextArgsField) NAME_TO_FIELD.get(name);
    }

    /**
     * For example, id 0 is not a field here, so this throws with the message Field 0 doesn't
     * exist!
     */
    public static GetResourceSearchTextArgsField findByThriftIdOrThrow(int id) {
        GetResourceSearchTextArgsField f = findByThriftId(id);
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
