/*
 * Decodes a complete OCSP reply and checks its status first; only status 0 goes on to parse the
 * response bytes, and the listed error statuses become Asn1Exceptions whose message is 3000 plus
 * the status, so status 2 gives "3002".
 */
package zenvetia.crypto.x509.ocsp;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Enumerated;
import zenvetia.crypto.asn1.Sequence;

public class OCSPResponse extends Sequence
{

    private int 			ocspReponseStatus;
    private ResponseBytes 	responseBytes;


    public OCSPResponse(byte[] encoded) throws Asn1Exception, Exception
    {
        Sequence seq = (Sequence)Asn1.decode(encoded);

        Enumerated enum1 = (Enumerated)seq.getComponents().elementAt(0);
        ocspReponseStatus = enum1.getInt();

        // A status with no branch here, such as 4, returns normally with responseBytes null, so
        // callers should check getOCSPReponseStatus or the returned value.
        if(ocspReponseStatus == 0) {
        	responseBytes = new ResponseBytes((Asn1)seq.getComponents().elementAt(1));
        } else if (ocspReponseStatus == 1) {
            throw new Asn1Exception("3001");
        } else if (ocspReponseStatus == 2) {
            throw new Asn1Exception("3002");
        } else if (ocspReponseStatus == 3) {
            throw new Asn1Exception("3003");
        } else if (ocspReponseStatus == 5) {
            throw new Asn1Exception("3005");
        } else if (ocspReponseStatus == 6) {
            throw new Asn1Exception("3006");
        }


    }


    public int getOCSPReponseStatus()
    {
        return ocspReponseStatus;
    }


    public ResponseBytes getResponseBytes()
    {
        return responseBytes;
    }

}
