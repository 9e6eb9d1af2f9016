/*
 * Serves the checkVersion call. It reads client name, major version and minor version, asks the
 * handler held by AppService, and writes the result as a REPLY with the caller's sequence id.
 * Handler exceptions are not caught here, so a throwable from checkVersion leaves process before a
 * reply is started.
 */
package com.app.rpc.server;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TMessageType;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;

class CheckVersionProcessor implements ProcessFunction {
    final AppService service;

    CheckVersionProcessor(AppService service) {
        this.service = service;
    }

    @Override
    public void process(int seqId, TProtocol iprot, TProtocol oprot) throws TException {
        CheckVersionArgs args = new CheckVersionArgs();
        try {
            // A malformed argument struct is answered with a PROTOCOL_ERROR exception message,
            // after the input message is closed.
            args.read(iprot);
        } catch (TProtocolException e) {
            iprot.readMessageEnd();
            TApplicationException x = new TApplicationException(TApplicationException.PROTOCOL_ERROR, e.getMessage());
            oprot.writeMessageBegin(new TMessage("checkVersion", TMessageType.EXCEPTION, seqId));
            x.write(oprot);
            oprot.writeMessageEnd();
            oprot.getTransport().flush();
            return;
        }
        iprot.readMessageEnd();
        CheckVersionResult result = new CheckVersionResult();
        result.success = this.service.handler.checkVersion(args.clientName, args.majorVersion, args.minorVersion);
        // Marks success as present in the result struct, since a primitive field has no null to
        // show that it was set.
        result.setSuccessIsSet(true);
        oprot.writeMessageBegin(new TMessage("checkVersion", TMessageType.REPLY, seqId));
        result.write(oprot);

        oprot.writeMessageEnd();
        oprot.getTransport().flush();
    }
}
