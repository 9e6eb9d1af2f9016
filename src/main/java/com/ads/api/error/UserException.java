/*
 * Moves a user-facing error message across a Thrift connection. read takes the message from field
 * 1 of the incoming struct and write sends it back as field 1. Copying, equalsTo and compareTo
 * look at nothing but that string.
 */
package com.ads.api.error;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Thrift exception struct of GetAccountSizeResult: a message (field 1); other fields are skipped
 * when read.
 */
public class UserException extends TException implements Comparable {
    String message;

    public UserException() {
    }

    public UserException(UserException other) {
        message = other.message;
    }

    public String getMessage() {
        return message;
    }

    public void read(TProtocol tprotocol) throws TException {
        tprotocol.readStructBegin();
        // Loops over field headers until STOP, ending every field with readFieldEnd whether it was
        // used or skipped.
        for (TField field = tprotocol.readFieldBegin(); field.type != TType.STOP; field = tprotocol.readFieldBegin()) {
            // Field 1 counts only as a STRING; the same id with another type is skipped and
            // message is kept.
            if (field.id == 1 && field.type == TType.STRING)
                message = tprotocol.readString();
            else
                TProtocolUtil.skip(tprotocol, field.type);
            tprotocol.readFieldEnd();
        }
        tprotocol.readStructEnd();
    }

    public void write(TProtocol tprotocol) throws TException {
        tprotocol.writeStructBegin(new TStruct("UserException"));
        // With a null message no field is written, and a reader of the struct ends with message
        // null.
        if (message != null) {
            tprotocol.writeFieldBegin(new TField("message", TType.STRING, (short) 1));
            tprotocol.writeString(message);
            tprotocol.writeFieldEnd();
        }
        tprotocol.writeFieldStop();
        tprotocol.writeStructEnd();
    }

    public boolean equalsTo(UserException other) {
        // Comparison goes through String.valueOf, so null messages on both sides are equal.
        return String.valueOf(message).equals(String.valueOf(other.message));
    }

    public int compareTo(Object obj) {
        // Sorts by message text, with null taken as the text "null".
        return String.valueOf(message).compareTo(String.valueOf(((UserException) obj).message));
    }
}
