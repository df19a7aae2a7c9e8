/*
 * Models a certificate extension as a sequence of an extension OID, an optional critical BOOLEAN
 * and an OCTET STRING holding the value. The decoding constructors fill extnID, critical (default
 * false), extnValue with the encoding of the whole octet string and value with its bytes. The
 * two-argument constructor only builds the components. printHex and toHexDigit render bytes as
 * lowercase hex.
 */
package zenvetia.crypto.x509;

import java.util.Vector;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;

public class Extension extends Sequence 
{
	protected String extnID;
	protected boolean critical = false;
	protected byte[] extnValue;
	protected byte[] value;
	protected Vector vec;
  		
	public Extension() 
	{
		super();
	}
	
	public Extension(String sOID, byte[] value) 
	{
		Oid oid = new Oid(sOID);
		addComponent(oid);
		
		OctetString octetString = new OctetString(value);
		addComponent(octetString);
	}
	
	public Extension(byte[] buffer) throws Asn1Exception 
	{
		//초기화 할 때 Extn값을 구함.
		//모든 extnvalue값은 octet에싸임.
		doDecode(buffer);
		
		// boolean 값을 인식하기 위한
		int i = 0;
		
		extnID = ((Oid)(components.elementAt(i++))).getOid();
		
		try 
		{
		  // If the second component is not a BOOLEAN the cast fails, i stays at 1 and the octet
		  // string is read from there.
		  critical = ((zenvetia.crypto.asn1.Boolean)components.elementAt(i)).getTruth();
		
		  i++;
		} 
		catch(ClassCastException cce) 
		{
		}
		
		extnValue = ((OctetString)components.elementAt(i)).encode();
		
		value = ((OctetString)components.elementAt(i)).getBytes();
	}	
  
	public Extension( Object extension ) throws Asn1Exception
	{
		Sequence seq = null;

		if( extension instanceof Sequence )
		{
			seq = (Sequence)extension;
			doDecode(seq.encode());	
			
			vec = seq.getComponents();

			int i = 0;
			
			extnID = ((Oid)(vec.elementAt(i++))).getOid();

			// Two components mean no critical flag, three mean the flag sits at index 1, and any
			// other count is rejected.
			if( vec.size() == 2 )
			{
				extnValue = ((OctetString)vec.elementAt(i)).encode();
				value = ((OctetString)vec.elementAt(i)).getBytes();
			} 
			else if( vec.size() == 3 )
			{
				critical = ((zenvetia.crypto.asn1.Boolean)vec.elementAt(i++)).getTruth();
				
				extnValue = ((OctetString)vec.elementAt(i)).encode();
				value = ((OctetString)vec.elementAt(i)).getBytes();				
			} 
			else 
			{
				throw new Asn1Exception("Bad Extension info... wrong vector size...");
			}			
		} 
		else
			throw new Asn1Exception("Bad Extension info...");
	}
  
	public boolean isCritical() 
	{
		return critical;
	}
	
	public String getExtnID() 
	{
		return extnID;
	}	
	
	public byte[] getExtnValue() 
	{
		return extnValue;
	}
	
	public byte[] getValue() 
	{
		return value;
	}
	
	public String toString() 
	{
		StringBuffer sb = new StringBuffer("Unknown Extension:\n");
		sb.append("\tOID:"+extnID+"\n");
		// Bytes become text with the platform default charset.
		sb.append(" VALUE :"+(value == null ? null : new String(value)));
		return sb.toString();
	}	
	
	protected static String printHex( byte[] bytes ) 
	{
		StringBuffer sb = new StringBuffer();
		
		for(int i = 0; i < bytes.length; i++) 
		{
			sb.append( toHexDigit( bytes[i] ) );
		}
		
		sb.append("\n");
		
		return sb.toString();
	}	
	
	private static String toHexDigit(byte x) 
	{		
		char[] ret = new char[2];
		char c;
		
		// The mask drops the sign bits that the shift copies in; for byte -85 (0xAB) the high
		// nibble is 10, printed as a, and the low nibble 11 as b.
		c = (char)((x>>4)&0xf);
		c = c > 9 ? (char)((c-10) + 'a'): (char)(c + '0');
		ret[0] = c;
		
		c = (char)(x&0xf);
		c = c > 9 ? (char)((c-10) + 'a'): (char)(c + '0');
		ret[1] = c;
		return new String(ret);
	}	  
}
