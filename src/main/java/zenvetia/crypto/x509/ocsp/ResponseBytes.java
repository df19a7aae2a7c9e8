/*
 * Unwraps the tag-0 response bytes of a reply into a response type identifier and a basic
 * response. The tag is checked first, then element 0 of the inner sequence becomes the AlgorithmId
 * and element 1 is handed to BasicOCSPResponse, which expects it to be an octet string.
 */
package zenvetia.crypto.x509.ocsp;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.AlgorithmId;

public class ResponseBytes extends Sequence
{

    private AlgorithmId         algoID;
    private BasicOCSPResponse   basicOCSPResponse;


    public ResponseBytes(byte[] encoded)
    {

    }


    public ResponseBytes(Asn1 asn) throws Asn1Exception, Exception
    {
        Explicit exp = (Explicit)asn;
        if (exp.getTagNumber() != 0)
            throw new Asn1Exception("ResponseBytes : Bad Explicit tag number. tag number must be 0");

        Sequence seq = (Sequence)exp.getComponents().elementAt(0);

        algoID = new AlgorithmId((Asn1)seq.getComponents().elementAt(0));
        basicOCSPResponse = new BasicOCSPResponse((Asn1)seq.getComponents().elementAt(1));
    }


    public BasicOCSPResponse getBasicOCSPResponse()
    {
        return basicOCSPResponse;
    }

}
