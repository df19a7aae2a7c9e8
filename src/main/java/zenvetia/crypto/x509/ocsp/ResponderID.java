/*
 * Decodes the responder identifier from a tagged value: tag 1 carries a name, tag 2 a key hash.
 * type records which form was found, and each getter returns null for the form that is absent.
 */
package zenvetia.crypto.x509.ocsp;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.SGX500Name;

public class ResponderID extends Explicit
{
    
    private int type;		// 1 is byName, 2 is byKey
    private SGX500Name name;
    private OctetString octetString;
    
    
    public ResponderID(Asn1 asn) throws Asn1Exception
    {
        
        Explicit exp = (Explicit)asn;
        // Every failure, including the bad-tag exception thrown just below, is caught and replaced
        // by one generic decoding message.
        try
        {
            // byName
            if (exp.getTagNumber() == 1)
            {
                type = 1;
                name = new SGX500Name(((Sequence)exp.getComponents().elementAt(0)).encode());
            }
            // byKey
            else if (exp.getTagNumber() == 2)
            {
                type = 2;
                octetString = ((OctetString)exp.getComponents().elementAt(0));
            }
            else
                throw new Asn1Exception("at ResponderID : invalid tagNumber. tagNumber must be 1 or 2...");
        }
        catch (Exception e)
        {
            System.out.println(e);
            throw new Asn1Exception("at ResponderID : Decoding fail...");
        }
    }
    
    
    public int getType()
    {
        return type;
    }
    
    
    /**
     * For type 1 this returns null; otherwise it relies on octetString having been set by a
     * successful constructor.
     */
    public byte[] getKeyHashValue()
    {
        if (type == 1)
            return null;
        else
            return octetString.getBytes();
    }
    
    
    public String getName()
    {
        if (type == 2)
            return null;
        else
            return name.getName();
    }
    
}
