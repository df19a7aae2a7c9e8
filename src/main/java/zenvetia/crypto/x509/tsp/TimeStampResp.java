/*
 * Decodes a time-stamp response. The status sequence at index 0 is always read. When a second
 * component exists, it is parsed as a TimeStampToken, and its Base64 text and time strings are
 * cached in fields. Verification and error messages are delegated to that token, with fixed
 * results when no token is present.
 */
package zenvetia.crypto.x509.tsp;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.util.Base64Util;

public class TimeStampResp extends Sequence{

    PKIStatusInfo status;
    protected TimeStampToken timeStampToken;
    Sequence seq;
    String timeStampTokenString;
    String generalizedTimeString;
    String localTimeString;
    int statusCode;
    
    public TimeStampResp(byte[] encoded) throws Asn1Exception{
    	
        seq = (Sequence)Asn1.decode(encoded);
        
        // Status decoding sits outside the try block, so its failures propagate unchanged instead
        // of as the wrapped exception below.
        status = new PKIStatusInfo((Sequence)seq.getComponents().elementAt(0));
        statusCode = status.getReturnCode();
        try {
        	if(seq.getComponents().size() == 1){
        		 Sequence temps = (Sequence)seq.getComponents().elementAt(0);
        	}
        	else {
        		 Sequence s = (Sequence)seq.getComponents().elementAt(1);
		        // 2. TimeStampToken	        
		        timeStampToken = new TimeStampToken(s);
		        timeStampTokenString = Base64Util.encode(s.encode());	        
		        generalizedTimeString = timeStampToken.getGeneralizedTimeString();
		        localTimeString = timeStampToken.getLocalTimeString();
        	}
	        
        } catch(Exception e) {
            // Any token decode failure is replaced by one Asn1Exception that does not carry the
            // original cause.
            throw new Asn1Exception("TimeStampToken decode fail...");

        }
    }      
    
    public boolean verify(TimeStampReq tsr) {       
        // A response that holds only a status, such as a rejection, has no token and never
        // verifies.
        if (this.timeStampToken == null) {
            return false;
        }
        return this.timeStampToken.verifyTSP(tsr);
    }
    
    public String getErrorMsg() {
    	if (this.timeStampToken == null) {
    		return "TimeStampToken not present, status: " + statusCode;
    	}
    	return this.timeStampToken.getErrorMsg();
    }
    
    public int getStatusCode() {
    	return statusCode;
    }
    
    public String getGeneralizedTimeString() {
    	return generalizedTimeString;
    }
    
    public String getLocalTimeString() {
    	return localTimeString;
    }
    
    public String getTimeStampTokenString() {	
    	return timeStampTokenString;
    }
    
    public TimeStampToken getTimeStampToken() {
    	return timeStampToken;
    }
}
