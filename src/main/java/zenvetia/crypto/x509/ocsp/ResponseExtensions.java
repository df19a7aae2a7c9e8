/*
 * Reads the first extension of a reply, requires the same OID that RequestExtensions puts its
 * nonce under, and takes the nonce from the AlgorithmId's parameter bytes.
 */
package zenvetia.crypto.x509.ocsp;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.AlgorithmId;

public class ResponseExtensions extends Sequence
{
    
    private AlgorithmId algoId;
    private byte[] nonce;
    
    
    public ResponseExtensions(Asn1 asn) throws Asn1Exception
    {
        Sequence seq = (Sequence)asn;
        
        algoId = new AlgorithmId((Asn1)seq.getComponents().elementAt(0));
        // Any other first extension is rejected, even if a later one would match.
        if (!algoId.getOid().equals("1.3.6.1.5.5.7.48.1.2"))
            throw new Asn1Exception("OID of ResponseExtensions was wrong.");
        
        nonce = algoId.getIV();
    }
    
    
    public AlgorithmId getAlgorithmId()
    {
        return algoId;
    }
    
    
    public byte[] getNonceBytes()
    {
        return nonce;
    }
    
}
