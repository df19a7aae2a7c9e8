package zenvetia.crypto.pkcs7;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Constructed;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;

/**
 * ExtendedCertificatesAndCertificates ::= SET OF ExtendedCertificateOrCertificate
 * (the certificates [0] IMPLICIT field of SignedData and SignedAndEnvelopedData; callers set the tag).
 *
 */
public final class CertificateSet extends SetOf{
    private HashSet certs = new HashSet(); // of X509Certificate
    
    public CertificateSet(Set certs) throws CertificateEncodingException, Asn1Exception{
        this(certs, false);
    }
    
    /**
     * @param certs  X509Certificate set
     * @param seqOf  true: the certificates go inside one SEQUENCE OF (OCSP certs [0] EXPLICIT SEQUENCE OF Certificate)
     */
    public CertificateSet(Set certs, boolean seqOf) throws CertificateEncodingException, Asn1Exception{
        super();
        
        Constructed target = this;
        if( seqOf ){
            target = new Sequence();
            addComponent(target);
        }
        for( Iterator it = certs.iterator(); it.hasNext(); ){
            X509Certificate cert = (X509Certificate)it.next();
            this.certs.add(cert);
            target.addComponent(Asn1.decode(cert.getEncoded()));
        }
    }
    
    /**
     * @param encoded SET OF Certificate, also in its [0] IMPLICIT form.
     */
    public CertificateSet(byte[] encoded) throws Asn1Exception{
        super();
        
        doDecode(encoded);
        
        try{
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Vector comps = getComponents();
            for( int i = 0; i < comps.size(); i++ )
                certs.add(cf.generateCertificate(new ByteArrayInputStream(((Asn1)comps.elementAt(i)).encode())));
        }catch (CertificateException e){
            throw new Asn1Exception(e.getMessage());
        }
    }
    
    /**
     * Returns the certificates (a java.util.HashSet of X509Certificate).
     */
    public Set getCerts(){
        return certs;
    }
}
