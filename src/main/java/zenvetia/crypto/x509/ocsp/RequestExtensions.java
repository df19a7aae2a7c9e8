/*
 * Builds the request's extension list holding one entry with a fresh 16-byte random nonce, keeping
 * the nonce so a reply's echoed value can be compared with it.
 */
package zenvetia.crypto.x509.ocsp;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.util.RandomUtil;
import zenvetia.crypto.x509.AlgorithmId;

public class RequestExtensions extends Sequence
{
    
    private static final int NONCE_LENGTH = 16;
    
    private AlgorithmId algoId;
    private byte[] nonce;
    
    
    public RequestExtensions() throws Asn1Exception
    {
        nonce = RandomUtil.genRand(NONCE_LENGTH);
        algoId = new AlgorithmId("1.3.6.1.5.5.7.48.1.2", nonce);
        
        // The extra sequence nests the entry inside the extensions list.
        Sequence seq = new Sequence();
        seq.addComponent(algoId);
        
        	addComponent(seq);
    }
    
    public byte[] getNonceBytes()
    {
        return nonce;
    }
}
