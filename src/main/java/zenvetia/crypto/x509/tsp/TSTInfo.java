/*
 * Decodes a TSTInfo and exposes its version, generation time, nonce, message imprint and serial
 * number. The constructor first reads one fixed component layout; if any step of that throws, it
 * decodes the bytes again and reads the RFC 3161 layout instead. The two time getters only
 * reformat the stored GeneralizedTime text. One parses it with a zone-aware SimpleDateFormat, and
 * the other adds a fixed hour offset.
 */
package zenvetia.crypto.x509.tsp;

import java.math.BigInteger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.GeneralizedTime;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Primitive;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.util.StringUtil;
import zenvetia.crypto.x509.AlgorithmId;

/**RFC3161 TSTInfo 객체 생성 클래스
 */

public class TSTInfo {

	public static void main(String [] args) {
	}
	private int version = 0;
	private String genTime;
	/**
	 * Stays null when the RFC 3161 pass finds no nonce, so callers of getNonce must handle null.
	 */
	private byte[] nonse=null;
	private byte[] hashedBytes;    
	private AlgorithmId hashAId;
	private int serialNumber;
	
	/**
	 * In the first layout the time sits inside a sequence at index 3, the nonce at 4, a tagged
	 * imprint at 5 and the serial at 6. A missing or differently typed element ends this attempt
	 * through the catch block.
	 */
	public TSTInfo(byte[] encoded) throws Asn1Exception {
		try {
	        Sequence seq = (Sequence)Asn1.decode(encoded);
	        // version
	        version = ((zenvetia.crypto.asn1.Integer)seq.getComponents().elementAt(0)).getInt();
	        // gentime 
	        Sequence gtSeq = (Sequence)seq.getComponents().elementAt(3);;
	        GeneralizedTime gt = (GeneralizedTime)gtSeq.getComponents().elementAt(0);            
	        genTime = new String(gt.getBytes());
	        
	        // nonce
	        Primitive prim = (Primitive)seq.getComponents().elementAt(4);
            nonse = prim.getBytes();
	        
	        // MessageImprint
            Explicit exp = (Explicit)seq.getComponents().elementAt(5);
            
	        hashAId = new AlgorithmId((Asn1)exp.getComponents().elementAt(0));
            hashedBytes = ((OctetString)exp.getComponents().elementAt(1)).getBytes();
	        
            // serial number
            byte[] serialNumberBytes = ((Primitive)seq.getComponents().elementAt(6)).getBytes();
            // The serial bytes are read as unsigned, and intValue then keeps only the low 32 bits,
            // so a serial longer than 4 bytes is truncated.
            serialNumber = new BigInteger(1, serialNumberBytes).intValue();
		} catch(Exception e) {
			
	        // +++++ RFC3161 format +++++            
	        // version
	        Sequence seq = (Sequence)Asn1.decode(encoded);
	        version = ((zenvetia.crypto.asn1.Integer)seq.getComponents().elementAt(0)).getInt();
	        
	        // messageimprint
	        Sequence messageImprint = (Sequence)seq.getComponents().elementAt(2);
	        this.hashAId = new AlgorithmId((Asn1)messageImprint.getComponents().elementAt(0));	        
	        OctetString oct = (OctetString)messageImprint.getComponents().elementAt(1);
	        hashedBytes = oct.getContents();
	        
	        // serial number
	        serialNumber = ((zenvetia.crypto.asn1.Integer)seq.getComponents().elementAt(3)).getInt();
	                
	        // gen time
	        GeneralizedTime gt = (GeneralizedTime)seq.getComponents().elementAt(4);            
            genTime = new String(gt.getBytes());
            
            // nonce
            Primitive prim = null;
            Object obj = null;
            // genTime 이후 처음 나오는 Integer 값을 nonce로 사용
            for(int i = 5;i<seq.getComponents().size();i++) {
                obj = seq.getComponents().elementAt(i);
                if(obj instanceof zenvetia.crypto.asn1.Integer) {
                    prim = (Primitive)obj;
                    break;
                }
            }
            if(prim != null)
                nonse = prim.getBytes();
		}
	}

	public byte[] getNonce() { return nonse; }
    public byte[] getHashedBytes() { return hashedBytes; }

    public AlgorithmId getHashAlgorithm() { return hashAId; }    
    



	public int getVersion() { return version; }
	public String getGeneralizedTimeString() { return genTime; }
	public int getSerialNumber() { return serialNumber; }
	
    /**
     * The parse pattern ends in z, so the text returned by StringUtil.getTime must carry a zone. A
     * parse failure becomes an IllegalStateException that includes genTime.
     */
    public String getLocalTimeString() {
    	Date retval = null;
    	SimpleDateFormat dateF = new SimpleDateFormat("yyMMddHHmmss");
        try{
			// genTime 은 YYYYMMDDhhmmss[.f]Z: 앞 두 자리를 떼어 UTC 로 읽고 로컬 시간으로 출력
			retval = new SimpleDateFormat("yyMMddHHmmssz").parse(StringUtil.getTime(genTime.substring(2)));
		}catch (ParseException e){
			throw new IllegalStateException("genTime parse failed: " + genTime, e);
		}
        return dateF.format(retval);
    }
    
    public String getTimeString() {
    	// yyyyMMddHHmmss (UTC) 에 9시간을 더함 (한국 시간)
    	DateTimeFormatter f = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        // Only the first 14 characters are parsed, so fractional seconds and the trailing Z are
        // dropped. The hour shift rolls over to the next day when needed, e.g. hour 20 becomes
        // hour 05 of the following day.
        return LocalDateTime.parse(genTime.substring(0, 14), f).plusHours(9).format(f);
    }
}
