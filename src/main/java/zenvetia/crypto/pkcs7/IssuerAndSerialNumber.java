/*
 * Identifies a certificate by issuer name and serial number, taken either from an X509Certificate
 * or decoded from DER. Both constructors fill the issuer and serialNumber fields that equals and
 * hashCode use, so instances can serve as keys in hash-based collections.
 */
package zenvetia.crypto.pkcs7;

import java.math.BigInteger;
import java.security.cert.X509Certificate;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.SGX500Name;

/**
 * IssuerAndSerialNumber ::= SEQUENCE {
 * issuer Name,
 * serialNumber CertificateSerialNumber }
 * CertificateSerialNumber ::= INTEGER
 *
 * Two values are equal when the issuer names (SGX500Name.getName()) and the serial numbers are.
 */
public final class IssuerAndSerialNumber extends Sequence{
    private SGX500Name issuer;
    private BigInteger serialNumber;
    
    public IssuerAndSerialNumber(X509Certificate cert){
        super();
        
        try{
            issuer = new SGX500Name(cert.getIssuerX500Principal().getEncoded());
        }catch (Asn1Exception e){
            // A failure to decode the issuer name is rethrown unchecked, so this constructor
            // declares no checked exception.
            throw new IllegalArgumentException(e.getMessage());
        }
        serialNumber = cert.getSerialNumber();
        
        addComponent(issuer);
        addComponent(new zenvetia.crypto.asn1.Integer(serialNumber));
    }
    
    public IssuerAndSerialNumber(byte[] encoded) throws Asn1Exception{
        super();
        
        doDecode(encoded);
        
        // SignerInfo v3 tries this on a subjectKeyIdentifier and catches the Asn1Exception
        if( components.size() != 2 || !(components.elementAt(1) instanceof zenvetia.crypto.asn1.Integer) )
            throw new Asn1Exception("IssuerAndSerialNumber decode fail...");
        // Only the second component's type is checked above; the first is handed to SGX500Name,
        // whose decoding may still throw Asn1Exception.
        issuer = new SGX500Name(((Asn1)components.elementAt(0)).encode());
        serialNumber = ((zenvetia.crypto.asn1.Integer)components.elementAt(1)).getBigInteger();
    }
    
    public SGX500Name getIssuer(){
        return issuer;
    }
    
    public boolean equals(Object obj){
        if( !(obj instanceof IssuerAndSerialNumber) )
            return false;
        IssuerAndSerialNumber other = (IssuerAndSerialNumber)obj;
        // Issuers are compared by their string name rather than their encoding, and hashCode XORs
        // the same two values so equal objects share a hash.
        return issuer.getName().equals(other.issuer.getName()) && serialNumber.equals(other.serialNumber);
    }
    
    public int hashCode(){
        return issuer.getName().hashCode() ^ serialNumber.hashCode();
    }
}
