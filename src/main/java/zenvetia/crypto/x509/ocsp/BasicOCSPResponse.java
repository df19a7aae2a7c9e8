/*
 * Decodes the signed body of an OCSP reply: an octet string whose contents hold the response data,
 * the signature algorithm, the signature bits and a tagged certificate set. The constructor does
 * all parsing up front and the getters only return what it stored, with the response data also
 * kept as re-encoded bytes.
 */
package zenvetia.crypto.x509.ocsp;

import java.security.cert.CertificateException;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.x509.AlgorithmId;

public class BasicOCSPResponse extends Sequence
{

    private ResponseData 	responseData;
    private AlgorithmId algoId;
    private BitString signatureBitString;
    private CertUtil[] cu = null;
    
    private byte[] encodedResponseData;

    /**
     * The argument must be an OctetString whose decoded sequence holds all four elements in this
     * order; any other shape fails with a ClassCastException or an index error.
     */
    public BasicOCSPResponse(Asn1 asn) throws Asn1Exception, CertificateException
    {
        OctetString octetString = (OctetString)asn;
        Sequence seq = (Sequence)Asn1.decode(octetString.getContents());
        
        responseData = new ResponseData((Asn1)seq.getComponents().elementAt(0));
        
        
        // Kept for getDncodedResponseData; the signature is not checked against these bytes in
        // this class.
        encodedResponseData = ((Asn1)seq.getComponents().elementAt(0)).encode();
        
        algoId = new AlgorithmId((Asn1)seq.getComponents().elementAt(1));
        signatureBitString = (BitString)seq.getComponents().elementAt(2);
        Explicit exp = (Explicit)seq.getComponents().elementAt(3);

        Sequence seq_Cert = (Sequence)exp.getComponents().elementAt(0);
        Vector vec = seq_Cert.getComponents();
        cu = new CertUtil[vec.size()];
        // Each certificate is re-encoded and parsed on its own, and an empty set yields an empty
        // array.
        for (int i=0; i<vec.size(); i++)
        {
            byte[] temp = ((Asn1)vec.elementAt(i)).encode();
	        cu[i] = new CertUtil(temp);
        }
    }


    public ResponseData getResponseData()
    {
        return responseData;
    }


    public AlgorithmId getAlgorithmId()
    {
        return algoId;
    }


    public BitString getBitString()
    {
        return signatureBitString;
    }
    
    public CertUtil[] getCertUtils(){
        return cu;
    }
    
    public byte[] getDncodedResponseData(){
        return encodedResponseData;
    }

}
