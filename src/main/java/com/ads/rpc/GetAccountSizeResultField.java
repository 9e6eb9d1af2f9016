/*
 * Maps each field of the getAccountSize result struct to its Thrift field id and name, and back
 * again. findByThriftId resolves the ids 0 to 2 seen on the wire, and findByName uses a map filled
 * once when the enum class initialises.
 */
package com.ads.rpc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TFieldIdEnum;

public enum GetAccountSizeResultField implements TFieldIdEnum {

    SUCCESS(((short) (0)), "success"),
    USER_EXCEPTION(((short) (1)), "userException"),
    SYSTEM_EXCEPTION(((short) (2)), "systemException");
    /**
     * Filled in the static block from every constant; lookups of names not in it return null.
     */
    private static final Map BY_NAME = new HashMap();
    private final short thriftId;
    private final String fieldName;

    static
    {
        for (com.ads.rpc.GetAccountSizeResultField getaccountsizeresultfield : EnumSet.allOf(com.ads.rpc.GetAccountSizeResultField.class))
        {
            BY_NAME.put(getaccountsizeresultfield.getFieldName(), getaccountsizeresultfield);
        }
    }

    private GetAccountSizeResultField(short id, String s)
    {
        thriftId = id;
        fieldName = s;
    }

    /**
     * Returns null for any id other than 0, 1 or 2; findByThriftIdOrThrow is the variant that
     * fails on an unknown id.
     */
    public static com.ads.rpc.GetAccountSizeResultField findByThriftId(int i)
    {
        switch (i)
        {
            case 0:
                return SUCCESS;

            case 1:
                return USER_EXCEPTION;

            case 2:
                return SYSTEM_EXCEPTION;

            default:
                return null;
        }
    }

    public static com.ads.rpc.GetAccountSizeResultField findByName(String s)
    {
        return (com.ads.rpc.GetAccountSizeResultField)BY_NAME.get(s);
    }

    /**
     * Throws IllegalArgumentException naming the id; for example, id 7 gives the message Field 7
     * doesn't exist!
     */
    public static com.ads.rpc.GetAccountSizeResultField findByThriftIdOrThrow(int i)
    {
        com.ads.rpc.GetAccountSizeResultField getaccountsizeresultfield = findByThriftId(i);
        if (getaccountsizeresultfield == null)
        {
            throw new IllegalArgumentException((new StringBuilder()).append("Field ").append(i).append(" doesn't exist!").toString());
        } else
        {
            return getaccountsizeresultfield;
        }
    }

    @Override
    public String getFieldName()
    {
        return fieldName;
    }

    @Override
    public short getThriftFieldId()
    {
        return thriftId;
    }

}
