package zenvetia.crypto.x509;

import java.security.Principal;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;

/**
 * <p>Title: SGX500Name</p>
 * <p>Description: Name ::= SEQUENCE OF RelativeDistinguishedName.
 * 문자열 형식은 "cn=...,ou=...,o=...,c=KR" (소문자 키, 가장 구체적인 RDN부터, 공백 없는 쉼표)이다.</p>
 */
public class SGX500Name extends Sequence implements Principal
{
	/**
	 * Decodes a DER Name. Each SET becomes an RDN in the order of the encoding, so the name
	 * re-encodes byte for byte.
	 */
	public SGX500Name(byte[] encoded) throws Asn1Exception
	{
		doDecode(encoded);

		Vector sets = components;
		components = new Vector();

		for(int i = 0; i < sets.size(); i++)
		{
			addComponent(new RDN((SetOf)sets.elementAt(i)));
		}
	}

	/**
	 * Builds a name from the form getName() returns. The last RDN of the string (c=KR) is
	 * encoded first; values of one RDN joined with '+' go into one SET.
	 */
	public SGX500Name(String dn)
	{
		Vector rdns = new Vector();
		StringTokenizer st = new StringTokenizer(dn, ",");

		while(st.hasMoreTokens())
		{
			Vector typeAndValues = new Vector();
			StringTokenizer st2 = new StringTokenizer(st.nextToken(), "+");

			while(st2.hasMoreTokens())
			{
				String atv = st2.nextToken();
				int eq = atv.indexOf('=');
				typeAndValues.addElement(new AttributeTypeAndValue(atv.substring(0, eq).trim(), atv.substring(eq + 1).trim()));
			}
			rdns.insertElementAt(new RDN(typeAndValues), 0);
		}

		for(int i = 0; i < rdns.size(); i++)
		{
			addComponent((RDN)rdns.elementAt(i));
		}
	}

	/**
	 * @return the RDNs in the order of the encoding (c first)
	 */
	public Vector getRDNs()
	{
		return components;
	}

	/**
	 * @return "cn=...,ou=...,o=...,c=KR", most specific RDN first
	 */
	public String getName()
	{
		StringBuffer sb = new StringBuffer();

		for(int i = components.size() - 1; i >= 0; i--)
		{
			Vector atvs = ((RDN)components.elementAt(i)).getRDNComponents();

			for(int j = 0; j < atvs.size(); j++)
			{
				if(j > 0)
					sb.append("+");
				sb.append(((AttributeTypeAndValue)atvs.elementAt(j)).getName());
			}
			if(i > 0)
				sb.append(",");
		}
		return sb.toString();
	}

	/**
	 * Two names are equal when their DER encodings are equal.
	 */
	public boolean equals(Object obj)
	{
		if(!(obj instanceof SGX500Name))
			return false;
		return Arrays.equals(encode(), ((SGX500Name)obj).encode());
	}

	public int hashCode()
	{
		return Arrays.hashCode(encode());
	}

	public String toString()
	{
		return getName();
	}
}
