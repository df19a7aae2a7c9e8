/*
 * Holds exactly one Request, so each request built with it asks about a single certificate.
 */
package zenvetia.crypto.x509.ocsp;

import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.util.CertUtil;

public class RequestList extends Sequence
{
    
    private Request req;
    
    
    public RequestList(CertUtil cu) throws Exception
    {
        req = new Request(cu);
        
        addComponent(req);
    }
    
    
    public Request getRequest()
    {
        return req;
    }
    
}
