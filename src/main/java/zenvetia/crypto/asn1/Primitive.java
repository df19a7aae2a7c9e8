package zenvetia.crypto.asn1;

import java.io.IOException;

/**
 * a base class for primitive ASN1 data that includes basic
 * encoders / decoders
 */
public class Primitive extends Asn1 {

  protected byte[] contents;

  /** Constructs empty data for __decoding__ 	 */
  public Primitive() {
  }

  /**
   * constructor used when tagging orig with an IMPLICIT tag
   */
  protected Primitive(byte tag, Asn1 orig) {
    try {
      // Cloned so the original's encoding is left as it was when the identifier octet is replaced;
      // the length and contents octets are kept.
      encoded = (byte[]) orig.encode().clone();
      encoded[0] = tag;
    } catch (Throwable e) {
      // pass any checked exception from encode() through unchanged
      throw sneakyThrow(e);
    }
  }

  /**
   * decodes primitive data back into the appropriate ASN1 component
   */
  static public Asn1 decode(byte[] encoded, int[] marks)
    throws Asn1Exception {
    // The top two bits give the class and the low five the tag number; a context-specific 0x80
    // shows as cl -128 because the byte is signed.
    byte cl = (byte) (encoded[marks[0]] & 0xC0);
    byte tag = (byte) (encoded[marks[0]] & 0x1F);
    // Universal class: the tag number picks the concrete type, and unknown numbers throw.
    if (cl == 0) {
      switch (tag) {
        case 1 :
          return Boolean.decode(encoded, marks);

        case 2 :
          return Integer.decode(encoded, marks);

        case 3 :
          return BitString.decode(encoded, marks);

        case 4 :
          return OctetString.decode(encoded, marks);

        case 5 :
          return Null.decode(encoded, marks);

        case 6 :
          return Oid.decode(encoded, marks);

        case 12 :
          return UTF8String.decode(encoded, marks);

        case 10 :
          return Enumerated.decode(encoded, marks);

        case 18 :
          return NumericString.decode(encoded, marks);

        case 19 :
          return PrintableString.decode(encoded, marks);

        case 20 :
          return T61String.decode(encoded, marks);

        case 26 :
          return VisibleString.decode(encoded, marks);

        case 22 :
          return IA5String.decode(encoded, marks);

        case 23 :
          return UTCTime.decode(encoded, marks);

        case 24 :
          return GeneralizedTime.decode(encoded, marks);

        case 27 :
          return GeneralString.decode(encoded, marks);

        case 30 :
          return BMPString.decode(encoded, marks);

        default :
          throw new Asn1Exception("Unknown universal tag " + tag);

      }
    } else if (cl == -128) {
      // context-specific class: keep the raw contents of the IMPLICIT tag
      Primitive implicit = new Primitive();
      implicit.doDecode(encoded, marks);
      // Keeps class and tag so doTag rebuilds the same identifier octet, e.g. (byte)(3 | -128) is
      // 0x83.
      implicit.classType = -128;
      implicit.tagNum = tag;
      return implicit;
    } else {
      // Application and private classes are not decoded.
      throw new Asn1Exception("unknown tag " + tag);
    }
  }

  protected byte[] doContents() throws java.io.IOException {
    return contents;
  }

  protected void doTag(byte[] encoding) {
    encoding[0] = (byte) (tagNum | classType);
  }

  protected void doDecode(byte[] encoded, int[] marks) {
    // The returned value is where the contents start and marks[1] where they end; a negative value
    // leaves contents unset.
    int info = Asn1.decodeLengthOctets(encoded, marks);
    if (info < 0)
      return;
    contents = new byte[marks[1] - info];
    System.arraycopy(encoded, info, contents, 0, contents.length);
  }

  /**
   * used by various classes to print a big block of hex data
   */
  protected void printHex(byte[] bytes) {
    StringBuffer sb = new StringBuffer();
    if (bytes != null)
      for (int i = 0; i < bytes.length; i++) {
        // Starts a new indented line every 32 bytes, so 40 bytes print as rows of 32 and 8; null
        // prints only a line break.
        if (i % 32 == 0) {
          sb.append("\n ");
          for (int j = 0; j < this.depth; j++)
            sb.append("\t");
        }
        sb.append(hexDigit(bytes[i]) + " ");
      }
    System.out.println(sb.toString());
  }

  /**
   * returns the raw contents of the IMPLICIT tag
   */
  public byte[] getBytes() {
    return contents;
  }

  /**
   * formats a single byte as two lowercase hex digits
   */
  final private static String hexDigit(byte x) {
    char c;
    char[] ret = new char[2];
    // The shift sign-extends negative bytes, so the mask keeps only the high nibble; 0xAB gives
    // "ab".
    c = (char) ((x >> 4) & 0xF);
    if (c > 9)
      c = (char) ((c - 10) + 'a');
    else
      c = (char) (c + '0');
    ret[0] = c;
    c = (char) (x & 0xF);
    if (c > 9)
      c = (char) ((c - 10) + 'a');
    else
      c = (char) (c + '0');
    ret[1] = c;
    return new String(ret);
  }

  /**
   * @see Asn1#info(int)
   */
  public void info(int dep) {
    depth = dep + 1;
    spit();
    System.out.print("IMPLICIT ");
    printHex(contents);
  }

  /**
   * Lets a checked exception from encode() leave a constructor that declares none.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
