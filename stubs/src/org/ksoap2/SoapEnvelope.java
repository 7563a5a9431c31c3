/*
 * Stand-in for ksoap2's SoapEnvelope (ksoap2 is not served by a registry here): written from this
 * app's calls only. It holds the outgoing request and the value of the reply.
 */
package org.ksoap2;

public class SoapEnvelope {
    /** SOAP 1.1. */
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** The request, written by the transport into the envelope's body. */
    public Object bodyOut;
    /** The result value of the reply, set by the transport. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
