/*
 * Checked exception for OCSP errors, with or without a message.
 */
package zenvetia.crypto.x509.ocsp;

public class OCSPException extends Exception
{
    
    public OCSPException(){ 
	super(); 
    }  
    
    public OCSPException(String msg){ 
	super(msg); 
    }  	
}
