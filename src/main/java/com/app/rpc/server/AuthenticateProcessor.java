/*
 * Serves the authenticate call of a Thrift service. It reads the argument struct from the input
 * protocol and passes username, password, client key and client secret to the handler held by
 * AppService. It then writes one message tagged with the caller's sequence id. The input message
 * is always closed with readMessageEnd before anything is written to the output protocol.
 */
package com.app.rpc.server;

import com.app.rpc.errors.SystemException;
import com.app.rpc.errors.UserException;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;

class AuthenticateProcessor implements ProcessFunction {
    final AppService service;

    AuthenticateProcessor(AppService service) {
        this.service = service;
    }

    @Override
    public void process(int seqId, TProtocol iprot, TProtocol oprot) throws TException {
        AuthenticateArgs args = new AuthenticateArgs();
        try {
            // A malformed argument struct gets a PROTOCOL_ERROR exception message instead of a
            // reply, and the handler is never called.
            args.read(iprot);
        } catch (TProtocolException e) {
            iprot.readMessageEnd();
            TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
            oprot.writeMessageBegin(new TMessage("authenticate", TMessageType.EXCEPTION, seqId));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return;
        }
        iprot.readMessageEnd();
        AuthenticateResult result = new AuthenticateResult();
        try {
            // Declared UserException and SystemException are stored in the result, so they go back
            // inside a normal REPLY rather than an exception message.
            result.success = this.service.handler.authenticate(args.username, args.password, args.clientKey, args.clientSecret);
        } catch (UserException userException) {
            result.userException = userException;
        } catch (SystemException systemException) {
            result.systemException = systemException;
        } catch (Throwable t) {
            // Any other throwable becomes exception type 6 with a fixed text, and the original
            // throwable is not written out.
            TApplicationException internalError = new TApplicationException(6, "Internal error processing authenticate");
            oprot.writeMessageBegin(new TMessage("authenticate", TMessageType.EXCEPTION, seqId));
            internalError.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return;
        }
        oprot.writeMessageBegin(new TMessage("authenticate", TMessageType.REPLY, seqId));
        result.write(oprot);

        oprot.writeMessageEnd();
        // Flushing pushes the buffered reply onto the transport, and each exit path flushes before
        // returning.
        oprot.getTransport().flush();
    }
}
