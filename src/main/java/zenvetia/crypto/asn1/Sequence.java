package zenvetia.crypto.asn1;

/**
 * a component of an Asn1 certificate that contains a sequence of other
 * Asn1 components. Objects of this class should be created for decoding.
 */
public class Sequence extends Constructed {

  /**
   * default constructor to be used prior to decoding or encoding
   */
  public Sequence() {
    // Universal tag number 16; decode fills this object from the encoded bytes and marks.
    tagNum = 16;
    typeName = "SEQUENCE";
  }

  static public Asn1 decode(byte[] encoded, int[] marks)
    throws Asn1Exception {
    Sequence retval = new Sequence();
    retval.doDecode(encoded, marks);
    return retval;
  }

}
