/*
 * Builds or reads the certificate-type extension, whose value is a one-byte BIT STRING of usage
 * flags, and prints the flags that are set. The encoding constructor adds the OID, an optional
 * critical flag and the wrapped value as components in that order. The decoding constructors let
 * the superclass parse the extension, then keep the flag byte.
 */
package zenvetia.crypto.x509.ext;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.x509.Extension;

public class NetscapeCertType extends Extension {

public static final byte SSL_CLIENT        = (byte)0x80;
public static final byte SSL_SERVER        = (byte)0x40;
public static final byte SMIME             = (byte)0x20;
public static final byte OBJECT_SIGNING    = (byte)0x10;
public static final byte SSL_CA            = (byte)0x04;
public static final byte SMIME_CA          = (byte)0x02;
public static final byte OBJECT_SIGNING_CA = (byte)0x01;

private byte val;

public NetscapeCertType(boolean isCritical, byte value) {
  extnID = "2.16.840.1.113730.1.1";
  addComponent(new Oid(extnID));
  // The critical BOOLEAN is added only when true, since DER leaves out a field equal to its
  // default of FALSE.
  if (isCritical) {
    critical = isCritical;
    addComponent(new zenvetia.crypto.asn1.Boolean(1));
  }
  val = value;
  byte[] bytes = {value};
  extnValue = (new BitString(bytes)).encode();
  addComponent(new OctetString(extnValue));
}

public NetscapeCertType(byte[] encoded) throws Asn1Exception {
  super(encoded);
  // Only the first byte returned by the decoded BIT STRING is kept, so flags in any later byte are
  // dropped.
  val = ((BitString)Asn1.decode(value)).getBytes()[0];
}

public NetscapeCertType(Object obj) throws Asn1Exception {
  super(obj);
  val = ((BitString)Asn1.decode(value)).getBytes()[0];
}

/**
 * Prints one line per set flag, in a fixed order that is not the bit order; for example, 0xC0
 * prints SSL CLIENT and then SSL SERVER.
 */
public String toString() {
  StringBuffer sb = new StringBuffer();
  sb.append("NetscapeCertType extension:\n");
  if ((val&SSL_CA) != 0) sb.append("\tSSL CA\n");
  if ((val&SSL_CLIENT) != 0) sb.append("\tSSL CLIENT\n");
  if ((val&SSL_SERVER) != 0) sb.append("\tSSL SERVER\n");
  if ((val&SMIME) != 0) sb.append("\tSMIME\n");
  if ((val&SMIME_CA) != 0) sb.append("\tSMIME CA\n");
  if ((val&OBJECT_SIGNING) != 0) sb.append("\tOBJECT SIGNING\n");
  if ((val&OBJECT_SIGNING_CA) != 0) sb.append("\tOBJECT SIGNING CA\n");
  return sb.toString();
}
}
