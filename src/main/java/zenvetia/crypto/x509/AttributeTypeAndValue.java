/*
 * Holds one naming attribute: an OID type paired with a string value. The string constructor
 * resolves a type name to its OID through OID.getAlgOid and picks the string encoding for the
 * value. The two decoding constructors read the OID and take the text from a PrintableString,
 * T61String, BMPString, IA5String or UTF8String value. The getters render the pair as oid=value or
 * with the type mapped back to its name.
 */
package zenvetia.crypto.x509;

import java.util.Vector;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BMPString;
import zenvetia.crypto.asn1.IA5String;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Primitive;
import zenvetia.crypto.asn1.PrintableString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.T61String;
import zenvetia.crypto.asn1.UTF8String;
import zenvetia.provider.oid.OID;

public class AttributeTypeAndValue extends Sequence
{
	private String type;

	private String value;

	private String alphaAndNum =
	     "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * The decoded value component; set only by the decoding constructors, so the string
	 * constructor leaves it null.
	 */
	private Object asn1Obj;

	public AttributeTypeAndValue(String type, String value)
	{
		// A dot marks the type as an already dotted OID; anything else is looked up as a name.
		if (type.indexOf('.') != -1)
		{
			this.type = type;
		}
		else
		{
			this.type = OID.getAlgOid(type);
		}

		addComponent(new Oid(this.type));

		this.value = value;

		boolean nonAlphaAndNum = false;

		for(int i=0;i<value.length();i++)
		{
			if(alphaAndNum.indexOf(value.charAt(i)) == -1 )
			{
				nonAlphaAndNum = true;
				break;
			}
		}

		// Pure letters and digits, or text limited to the PrintableString characters, is encoded
		// as PrintableString. Anything else, such as a value containing @ or Hangul, becomes
		// UTF8String. An empty value skips the loop and is PrintableString.
		if(nonAlphaAndNum && !value.matches("[A-Za-z0-9 '()+,./:=?-]*"))
			addComponent( new UTF8String(value));
		else
			addComponent(new PrintableString(value));
	}

	public AttributeTypeAndValue(byte[] buffer) throws Asn1Exception
	{
		doDecode(buffer);

		type = ((Oid)(components.elementAt(0))).getOid();

		asn1Obj = components.elementAt(1);

		// A value of any other string type leaves value null.
		if( asn1Obj instanceof PrintableString )
		{
			value = ((PrintableString)(components.elementAt(1))).getName();
		}
		else if( asn1Obj instanceof T61String )
		{
			value = ((T61String)(components.elementAt(1))).getName();
		}
		else if( asn1Obj instanceof BMPString )
		{
			value = ((BMPString)(components.elementAt(1))).getName();
		}
		else if( asn1Obj instanceof IA5String )
		{
			value = ((IA5String)(components.elementAt(1))).getName();
		}
		// UTF8String support
		else if( asn1Obj instanceof UTF8String )
		{
			value = ((UTF8String)(components.elementAt(1))).getName();
		}
	}

	public AttributeTypeAndValue( Object typeAndValue ) throws Asn1Exception
	{
		Sequence seq = null;

		if( typeAndValue instanceof Sequence )
		{
			seq = (Sequence)typeAndValue;

			doDecode( seq.encode() );

			Vector vec = seq.getComponents();

			type = ((Oid)(vec.elementAt(0))).getOid();

			asn1Obj = vec.elementAt(1);

			if( asn1Obj instanceof PrintableString )
			{
				value = ((PrintableString)(vec.elementAt(1))).getName();
			}
			else if( asn1Obj instanceof T61String )
			{
				value = ((T61String)(vec.elementAt(1))).getName();
			}
			else if( asn1Obj instanceof BMPString )
			{
				value = ((BMPString)(vec.elementAt(1))).getName();
			}
			else if( asn1Obj instanceof IA5String )
			{
				value = ((IA5String)(vec.elementAt(1))).getName();
			}
			// UTF8String support
			else if( asn1Obj instanceof UTF8String )
			{
				value = ((UTF8String)(vec.elementAt(1))).getName();
			}

		}
		else
		{
			throw new Asn1Exception("Bad AttributeTypeAndValue info...");
		}
	}

	public String getRawName()
	{
		return new StringBuffer( String.valueOf(type) ).append("=").append(value).toString();
	}

	public String getName()
	{
		// String.valueOf prints null if the name lookup returns null.
		return new StringBuffer( String.valueOf(OID.getAlgName(type)) ).append("=").append(value).toString();
	}

	public String getType()
	{
		return OID.getAlgName(type);
	}

	public String getTypeName()
	{
	  return type;
	}

	public String getValue()
	{
	  return value;
	}

	public Object getValueObject()
	{
	  return asn1Obj;
	}

	public byte[] getValueBytes()
	{
	  return ((Primitive)asn1Obj).getBytes();
	}
}
