package zenvetia.crypto.x509;

import java.util.Vector;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.SetOf;

/**
 * <p>Title: RDN</p>
 * <p>Description: RelativeDistinguishedName ::= SET OF AttributeTypeAndValue</p>
 */
public class RDN extends SetOf
{
	/**
	 * Every element of the SET becomes an AttributeTypeAndValue, kept in the order of the
	 * encoding, so the RDN re-encodes as it was decoded.
	 */
	public RDN(SetOf set) throws Asn1Exception
	{
		Vector comps = set.getComponents();

		for(int i = 0; i < comps.size(); i++)
		{
			addComponent(new AttributeTypeAndValue(comps.elementAt(i)));
		}
	}

	/**
	 * One RDN of the given attribute values.
	 */
	RDN(Vector typeAndValues)
	{
		for(int i = 0; i < typeAndValues.size(); i++)
		{
			addComponent((AttributeTypeAndValue)typeAndValues.elementAt(i));
		}
	}

	/**
	 * @return the AttributeTypeAndValue objects of this RDN
	 */
	public Vector getRDNComponents()
	{
		return components;
	}
}
