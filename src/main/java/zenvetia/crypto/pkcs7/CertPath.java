/*
 * Builds an ordered certificate chain from a collection and checks it. The chain starts at the
 * signer certificate that matches an IssuerAndSerialNumber, then follows issuer DN to subject DN.
 * verify walks that chain, checking each certificate's validity and its signature under the next
 * certificate's key. It then checks the last certificate against a trusted certificate whose
 * subject name equals its issuer. path and signerCert are filled by the constructor only, and
 * verify reads them.
 */
package zenvetia.crypto.pkcs7;

import java.security.Principal;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import zenvetia.crypto.util.CertUtil;

public class CertPath{
    
    /**
     * Chain from signer upward; each element's issuer DN equals the next element's subject DN.
     */
    private Vector path = new Vector();
    private X509Certificate signerCert = null;
    
    /**
     * ver 1 selects the signer only by full issuer and serial equality.
     */
    public CertPath(Collection certColl, IssuerAndSerialNumber iss) throws CMSException {
        this(certColl, iss, 1);
    }
    
    public CertPath(Collection certColl, IssuerAndSerialNumber iss, int ver) throws CMSException {
        // Copied so matched certificates can be removed without changing the caller's collection;
        // an empty collection ends in "Signer cert not found".
        Vector certs = new Vector(certColl);
        
        Iterator iterator = certs.iterator();
        X509Certificate cert = null;
        for (;;) {
            if( !iterator.hasNext() )
                throw new CMSException( "Signer cert not found" );
            cert = (X509Certificate)iterator.next();
            // With ver 1 only an IssuerAndSerialNumber match counts. Any other ver first accepts a
            // cert whose subject DN string equals the issuer name in iss, then falls back to the
            // serial match; a cert that throws while being parsed is skipped.
            if( ver == 1 ){
                // check signer cert issuer
                if( iss.equals( new IssuerAndSerialNumber( cert ) ) ){
                    this.signerCert = cert;
                    path.addElement( cert );
                    // The signer is removed so the chain search below cannot pick it again.
                    certs.removeElement( cert );
                    break;
    			}
            }else{
                try{
                    CertUtil cu = new CertUtil(cert.getEncoded());
    			    if( iss.getIssuer().getName().equals( cu.getSubjectDN() ) ){
                        this.signerCert = cert;
                        path.addElement( cert );
                        certs.removeElement( cert );
                        break;
                    }

    		        // check signer cert serial
    			    if (iss.equals(new IssuerAndSerialNumber( cert ) ) ) {
                        this.signerCert = cert;
                        path.addElement( cert );
                        certs.removeElement( cert );
                        break;
    			    }
                }catch(Exception ex){}
            }
            
            // more
            if( !iterator.hasNext() )
                throw new CMSException( "Signer cert not found" );
        }    
        
        // now construct cert path
        while( ! certs.isEmpty() ){
            iterator = certs.iterator();
            // A self-signed current cert ends the chain even if certs remain; an empty remainder
            // also ends it.
            Principal subject = cert.getIssuerDN();
            // self-signed: path is complete
            if( cert.getSubjectDN().equals( subject ) )
                break;
            do{
                // When no remaining cert issued the current one, the chain stays as built so far
                // and no error is raised.
                if( !iterator.hasNext() )
                    return;
                cert = (X509Certificate)iterator.next();
            }while( !cert.getSubjectDN().equals( subject ) );
            path.addElement( cert );
            certs.removeElement( cert );
        }
    }
    
    public X509Certificate getSignerCert() {
        return signerCert;
    }
    
    /**
     * path always holds at least the signer after construction, so the first next() below has an
     * element.
     */
    public void verify( Collection trustedCerts ) throws CMSException {
        try{
            // verify signer cert
            Iterator iterator = path.iterator();
            X509Certificate thisCert = (X509Certificate)iterator.next();
        
            // Every cert except the last is checked for time validity and verified with the next
            // cert's public key; the first failure stops the walk.
            while( iterator.hasNext() ){
                // check validity
                thisCert.checkValidity();
            
                // verify
                X509Certificate nextCert = (X509Certificate)iterator.next();
                thisCert.verify( nextCert.getPublicKey() );
            
                // go others
                thisCert = nextCert;
            }
        
            // thisCert is the last cert in the path.
            Principal issuer = thisCert.getIssuerDN();
            boolean selfSinged = issuer.equals( thisCert.getSubjectDN() );
        
            // The trust anchor is the first trusted cert whose subject name string equals the last
            // cert's issuer name; if none matches, CMSException is thrown.
            iterator = trustedCerts.iterator();
            X509Certificate cert = null;
            for(;;){
                if( !iterator.hasNext() )
                    throw new CMSException( "Cannot find trusted CA" );
                cert = (X509Certificate)iterator.next();
                if( issuer.getName().equals( cert.getSubjectDN().getName() ) ){
                    break;
                }
            }
        
            // if self-singed, verify with public key in root CA cert
            if( selfSinged ){
                // Both branches check the last cert's validity and verify it with the trusted
                // cert's public key; for a self-signed last cert, that key belongs to the matching
                // root.
                thisCert.checkValidity();
                // check if thisCert == root CA cert
                Arrays.equals( thisCert.getEncoded(), cert.getEncoded() );
                // thisCert was signed by itself.
                thisCert.verify( cert.getPublicKey() );
            }else{
                thisCert.checkValidity();
                thisCert.verify( cert.getPublicKey() );
            }
        }catch(SignatureException e){
            // Signature failures map to a fixed message, and other exceptions pass on only their
            // message.
            throw new CMSException( "Bad signature" );
        }catch(Exception e){
        	e.printStackTrace();
            throw new CMSException( e.getMessage() );
        }
    }
}
