package zenvetia.crypto.asn1;

/**
 * a component of an Asn1 certificate that contains a set of other
 * Asn1 components. Objects of this class should be created for decoding.
 */
public class SetOf extends Constructed {

  /**
   * default constructor to be used prior to decoding or encoding
   */
  public SetOf() {
    // Universal tag number 17; decode fills this object from the encoded bytes and marks.
    tagNum = 17;
    typeName = "SET";
  }

  static public Asn1 decode(byte[] encoded, int[] marks)
    throws Asn1Exception {
    SetOf retval = new SetOf();
    retval.doDecode(encoded, marks);
    return retval;
  }

}
