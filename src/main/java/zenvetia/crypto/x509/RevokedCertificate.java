/*
 * Represents one revoked-certificate entry: serial number, revocation time and entry extensions.
 * Two constructors read an existing SEQUENCE, from DER bytes or from a parsed Sequence, and fill
 * the fields in element order, while the third builds the SEQUENCE from given values. The reason
 * code is taken from the reasonCode extension and kept as the decimal string of its ENUMERATED
 * value.
 */
package zenvetia.crypto.x509;

import java.math.BigInteger;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Enumerated;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.UTCTime;

/**
 * <p>Title: RevokedCertificate</p>
 */
public class RevokedCertificate extends Sequence {
	private BigInteger userCertificate;
	private UTCTime revocationDate;
	private Extensions crlExtns = null;
	private String revocationReasonOid;

	/**
	 * Any exception ends decoding without being reported, leaving every field not yet reached
	 * null, so getRevocationReasonCode then returns null.
	 */
	public RevokedCertificate(byte[] encoded) {
		try {
			doDecode(encoded);

			int index = 0;
			userCertificate = ((zenvetia.crypto.asn1.Integer) components.elementAt(index++)).getBigInteger();
			revocationDate = (UTCTime) components.elementAt(index++);

			Sequence seqReason;
			// The third element holds the entry extensions; the reason code is the ENUMERATED inside
			// the reasonCode extension (2.5.29.21). Without a third element, or without that
			// extension, decoding stops here.
			seqReason = (Sequence) components.elementAt(index++);

			crlExtns = new Extensions(seqReason.encode());
			// getValue holds the DER of the ENUMERATED; decoding it and calling getInt turns, for
			// example, a value of 1 into "1".
			revocationReasonOid = String.valueOf(((Enumerated) Asn1.decode(crlExtns
					.getExtension("2.5.29.21").getValue())).getInt());

			if (index == components.size())
				return;

			crlExtns = new Extensions(((Asn1) components.elementAt(index++)).encode());
		} catch (Exception e) {
		}
	}

	/**
	 * Shares the given sequence's component vector instead of decoding bytes, then reads it the
	 * same way as the byte[] constructor.
	 */
	public RevokedCertificate(Sequence seq) {
		this.components = seq.getComponents();

		try {
			int index = 0;
			userCertificate = ((zenvetia.crypto.asn1.Integer) components.elementAt(index++)).getBigInteger();
			revocationDate = (UTCTime) components.elementAt(index++);

			Sequence seqReason;
			seqReason = (Sequence) components.elementAt(index++);

			crlExtns = new Extensions(seqReason.encode());
			revocationReasonOid = String.valueOf(((Enumerated) Asn1.decode(crlExtns
					.getExtension("2.5.29.21").getValue())).getInt());

			if (index == components.size())
				return;

			crlExtns = new Extensions(((Asn1) components.elementAt(index++)).encode());
		} catch (Exception e) {
		}
	}

	public RevokedCertificate(BigInteger userCert, UTCTime rev, Extensions extns) {
		userCertificate = userCert;
		addComponent(new zenvetia.crypto.asn1.Integer(userCert));
		revocationDate = rev;
		addComponent(rev);

		// Without extensions the entry encodes as a two-element SEQUENCE and crlExtns stays null.
		if (extns == null)
			return;
		crlExtns = extns;
		addComponent(extns);
	}

	public BigInteger getSerialNumber() {
		return userCertificate;
	}

	public UTCTime getRevocationDate() {
		return revocationDate;
	}

	public Extensions getCrlExtns() {
		return crlExtns;
	}

	public String getRevocationReasonCode() {
		return revocationReasonOid;
	}
}
