/*
 * Signs the encoded to-be-signed request with the given private key and attaches the signer's
 * certificate. The certificate's algorithm name picks the signature OID and SignUtil, the
 * signature covers tbsRequest.encode() so the request must be complete first, and components go in
 * as algorithm, signature bits, then the certificate set tagged 0.
 */
package zenvetia.crypto.x509.ocsp;

import java.util.HashSet;

import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.pkcs7.CertificateSet;
import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.SignUtil;
import zenvetia.crypto.x509.AlgorithmId;

public class Signature extends Sequence
{
    
    private AlgorithmId signatureAlgorithm;
    private BitString signature;
    private HashSet certs;
    
    
    public Signature(TBSRequest tbsRequest, String privKeyPem, String passwd, String certPem) throws Exception
    {
    	CertUtil cu = new CertUtil(certPem.getBytes());

    	SignUtil su = null;
        // Only SHA2withRSA, ignoring case, selects the first OID; every other algorithm name falls
        // back to the default SignUtil.
        if (cu.getSigAlgName().equalsIgnoreCase("SHA2withRSA"))
        {
            signatureAlgorithm = new AlgorithmId("1.2.840.113549.1.1.11");
    	    su = new SignUtil("SHA2withRSA");
        }
        else
        {
        	signatureAlgorithm = new AlgorithmId("1.2.840.113549.1.1.5");
    	    su = new SignUtil();
        }
       
        su.signInit(privKeyPem.getBytes(), passwd);
        
        su.signUpdate(tbsRequest.encode());

        signature = new BitString(su.signFinal());
        
        certs = new HashSet();
        certs.add(cu.getX509Certificate());
        CertificateSet certSet = new CertificateSet(certs, true);
        certSet.setTagNumber(0);
        certSet.setTagClass((byte)0x80);
        certs = new HashSet();
        
        addComponent(signatureAlgorithm);
        addComponent(signature);
        addComponent(certSet);
    }
    
}
