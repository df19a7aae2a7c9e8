/*
 * Models an ASN.1 primitive with tag number 18 whose contents are a string's bytes. decode fills
 * an empty instance through doDecode, and getName and info turn the contents back into a String.
 */
package zenvetia.crypto.asn1;

public class NumericString extends Primitive {

  public NumericString() {
    super();
    tagNum = 18;
  }

  public NumericString(String object) {
	super();
	tagNum = 18;
    contents = object.getBytes();
  }

  public static Asn1 decode(byte[] encoded, int []marks)
  	throws Asn1Exception
  {
  	NumericString retval = new NumericString();
	retval.doDecode(encoded, marks);

  	return retval;
  }

  public String getName() {
    return new String(contents);
  }

  public void info(int dep) {
	depth = dep + 1;
	spit();
	System.out.print("Numeric STRING ");
	System.out.println(new String(contents));
  }
}
