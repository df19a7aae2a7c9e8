/*
 * Builds the to-be-signed body of a request: a version, an optional requestor name, the
 * single-certificate request list and a nonce extension. Parts are built first and then added in
 * that fixed order, because the encoding follows component order and Signature signs this object's
 * encoding.
 */
package zenvetia.crypto.x509.ocsp;

import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.x509.SGX500Name;

public class TBSRequest extends Sequence
{
    
    private int version = 0;
    private SGX500Name generalName;
    private RequestList req;
    private RequestExtensions requestExtensions;
    private Explicit exp;
    
    
    public TBSRequest(CertUtil cu) throws Exception
    {
        this(cu, null);
    }
    
    public TBSRequest(CertUtil cu, String certPem) throws Exception
    {
    	zenvetia.crypto.asn1.Integer ver = new zenvetia.crypto.asn1.Integer(version);
        ver.setTagNumber(0);
        ver.setTagClass((byte)0x02);

		Explicit expAdd = null;
        // When certPem is given, the subject name of that certificate becomes the requestor name,
        // wrapped as tag 4 inside tag 1.
        if (certPem != null)
        {
	        CertUtil serverCU = new CertUtil(certPem.getBytes());
	        
	        exp = new Explicit();
	        generalName = new SGX500Name(serverCU.getSubjectDN());
	        exp.addComponent(generalName);
	        exp.setTagNumber(4);	// directoryName choice of GeneralName
	        exp.setTagClass((byte)0x80);
	        
	        expAdd = new Explicit();
	        expAdd.addComponent(exp);
	        expAdd.setTagNumber(1);
	        expAdd.setTagClass((byte)0x80);
        }
       
        req = new RequestList(cu);
        
        // Each TBSRequest gets a new random nonce, tagged 2.
        requestExtensions = new RequestExtensions();
        requestExtensions.setTagNumber(2);
        requestExtensions.setTagClass((byte)0x80);
        
        addComponent(ver);
       	
        if (certPem != null)
        {
        	addComponent(expAdd);
        }
        addComponent(req);
        addComponent(requestExtensions);
    }
    
    
    public RequestList getRequestList()
    {
        return req;
    }
    
    
    public RequestExtensions getRequestExtensions()
    {
        return requestExtensions;
    }
    
}
