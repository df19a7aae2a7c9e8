/*
 * Parses each element of the response list into a SingleResponse and stores them in a HashSet, so
 * iteration order need not match the encoded order.
 */
package zenvetia.crypto.x509.ocsp;

import java.util.HashSet;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;

public class ResponseList extends Sequence
{

    private HashSet singleResponse;
    
    /**
     * The raw components as decoded, kept alongside the parsed set.
     */
    private Vector vec;
    

    public ResponseList(Asn1 asn) throws Asn1Exception
    {
        singleResponse = new HashSet();

        Sequence seq = (Sequence)asn;
        vec = seq.getComponents();
        for (int i=0; i<vec.size(); i++)
        {
            SingleResponse response = new SingleResponse((Asn1)vec.elementAt(i));
            singleResponse.add(response);
        }
    }

    
    public HashSet getSingleResponseHashSet()
    {
    	return singleResponse;
    }

}
