/*
 * Assembles a request from a to-be-signed part and, when a private key is supplied, a signature
 * wrapped in context tag 0. Failures are rethrown as plain exceptions carrying only a code string,
 * so the original cause is lost.
 */
package zenvetia.crypto.x509.ocsp;

import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.util.CertUtil;

public class OCSPRequest extends Sequence
{

    private TBSRequest tbsRequest;
    private Signature signature;


    public OCSPRequest(CertUtil cu) throws Exception
    {
        this(cu, null, null, null);
    }
	
    public OCSPRequest(CertUtil cu, String privKeyPem, String passwd, String certPem) throws Exception
    {
    	try
    	{
	        tbsRequest = new TBSRequest(cu, certPem);
      	}catch (Exception e){
      		throw new Exception("1001");
      	}
        addComponent(tbsRequest);
		
        // A signed request also needs certPem, which Signature parses; without it the failure
        // surfaces as code 1003.
        if (privKeyPem != null)
        {
        	
	        Explicit exp = new Explicit();
	        try {
	        signature = new Signature(tbsRequest, privKeyPem, passwd, certPem);
	        }catch (Exception e){
		      		throw new Exception("1003");	
		    }
	        
	        exp.addComponent(signature);
	        exp.setTagNumber(0);
	        exp.setTagClass((byte)0x80);
	
	        addComponent(exp);
	        
        }
    }
    
   
    public TBSRequest getTBSRequest()
    {
        return tbsRequest;
    }
	
}
