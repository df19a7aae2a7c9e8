/*
 * Represents an attribute as a sequence of a type OID and a set of ASN.1 values, built either from
 * an encoding or from given values. The inner AttributeValues set keeps its members both as set
 * components and in a Vector returned by getValues.
 */
package zenvetia.crypto.x509;

import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;

public class Attribute extends Sequence
{
     String type;
     AttributeValues attributeValues;


     public Attribute(byte[] encoded) throws Asn1Exception
     {
          doDecode(encoded);

          type = ((Oid)(components.elementAt(0))).getOid();

          // The second component is re-encoded and decoded again as a SET OF, so its members
          // become the value list.
          attributeValues = new AttributeValues(((Asn1)(components.elementAt(1))).encode());
     }

     public Attribute(String type, Vector values)
     {
          this.type = type;

          addComponent(new Oid(type));

          attributeValues = new AttributeValues(values);

          addComponent(attributeValues);
     }

     /**
      * Wraps a single value in a one-element vector and builds the same structure as the vector
      * form.
      */
     public Attribute(String type, Asn1 value)
     {
          Vector values = new Vector();

          values.addElement(value);

          this.type = type;

          addComponent(new Oid(type));

          attributeValues = new AttributeValues(values);

          addComponent(attributeValues);
     }

     public String getType()
     {
          return type;
     }

     public Vector getValues()
     {
          return attributeValues.values;
     }

     protected class AttributeValues extends SetOf
     {
          private Vector values;


          protected AttributeValues(byte[] encoded) throws Asn1Exception
          {
               doDecode(encoded);

               values = new Vector();

               for(int i=0; i<components.size(); i++)
                    values.addElement((Asn1)(components.elementAt(i)));
          }

          protected AttributeValues(Vector values)
          {
               // The caller's vector is stored as is, and each element must be an Asn1 or the cast
               // fails.
               this.values = values;

               for(int i=0; i<values.size(); i++)
                    addComponent((Asn1)(values.elementAt(i)));
          }
     }
}
