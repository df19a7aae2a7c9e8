package zenvetia.crypto.x509;

import java.math.BigInteger;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Oid;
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
	 * Any decoding failure is swallowed and leaves the unread fields null, so callers must check
	 * the getters for null.
	 */
	public RevokedCertificate(byte[] encoded) {
		try {
			doDecode(encoded);

			int index = 0;
			userCertificate = ((zenvetia.crypto.asn1.Integer) components.elementAt(index++)).getBigInteger();
			revocationDate = (UTCTime) components.elementAt(index++);

			Sequence seqReason;
			// The third element must be a sequence whose first item is a sequence starting with an
			// OID, and that OID string is kept as the reason code. Without a third element,
			// decoding stops here.
			seqReason = (Sequence) components.elementAt(index++);

			seqReason = (Sequence) seqReason.getComponents().elementAt(0);
			Oid oid = (Oid) seqReason.getComponents().elementAt(0);
			revocationReasonOid = oid.getOid();

			// A fourth element, when present, is decoded as the entry extensions.
			if (index == components.size())
				return;

			crlExtns = new Extensions(((Asn1) components.elementAt(index++)).encode());
		} catch (Exception e) {
		}
	}

	/**
	 * Shares the given sequence's component vector instead of decoding bytes.
	 */
	public RevokedCertificate(Sequence seq) {
		this.components = seq.getComponents();

		try {
			int index = 0;
			userCertificate = ((zenvetia.crypto.asn1.Integer) components.elementAt(index++)).getBigInteger();
			revocationDate = (UTCTime) components.elementAt(index++);

			Sequence seqReason;
			seqReason = (Sequence) components.elementAt(index++);

			seqReason = (Sequence) seqReason.getComponents().elementAt(0);
			Oid oid = (Oid) seqReason.getComponents().elementAt(0);
			revocationReasonOid = oid.getOid();

			if (index == components.size())
				return;

			crlExtns = new Extensions(((Asn1) components.elementAt(index++)).encode());
		} catch (Exception e) {
		}
	}

	/**
	 * Encodes the serial and date, plus the extensions only when non-null. No reason OID is set,
	 * so getRevocationReasonCode returns null.
	 */
	public RevokedCertificate(BigInteger userCert, UTCTime rev, Extensions extns) {
		userCertificate = userCert;
		addComponent(new zenvetia.crypto.asn1.Integer(userCert));
		revocationDate = rev;
		addComponent(rev);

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
