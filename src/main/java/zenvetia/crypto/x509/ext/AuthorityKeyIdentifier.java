package zenvetia.crypto.x509.ext;

import java.math.BigInteger;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Primitive;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.Extension;
import zenvetia.crypto.x509.GeneralNames;

public class AuthorityKeyIdentifier extends Extension
{
	private GeneralNames issuer;
	private BigInteger serialNumber;
	private byte[] keyId;
	
	public AuthorityKeyIdentifier(boolean dummy, byte[] keyId) {
		this.extnID = "2.5.29.35";
		this.addComponent(new Oid(this.extnID));
		
		this.keyId = keyId;
		Sequence seq = new Sequence();
		OctetString oct = new OctetString(this.keyId);
		// (byte) -128 is 0x80, the ASN.1 context-specific tag class, so with tag number 0 the key
		// identifier is written as [0] IMPLICIT.
		oct.setTagClass((byte) -128);
		oct.setTagNumber(0);
		seq.addComponent(oct);
		this.extnValue = seq.encode();
		this.addComponent(new OctetString(this.extnValue));
	}
	
	public AuthorityKeyIdentifier(GeneralNames issuer, BigInteger serial)
	{
		this.extnID = "2.5.29.35";
		this.addComponent(new Oid(this.extnID));
		
		this.issuer = issuer;
		this.serialNumber = serial;
		Sequence seq = new Sequence();
		// The caller's GeneralNames object is retagged in place as [1], so it still carries that
		// tag after this constructor returns.
		this.issuer.setTagClass((byte) -128);
		this.issuer.setTagNumber(1);
		seq.addComponent(this.issuer);
		zenvetia.crypto.asn1.Integer intgr = new zenvetia.crypto.asn1.Integer(serial);
		intgr.setTagClass((byte) -128);
		intgr.setTagNumber(2);
		seq.addComponent(intgr);
		this.extnValue = seq.encode();
		this.addComponent(new OctetString(this.extnValue));
	}
	
	/** <DT>Description.<DD> AuthorityKeyIdentifier extension object(OID, Value) */
	public AuthorityKeyIdentifier(byte[] encoded) throws Asn1Exception {
		super(encoded);
		Sequence seq = (Sequence)Asn1.decode(this.value);
		Vector comps = seq.getComponents();
		
		// Components are matched by tag number alone, so their order does not matter here; any tag
		// other than 0, 1 or 2 throws.
		for(int i=0; i<comps.size(); ++i) {
			Asn1 asn1 = (Asn1)comps.get(i);
			if ( asn1.getTagNumber() == 0) {
				Primitive imp = (Primitive)comps.elementAt(i);
				this.keyId = imp.getBytes();
			}
			else if ( asn1.getTagNumber() == 1 ) {
				Explicit exp = (Explicit)comps.elementAt(i);
				// The explicit [1] wrapper holds the names; its first inner element is re-encoded
				// and parsed again as GeneralNames.
				this.issuer = new GeneralNames(((Asn1)exp.getComponents().elementAt(0)).encode());
			}
			else if (asn1.getTagNumber() == 2) {
				// BigInteger reads the content bytes as big-endian two's complement: 0x00 0x80
				// gives 128, while a lone 0x80 gives -128.
				this.serialNumber = new BigInteger(((Primitive)comps.elementAt(i)).getBytes());
			}
			else throw new Asn1Exception("Bad AuthorityKeyIdentifier info...");
		}
		if (this.keyId == null) throw new Asn1Exception("Bad AuthorityKeyIdentifier info. No AKI KeyID infomation.");
	}
	
	/** <DT>Description.<DD> AuthorityKeyIdentifier extension object(OID, Value) */
	public AuthorityKeyIdentifier(Object obj) throws Asn1Exception {
		super(obj);
		Sequence seq = (Sequence)Asn1.decode(this.value);
		Vector comps = seq.getComponents();
		
		for(int i=0; i<comps.size(); ++i) {
			Asn1 asn1 = (Asn1)comps.get(i);
			if ( asn1.getTagNumber() == 0) {
				Primitive imp = (Primitive)comps.elementAt(i);
				this.keyId = imp.getBytes();
			}
			else if ( asn1.getTagNumber() == 1 ) {
				Explicit exp = (Explicit)comps.elementAt(i);
				this.issuer = new GeneralNames(((Asn1)exp.getComponents().elementAt(0)).encode());
			}
			else if (asn1.getTagNumber() == 2) {
				this.serialNumber = new BigInteger(((Primitive)comps.elementAt(i)).getBytes());
			}
			else throw new Asn1Exception("Bad AuthorityKeyIdentifier info...");
			// This check runs after each component, so the key identifier must be the first
			// element: a SEQUENCE starting with [1] throws on the first pass, and an empty
			// SEQUENCE leaves keyId null without an error.
			if (this.keyId == null) throw new Asn1Exception("Bad AuthorityKeyIdentifier info. No AKI KeyID infomation.");
		}
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("AuthorityKeyIdentifier extension:\n");
		sb.append("\t" + printHex(this.keyId));
		
		return sb.toString();
	}
	
	public GeneralNames getIssuer() {return this.issuer; }
	public BigInteger getIssuerSerialNumber() {return this.serialNumber; }
	public byte[] getKeyID() { return this.keyId; }
}
