/*
 * Decodes the signed response data into responder identity, production time, the list of
 * per-certificate answers and optional extensions. Elements are read by fixed position: 0, 1 and 2
 * are required, and a fourth, if present, must be tagged 1 and holds the extensions.
 */
package zenvetia.crypto.x509.ocsp;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.GeneralizedTime;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;

public class ResponseData extends Sequence
{

    /**
     * Not read from the encoding; getVersion always returns 0.
     */
    private int version=0;
    private ResponderID 		responderID;
    private GeneralizedTime 	generalizedTimeProducedAt;
    private ResponseList 		responseList;
    private ResponseExtensions  responseExtensions;
    private OctetString octetString;


    public ResponseData(Asn1 asn) throws Asn1Exception
    {
        Sequence seq = (Sequence)asn;

        responderID = new ResponderID((Asn1)seq.getComponents().elementAt(0));
        generalizedTimeProducedAt = (GeneralizedTime)seq.getComponents().elementAt(1);
        responseList = new ResponseList((Asn1)seq.getComponents().elementAt(2));
        // With only three elements responseExtensions stays null, so a reply without extensions
        // gives null from getResponseExtensions.
        if (seq.getComponents().size() > 3)
        {
        	Explicit exp = (Explicit)seq.getComponents().elementAt(3);
		    if (exp.getTagNumber() == 1)
		        responseExtensions = new ResponseExtensions((Asn1)exp.getComponents().elementAt(0));
		    else
		        throw new Asn1Exception("Wrong Asn1 tag numbers of ResponseExtensions.");
        }
    }


    public int getVersion()
    {
        return version;
    }


    public ResponderID getResponderID()
    {
        return responderID;
    }


    public GeneralizedTime getGeneralizedTime()
    {
        return generalizedTimeProducedAt;
    }


    public ResponseList getResponseList()
    {
        return responseList;
    }


    public ResponseExtensions getResponseExtensions()
    {
        return responseExtensions;
    }

}
