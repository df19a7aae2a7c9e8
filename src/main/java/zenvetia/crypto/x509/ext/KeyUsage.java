package zenvetia.crypto.x509.ext;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.x509.Extension;

/**
 * KeyUsage ::= BIT STRING { digitalSignature (0), nonRepudiation (1), keyEncipherment (2),
 * dataEncipherment (3), keyAgreement (4), keyCertSign (5), cRLSign (6), encipherOnly (7),
 * decipherOnly (8) }
 */
public class KeyUsage extends Extension {

private static final String[] NAMES = { "digitalSignature", "nonRepudiation", "keyEncipherment",
  "dataEncipherment", "keyAgreement", "keyCertSign", "cRLSign", "encipherOnly", "decipherOnly" };

/** Bit i of the BIT STRING, most significant bit of the first byte first. */
private boolean[] usage = new boolean[NAMES.length];

public KeyUsage(byte[] encoded) throws Asn1Exception {
  super(encoded);
  setUsage(((BitString)Asn1.decode(value)).getBytes());
}

public KeyUsage(Object obj) throws Asn1Exception {
  super(obj);
  setUsage(((BitString)Asn1.decode(value)).getBytes());
}

private void setUsage(byte[] bits) {
  for (int i = 0; i < usage.length && i / 8 < bits.length; i++)
    usage[i] = (bits[i / 8] & (0x80 >> (i % 8))) != 0;
}

public String toString() {
  StringBuffer sb = new StringBuffer();
  sb.append("KeyUsage extension:\n");
  for (int i = 0; i < usage.length; i++)
    if (usage[i]) sb.append("\t" + NAMES[i] + "\n");
  return sb.toString();
}
}
