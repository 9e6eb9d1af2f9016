/*
 * Maps the two fields of the getAds argument struct to their Thrift field ids 1 and 2 and to their
 * names. Lookup works either by the id read from the wire or by name, through a map filled when
 * the enum initialises.
 */
package com.ads.rpc;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TFieldIdEnum;

public enum GetAdsArgsField implements TFieldIdEnum {

    AUTHENTICATION_TOKEN(((short) (1)), "authenticationToken"),
    AD_PARAMETERS(((short) (2)), "adParameters");
    /**
     * Holds every constant under its field name; findByName returns null for a name not in it.
     */
    private static final Map BY_NAME = new HashMap();
    private final short thriftId;
    private final String fieldName;

    static
    {
        for (com.ads.rpc.GetAdsArgsField getadsargsfield : EnumSet.allOf(com.ads.rpc.GetAdsArgsField.class))
        {
            BY_NAME.put(getadsargsfield.getFieldName(), getadsargsfield);
        }
    }

    private GetAdsArgsField(short id, String s)
    {
        thriftId = id;
        fieldName = s;
    }

    /**
     * Id 0, and any other id outside 1 and 2, gives null, which GetAdsArgs.fieldForId hands
     * straight back to its caller.
     */
    public static com.ads.rpc.GetAdsArgsField findByThriftId(int i)
    {
        switch (i)
        {
            case 1:
                return AUTHENTICATION_TOKEN;

            case 2:
                return AD_PARAMETERS;

            default:
                return null;
        }
    }

    public static com.ads.rpc.GetAdsArgsField findByName(String s)
    {
        return (com.ads.rpc.GetAdsArgsField)BY_NAME.get(s);
    }

    /**
     * Fails with IllegalArgumentException instead of returning null; for example, id 3 gives the
     * message Field 3 doesn't exist!
     */
    public static com.ads.rpc.GetAdsArgsField findByThriftIdOrThrow(int i)
    {
        com.ads.rpc.GetAdsArgsField getadsargsfield = findByThriftId(i);
        if (getadsargsfield == null)
        {
            throw new IllegalArgumentException((new StringBuilder()).append("Field ").append(i).append(" doesn't exist!").toString());
        } else
        {
            return getadsargsfield;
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
