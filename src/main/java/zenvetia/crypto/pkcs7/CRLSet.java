/*
 * Holds a SET OF CRLs in two forms kept side by side: the ASN.1 components that get encoded and a
 * set of X509CRL objects. Building from a set turns each CRL's DER into a component, while
 * building from bytes decodes the SET and parses each re-encoded component back into an X509CRL.
 */
package zenvetia.crypto.pkcs7;

import java.io.ByteArrayInputStream;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.SetOf;

/**
 * CertificateRevocationLists ::= SET OF CertificateRevocationList
 * (the crls [1] IMPLICIT field of SignedData and SignedAndEnvelopedData; callers set the tag).
 *
 */
public final class CRLSet extends SetOf{
    private HashSet crls = new HashSet(); // of X509CRL
    
    public CRLSet(Set crls) throws CRLException, Asn1Exception{
        super();
        
        for( Iterator it = crls.iterator(); it.hasNext(); ){
            X509CRL crl = (X509CRL)it.next();
            this.crls.add(crl);
            // The component is parsed from the CRL's own DER encoding, and a CRLException from
            // getEncoded propagates unchanged.
            addComponent(Asn1.decode(crl.getEncoded()));
        }
    }
    
    /**
     * @param encoded SET OF CertificateList, also in its [1] IMPLICIT form.
     */
    public CRLSet(byte[] encoded) throws Asn1Exception{
        super();
        
        doDecode(encoded);
        
        try{
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Vector comps = getComponents();
            for( int i = 0; i < comps.size(); i++ )
                crls.add(cf.generateCRL(new ByteArrayInputStream(((Asn1)comps.elementAt(i)).encode())));
        }catch (CertificateException e){
            // Both parse failures surface as Asn1Exception carrying only the message, so callers
            // handle one exception type.
            throw new Asn1Exception(e.getMessage());
        }catch (CRLException e){
            throw new Asn1Exception(e.getMessage());
        }
    }
    
    public Set getCRLs(){
        return crls;
    }
}
