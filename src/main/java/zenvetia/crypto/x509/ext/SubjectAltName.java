/*
 * Parses a subject-alternative-name extension into an e-mail, a surname, a directory-name string,
 * a name, a hash algorithm name and VID bytes. The byte[] constructor walks the GeneralNames with
 * a position index and tries each expected entry in turn, skipping any that fail. The Object
 * constructor picks a layout from the entry count and hands the tagged entries to
 * parsingRNameAndVid. Getters return the parsed values, and toString prints all six.
 */
package zenvetia.crypto.x509.ext;

import java.util.Arrays;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Primitive;
import zenvetia.crypto.asn1.PrintableString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;
import zenvetia.crypto.asn1.UTF8String;
import zenvetia.crypto.x509.Extension;
import zenvetia.provider.oid.OID;

public class SubjectAltName extends Extension {
  /**
   * Each of these fields stays null until a parse sets it.
   */
  private String email;
  private String sn;
  private String rname;
  private String name;
  private String hashAlgo;
  private byte[] VID;
  private String val;

  public SubjectAltName(String email) {
  }

  public SubjectAltName(byte[] encoded) throws Asn1Exception {
    super(encoded);
    // Any exception outside the per-entry blocks, such as a value that is not a SEQUENCE, ends
    // parsing quietly and keeps the fields set before it.
    try {
      ((Oid) components.elementAt(0)).getOid();
      byte[] subAltNameValue;
      // The OCTET STRING sits at index 1, or at index 2 when a critical BOOLEAN takes index 1; a
      // failed cast at index 1 selects the second reading.
      try {
        subAltNameValue = ((OctetString) components.elementAt(1)).getContents();
      } catch (ClassCastException cce) {
        subAltNameValue = ((OctetString) components.elementAt(2)).getContents();
      }
      Sequence seq1 = (Sequence) Asn1.decode(subAltNameValue);
      Vector comp1 = seq1.getComponents();
      // i marks the next unread GeneralName. Each block advances it only when its parse completes,
      // so a block that throws leaves the same entry for the next block.
      int i = 0;
      try { // e-mail
        Primitive rfc822Name = (Primitive) comp1.elementAt(i);
        email = new String(rfc822Name.getBytes());
        i++;
      } catch (Exception e) {
      }
      try { // rname(DirectoryName)
        Explicit cnField = (Explicit) comp1.elementAt(i);
        // Tag [4] is a directoryName: the wrapped component is re-encoded and decoded, and rname
        // takes the value at index 1 of the first attribute in the first RDN set.
        if (cnField.getTagNumber() == 4) {
          Sequence seq2 = (Sequence) Asn1.decode(cnField.getComponent().encode());
          Vector vect2_0 = seq2.getComponents(); // SET OF
          SetOf setOf = (SetOf) vect2_0.elementAt(0);
          Vector vect2_1 = setOf.getComponents(); // SET SEQ
          Sequence seq2_1 = (Sequence) vect2_1.elementAt(0);
          Vector vect2_2 = seq2_1.getComponents();
          Oid HashOid = (Oid) vect2_2.elementAt(0);
          Asn1 rname = (Asn1) vect2_2.elementAt(1);
          if (rname instanceof UTF8String)
          {
            this.rname = ((UTF8String) rname).getName();
          }
          else this.rname = ((PrintableString) rname).getName();
        }
        else if (cnField.getTagNumber() == 0) {
          // Tag [0] is an otherName of an OID and an explicit [0] PrintableString, which is taken
          // as the surname; the OID is not compared.
          Vector tmp = cnField.getComponents();
          Oid snFieldOid = (Oid) tmp.elementAt(0);
          Explicit surName = (Explicit) tmp.elementAt(1);
          if (surName.getTagNumber() == 0) {
            Vector tmp1 = surName.getComponents();
            PrintableString surNameValue = (PrintableString) tmp1.elementAt(0);
            sn = surNameValue.getName();
          }
        }
        i++;
      } catch (Exception e) {}
      try { // SurName
        // An Explicit entry with a tag other than [0] is still passed over, because i advances
        // anyway.
        Explicit snField = (Explicit) comp1.elementAt(i);
        if (snField.getTagNumber() == 0) {
          Vector tmp = snField.getComponents();
          Oid snFieldOid = (Oid) tmp.elementAt(0);
          Explicit surName = (Explicit) tmp.elementAt(1);
          if (surName.getTagNumber() == 0) {
            Vector tmp1 = surName.getComponents();
            PrintableString surNameValue = (PrintableString) tmp1.elementAt(0);
            sn = surNameValue.getName();
          }
        }
        i++;
      } catch (Exception e) {}
      try { // (Name) (VID)
        // The otherName's [0] content decodes to a SEQUENCE: element 0 is the name, and element 1
        // nests down to a VID OID, an algorithm SEQUENCE whose first OID gives hashAlgo, and an
        // explicit tag that wraps the VID OCTET STRING.
        Explicit userinfo = (Explicit) comp1.elementAt(i);
        if (userinfo.getTagNumber() == 0) {
          Vector vect1 = userinfo.getComponents();
          Oid userinfoOID = (Oid) vect1.elementAt(0);
          Explicit VIDInfo = (Explicit) vect1.elementAt(1);
          if (VIDInfo.getTagNumber() == 0) {
            Sequence seq3 = (Sequence) Asn1.decode(VIDInfo.getComponent().encode());
            Vector vect2 = seq3.getComponents();
            Asn1 rname = (Asn1) vect2.elementAt(0);
            if (rname instanceof UTF8String) {
              try {
                this.name = ((UTF8String) rname).getName();
              } catch (NullPointerException npe) {
                this.name = "";
              }
            }
            else this.name = ((PrintableString) rname).getName();
            Sequence seq4 = (Sequence) vect2.elementAt(1);
            Sequence seq5 = (Sequence) seq4.getComponents().elementAt(0);
            Vector vect3 = seq5.getComponents();
            Oid vidOID = (Oid) vect3.elementAt(0);
            Sequence seq6 = (Sequence) vect3.elementAt(1);
            Vector vect4 = seq6.getComponents();
            Sequence seq7 = (Sequence) seq6.getComponents().elementAt(0);
            Vector vect5 = seq7.getComponents();
            Oid HashOid = (Oid) vect5.elementAt(0);
            OID oid = new OID();
            // hashAlgo stores the algorithm name returned by getAlgName, not the dotted OID.
            hashAlgo = oid.getAlgName(HashOid.getOid());
            Explicit virID = (Explicit) vect4.elementAt(1);
            Vector vect6 = virID.getComponents();
            VID = ( (OctetString) vect6.elementAt(0)).getContents();
          }
        }
        i++;
      } catch (Exception e) {}

    } catch (Exception e) {}

  }

  /**
   * Picks the layout from the entry count. A count of 1 is one tagged entry, and 2 is an
   * rfc822Name followed by one. A count of 4 is rfc822Name, directoryName, surname otherName and a
   * final tagged entry. Any other count, 3 included, throws Asn1Exception; failed casts here are
   * not caught.
   */
  public SubjectAltName(Object obj) throws Asn1Exception{
    super(obj);
    Sequence seqSANValue = (Sequence)Asn1.decode(value);
    Vector vectorSAN = seqSANValue.getComponents();
    if(vectorSAN.size() == 1){ // VID
        parsingRNameAndVid(vectorSAN.elementAt(0));
    } else if (vectorSAN.size() == 2){ //rfc822Name and VID
      Primitive rfc822Name = (Primitive)vectorSAN.elementAt(0);
      email=new String(rfc822Name.getBytes());
      parsingRNameAndVid(vectorSAN.elementAt(1));
    } else if(vectorSAN.size() == 4 ) { // rfc822Name and DN and VID
      Primitive rfc822Name = (Primitive)vectorSAN.elementAt(0);
      email=new String(rfc822Name.getBytes());
      Explicit nextExplicitObject = (Explicit)vectorSAN.elementAt(1);
      // The second entry is parsed only when it is tagged [4]; otherwise it is ignored.
      if (nextExplicitObject.getTagNumber() == 4)
        parsingRNameAndVid(nextExplicitObject);
     nextExplicitObject = (Explicit)vectorSAN.elementAt(2);
      Vector vectorTmp = nextExplicitObject.getComponents();
      Oid oidObject = (Oid)vectorTmp.elementAt(0);
      if(oidObject.getOid().equals("2.5.4.4")) {
        Explicit explicitSN = (Explicit)vectorTmp.elementAt(1);
        if(explicitSN.getTagNumber() == 0) {
          PrintableString sn = (PrintableString)explicitSN.getComponents().elementAt(0);
          this.sn = sn.getName();
        }
      }
      parsingRNameAndVid(vectorSAN.elementAt(3));
    } else
     throw new Asn1Exception("Bad SubjectAltName info...");
  }

  /**
   * Sets name, and optionally hashAlgo and VID, from a [0] otherName, or sets rname from a [4]
   * directoryName. An Explicit with any other tag changes nothing, and a non-Explicit argument
   * throws.
   */
  private void parsingRNameAndVid(Object obj) throws Asn1Exception {
        if (obj instanceof Explicit) { // __VID__和rname
          Explicit explicitVid = (Explicit) obj;
          if (explicitVid.getTagNumber()==0) {
            Oid oidObject = (Oid) explicitVid.getComponents().elementAt(0);
            Explicit explicitVidValue = (Explicit) explicitVid.getComponents().
                elementAt(1);
            // The [0] value is used directly as a SEQUENCE component, without the re-encode and
            // decode that the byte[] constructor does.
            Sequence seq = (Sequence) explicitVidValue.getComponents().elementAt(
                0);

            // A name value that is neither UTF8String nor PrintableString leaves name unchanged.
            Object objectRealName = seq.getComponents().elementAt(0);
            if (objectRealName instanceof UTF8String) {
              try {
                this.name = ( (UTF8String)objectRealName).getName();
              } catch (Exception e) {
                this.name = "";
              }
            }
            else if (objectRealName instanceof PrintableString) {
              this.name = ( (PrintableString)objectRealName).
                  getName();
            }

            // hashAlgo and VID are read only when the SEQUENCE has a second element; with just a
            // name they stay null.
            if (seq.getComponents().size() > 1) {
              Sequence sequenceVid = (Sequence) ( (Sequence) seq.getComponents().
                                                 elementAt(1)).getComponents().
                  elementAt(0);
              Oid oidVID = (Oid) sequenceVid.getComponents().elementAt(
                  0);
              Sequence beforeVid = (Sequence) sequenceVid.getComponents().
                  elementAt(1);
              Sequence seqHashAlgo = (Sequence) beforeVid.getComponents().
                  elementAt(0);
              this.hashAlgo = OID.getAlgName( ( (Oid) seqHashAlgo.
                                               getComponents().
                                               elementAt(0)).
                                          getOid());
              Explicit explicitVID = (Explicit) beforeVid.getComponents().
                  elementAt(1);
              this.VID = ( (OctetString) explicitVID.getComponents().elementAt(
                  0)).getContents();
            }
          }
          else if (explicitVid.getTagNumber()==4) {
            // Takes the value at index 1 of the first attribute in the first RDN; any value that
            // is not a UTF8String is cast to PrintableString.
            Sequence seq = (Sequence)explicitVid.getComponents().elementAt(0);
            SetOf so = (SetOf)seq.getComponents().elementAt(0);
            Sequence innerSeq = (Sequence)so.getComponents().elementAt(0);
            Object object = innerSeq.getComponents().elementAt(1);
            if(object instanceof UTF8String)
            {
              this.rname = ((UTF8String) object).getName();
            }
            else
              this.rname = ((PrintableString)object).getName();
          }
        }
        else throw new Asn1Exception("Bad SubjectAltName info... parsingRNameAndVid error.");
  }
  /**
   * Each string getter returns a new String equal to its field, or null when the field was never
   * set.
   */
  public String getEmail(){
  	if (email != null)
  		return new String(email);
  	return null;
  }
  public String getSn(){
  	if (sn != null)
  		return new String(sn);
  	return null;
  }
  public String getRName(){
  	if (rname == null)
  		return null;
  	return new String(rname);
  }
  public String getName(){
  	if (name == null)
  		return null;
  	return new String(name);
  }
  public String getHashAlgo(){
    if(hashAlgo==null)
      return null;
    return new String(hashAlgo);
  }

  public byte[] getVID()
  {
    return this.VID;
  }


  /**
   * Puts each field on its own tab-indented line and prints "null" for fields that are absent; VID
   * appears as a list of signed decimal bytes.
   */
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("\nSubject Alternative Name extension:\n");
    sb.append(new StringBuffer("\t").append(email).append("\n").toString());
    sb.append(new StringBuffer("\t").append(sn).append("\n").toString());
    sb.append(new StringBuffer("\t").append(rname).append("\n").toString());
    sb.append(new StringBuffer("\t").append(name).append("\n").toString());
    sb.append(new StringBuffer("\t").append(hashAlgo).append("\n").toString());
    sb.append(new StringBuffer("\t").append(Arrays.toString(VID)).append("\n").toString());
    return sb.toString();
  }
}
