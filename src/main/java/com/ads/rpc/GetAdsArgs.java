/*
 * Carries the arguments of a getAds call as a Thrift struct: an authentication token string (field
 * id 1) and an AdParameters struct (field id 2). read decodes them from a TProtocol and write
 * encodes them, while GetAdsArgsField maps ids and names to enum constants for the generic TBase
 * accessors. Both fields are references, so a field counts as set exactly when it is non-null, and
 * no presence flags are kept. The TBase methods cast their TFieldIdEnum argument to
 * GetAdsArgsField and delegate to the typed switch methods.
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
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public class GetAdsArgs implements Serializable, Cloneable, TBase {
    private static final TStruct STRUCT_DESC = new TStruct("getAds_args");
    /**
     * Wire descriptors: type 11 is Thrift's string type and 12 its struct type, and the ids 1 and
     * 2 must match the cases in read.
     */
    private static final TField AUTHENTICATION_TOKEN_FIELD_DESC = new TField("authenticationToken", (byte) 11, (short) 1);
    private static final TField AD_PARAMETERS_FIELD_DESC = new TField("adParameters", (byte) 12, (short)2);
    String authenticationToken;
    AdParameters adParameters;
    public static final Map metaDataMap;

    static {
        EnumMap emap = new EnumMap(GetAdsArgsField.class);
        emap.put(GetAdsArgsField.AUTHENTICATION_TOKEN, new FieldMetaData("authenticationToken", (byte)3, new FieldValueMetaData((byte)11)));
        // AdParameters is described with StructMetaData so the registry records its class, while
        // the token uses plain value metadata.
        emap.put(GetAdsArgsField.AD_PARAMETERS, new FieldMetaData("adParameters", (byte)3, new StructMetaData((byte)12, AdParameters.class)));
        metaDataMap = Collections.unmodifiableMap(emap);
        FieldMetaData.addStructMetaDataMap(GetAdsArgs.class, metaDataMap);
    }

    public GetAdsArgs(){}

    /**
     * Either argument may be null, which just leaves that field unset.
     */
    public GetAdsArgs(String s, AdParameters adparameters)
    {
        this();
        authenticationToken = s;
        adParameters = adparameters;
    }

    /**
     * Shares the token string by reference, since Java strings are immutable, but passes
     * AdParameters to a new instance's constructor instead of sharing it.
     */
    public GetAdsArgs(GetAdsArgs getadsargs)
    {
        if(getadsargs.isSetAuthenticationToken())
            authenticationToken = getadsargs.authenticationToken;
        if(getadsargs.isSetAdParameters())
            adParameters = new AdParameters(getadsargs.adParameters);
    }

    public GetAdsArgs copy() {
        return new GetAdsArgs(this);
    }

    public GetAdsArgsField findField(int i) {
        return GetAdsArgsField.findByThriftId(i);
    }

    /**
     * Returns null for an unset field; a null argument makes the switch throw
     * NullPointerException.
     */
    public Object getField(GetAdsArgsField getadsargsfield) {
        switch(getadsargsfield)
        {
            case AUTHENTICATION_TOKEN:
                return getAuthenticationToken();

            case AD_PARAMETERS:
                return getAdParameters();
        }
        throw new IllegalStateException();
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public AdParameters getAdParameters() {
        return adParameters;
    }

    /**
     * Null clears the field; a non-null value must be a String or an AdParameters respectively, or
     * the cast throws ClassCastException.
     */
    public void setField(GetAdsArgsField getadsargsfield, Object obj) {
        switch(getadsargsfield)
        {
            case AUTHENTICATION_TOKEN:
                if(obj == null)
                    unsetAuthenticationToken();
                else
                    setAuthenticationToken((String)obj);
                break;

            case AD_PARAMETERS:
                if(obj == null)
                    unsetAdParameters();
                else
                    setAdParameters((AdParameters)obj);
                break;
        }
    }

    public void setAuthenticationToken(String s)
    {
        authenticationToken = s;
    }

    /**
     * Only false has an effect; a field cannot be marked set without being given a value.
     */
    public void setAuthenticationTokenIsSet(boolean flag)
    {
        if(!flag)
            authenticationToken = null;
    }

    public void unsetAuthenticationToken()
    {
        authenticationToken = null;
    }

    public void setAdParameters(AdParameters adparameters)
    {
        adParameters = adparameters;
    }

    public void setAdParametersIsSet(boolean flag)
    {
        if(!flag)
            adParameters = null;
    }

    public void unsetAdParameters()
    {
        adParameters = null;
    }

    public boolean isSetField(GetAdsArgsField getadsargsfield)
    {
        if(getadsargsfield == null)
            throw new IllegalArgumentException();
        switch(getadsargsfield)
        {
            case AUTHENTICATION_TOKEN:
                return isSetAuthenticationToken();

            case AD_PARAMETERS:
                return isSetAdParameters();
        }
        throw new IllegalStateException();
    }

    @Override
    public void clear()
    {
        authenticationToken = null;
        adParameters = null;
    }

    @Override
    public int compareTo(Object obj)
    {
        return compareWith((GetAdsArgs)obj);
    }

    /**
     * Compares the token, then adParameters: presence first, with unset before set, then the
     * values when both are present. For example, a token present here but absent in the other
     * gives Boolean true.compareTo(false) = 1. Arguments of different runtime classes are ordered
     * by class name.
     */
    public int compareWith(GetAdsArgs getadsargs)
    {
        if(!getClass().equals(getadsargs.getClass()))
            return getClass().getName().compareTo(getadsargs.getClass().getName());
        int i = Boolean.valueOf(isSetAuthenticationToken()).compareTo(Boolean.valueOf(getadsargs.isSetAuthenticationToken()));
        if(i == 0)
        {
            if(isSetAuthenticationToken())
            {
                i = TBaseHelper.compareTo(authenticationToken, getadsargs.authenticationToken);
                if (i != 0)
                    return i;
            }
            i = Boolean.valueOf(isSetAdParameters()).compareTo(Boolean.valueOf(getadsargs.isSetAdParameters()));
            if(i == 0)
            {
                if(isSetAdParameters())
                {
                    i = TBaseHelper.compareTo(adParameters, getadsargs.adParameters);
                    if (i != 0)
                        return i;
                }
                // Both fields tied, so the two arguments compare equal.
                i = 0;
            }
        }
        return i;
    }

    public boolean isSetAuthenticationToken()
    {
        return authenticationToken != null;
    }

    @Override
    public TBase deepCopy()
    {
        return copy();
    }

    @Override
    public boolean equals(Object obj)
    {
        if(obj == null || !(obj instanceof GetAdsArgs))
            return false;
        else
            return equalsTo((GetAdsArgs)obj);
    }

    /**
     * Each field must be absent on both sides, or present on both and equal. The token is compared
     * with String.equals and the parameters with AdParameters.equalsTo, so two empty argument
     * objects are equal.
     */
    public boolean equalsTo(GetAdsArgs getadsargs)
    {
        if(getadsargs == null)
        {
            return false;
        } else
        {
            boolean flag = isSetAuthenticationToken();
            boolean flag1 = getadsargs.isSetAuthenticationToken();
            boolean flag2;
            if(flag || flag1)
                flag2 = flag && flag1 && authenticationToken.equals(getadsargs.authenticationToken);
            else
                flag2 = true;
            if(!flag2)
            {
                return false;
            } else
            {
                boolean flag3 = isSetAdParameters();
                boolean flag4 = getadsargs.isSetAdParameters();
                boolean flag5;
                if(flag3 || flag4)
                    flag5 = flag3 && flag4 && adParameters.equalsTo(getadsargs.adParameters);
                else
                    flag5 = true;
                if(!flag5)
                    return false;
                else
                    return true;
            }
        }
    }

    public boolean isSetAdParameters()
    {
        return adParameters != null;
    }

    @Override
    public TFieldIdEnum fieldForId(int i)
    {
        return findField(i);
    }

    @Override
    public Object getFieldValue(TFieldIdEnum tfieldidenum)
    {
        return getField((GetAdsArgsField)tfieldidenum);
    }

    /**
     * Returns one constant for every instance, which agrees with equals, because equal objects get
     * the same value.
     */
    @Override
    public int hashCode()
    {
        return 0;
    }

    @Override
    public boolean isSet(TFieldIdEnum tfieldidenum)
    {
        return isSetField((GetAdsArgsField)tfieldidenum);
    }

    public void validate(){}

    @Override
    public void read(TProtocol tprotocol) throws TException
    {
        // Loops until the stop field (type 0). Unknown ids, and fields whose wire type differs
        // from the expected one, are skipped, and fields absent from the input keep their previous
        // values.
        tprotocol.readStructBegin();
        do
        {
            TField tfield = tprotocol.readFieldBegin();
            if(tfield.type == 0)
                break;
            switch(tfield.id)
            {
                case 1:
                    if(tfield.type == 11)
                        authenticationToken = tprotocol.readString();
                    else
                        TProtocolUtil.skip(tprotocol, tfield.type);
                    break;

                case 2:
                    if(tfield.type == 12)
                    {
                        // Decoding creates a new AdParameters each time rather than reading into
                        // an existing one, so a repeated id replaces the earlier value.
                        adParameters = new AdParameters();
                        adParameters.read(tprotocol);
                    } else
                    {
                        TProtocolUtil.skip(tprotocol, tfield.type);
                    }
                    break;

                default:
                    TProtocolUtil.skip(tprotocol, tfield.type);
                    break;
            }
            tprotocol.readFieldEnd();
        } while(true);
        tprotocol.readStructEnd();
        validate();
    }

    @Override
    public void setFieldValue(TFieldIdEnum tfieldidenum, Object obj)
    {
        setField((GetAdsArgsField)tfieldidenum, obj);
    }

    @Override
    public String toString()
    {
        StringBuilder stringbuilder = new StringBuilder("getAds_args(");
        stringbuilder.append("authenticationToken:");
        if(authenticationToken == null)
        {
            stringbuilder.append("null");
        } else
        {
            stringbuilder.append(authenticationToken);
        }
        stringbuilder.append(", ");
        stringbuilder.append("adParameters:");
        if(adParameters == null)
        {
            stringbuilder.append("null");
        } else
        {
            stringbuilder.append(adParameters);
        }
        stringbuilder.append(")");
        return stringbuilder.toString();
    }

    @Override
    public void write(TProtocol tprotocol) throws TException
    {
        // Writes every non-null field in id order; with both fields null, only the stop marker is
        // written.
        validate();
        tprotocol.writeStructBegin(STRUCT_DESC);
        if(authenticationToken != null)
        {
            tprotocol.writeFieldBegin(AUTHENTICATION_TOKEN_FIELD_DESC);
            tprotocol.writeString(authenticationToken);
            tprotocol.writeFieldEnd();
        }
        if(adParameters != null)
        {
            tprotocol.writeFieldBegin(AD_PARAMETERS_FIELD_DESC);
            adParameters.write(tprotocol);
            tprotocol.writeFieldEnd();
        }
        // The stop marker is what ends the field loop in read on the receiving side.
        tprotocol.writeFieldStop();
        tprotocol.writeStructEnd();
    }
}
