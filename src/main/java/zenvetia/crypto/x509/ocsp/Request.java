/*
 * Wraps a single CertID, built from the given certificate, as the only component of one request
 * entry.
 */
package zenvetia.crypto.x509.ocsp;

import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.util.CertUtil;

public class Request extends Sequence
{
    
    private CertID certID;
    
    
    public Request(CertUtil cu) throws Exception
    {
        certID = new CertID(cu);
        addComponent(certID);
    }
    
    
    public CertID getCertID()
    {
        return certID;
    }

}
