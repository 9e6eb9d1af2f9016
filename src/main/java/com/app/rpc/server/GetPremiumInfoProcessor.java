/*
 * Serves the getPremiumInfo call. It reads an auth token, asks the handler held by AppService, and
 * answers with a message carrying the caller's sequence id. Every exit path ends the output
 * message and flushes the transport, so the caller always gets exactly one message.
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

class GetPremiumInfoProcessor implements ProcessFunction {
    final AppService service;

    GetPremiumInfoProcessor(AppService service) {
        this.service = service;
    }

    @Override
    public void process(int seqId, TProtocol iprot, TProtocol oprot) throws TException {
        GetPremiumInfoArgs args = new GetPremiumInfoArgs();
        try {
            // Reading can fail on a malformed struct. The input message is still ended before a
            // PROTOCOL_ERROR exception goes back, and the handler is not called.
            args.read(iprot);
        } catch (TProtocolException e) {
            iprot.readMessageEnd();
            TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
            oprot.writeMessageBegin(new TMessage("getPremiumInfo", TMessageType.EXCEPTION, seqId));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return;
        }
        iprot.readMessageEnd();
        GetPremiumInfoResult result = new GetPremiumInfoResult();
        try {
            // A UserException or SystemException fills its own field of the result and leaves
            // success unset, and the REPLY still carries them.
            result.success = this.service.handler.getPremiumInfo(args.authToken);
        } catch (UserException userException) {
            result.userException = userException;
        } catch (SystemException systemException) {
            result.systemException = systemException;
        } catch (Throwable t) {
            // Failures other than the two declared types become exception type 6 with a fixed
            // text, so no detail of the original throwable reaches the caller.
            TApplicationException internalError = new TApplicationException(6, "Internal error processing getPremiumInfo");
            oprot.writeMessageBegin(new TMessage("getPremiumInfo", TMessageType.EXCEPTION, seqId));
            internalError.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return;
        }
        // Reached only when the handler returned or threw a declared exception, with exactly one
        // of the result fields filled.
        oprot.writeMessageBegin(new TMessage("getPremiumInfo", TMessageType.REPLY, seqId));
        result.write(oprot);

        oprot.writeMessageEnd();
        oprot.getTransport().flush();
    }
}
