/*
 * Builds and parses a PrivateKeyInfo ASN.1 sequence made of version 0, an algorithm identifier and
 * the key octets, plus an optional [0] element holding random bytes under a fixed OID. Building
 * constructors add components in encoding order; the byte constructor decodes and then reads the
 * same components back by position. The random value is found again only through that OID. encrypt
 * takes the DER encoding of the whole object, password-encrypts it and wraps the result in an
 * EncryptedPrivateKeyInfo. It uses the provider that the static block registers before any
 * instance exists.
 */
package zenvetia.crypto.pkcs;

import java.security.AlgorithmParameters;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.PBEParameterSpec;
import zenvetia.core.provider.ZenveTia;
import zenvetia.core.provider.pbe.PBEKey;
import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.SetOf;
import zenvetia.crypto.x509.AlgorithmId;

/**
   PrivateKeyInfo ::= SEQUENCE {
   version Version,
   privateKeyAlgorithm PrivateKeyAlgorithmIdentifier,
   privateKey PrivateKey,
   attributes [0] IMPLICIT Attributes OPTIONAL }
*/

public class PrivateKeyInfo extends Sequence {

  /**
   * Set by every constructor, either from the argument or from decoded component 1.
   */
  private AlgorithmId privAlgo;
  private byte[] encodedKey;
  private byte[] privAttribute = null;
  /**
   * Random bytes carried in the optional [0] element; null when the object was built without them
   * or none were found while decoding.
   */
  private byte[] ran = null;
  
  private int version = 0;

  static{
    //프로바이더 등록
    ZenveTia.addProvider();
  }
  
  /**
   * Adds version, algorithm and key in that order, which is the order encode emits them; no
   * attributes element is written.
   */
  public PrivateKeyInfo(AlgorithmId algo, byte[] encodedKey){
    super();
    
    addComponent(new zenvetia.crypto.asn1.Integer(0));
    
    privAlgo = algo;
    addComponent(algo);
    
    this.encodedKey = encodedKey;
    addComponent(new OctetString(encodedKey));
  }

  /**
   * Adds a fourth component after the three mandatory ones: a [0] wrapper around one sequence of
   * the fixed OID and a SET OF holding a single BIT STRING of rand, which is the shape the byte
   * constructor looks for.
   */
  public PrivateKeyInfo(AlgorithmId algo, byte[] encodedKey, byte[] rand){
    super();
    addComponent(new zenvetia.crypto.asn1.Integer(0));
    
    privAlgo = algo;
    addComponent(algo);
    
    this.encodedKey = encodedKey;
    addComponent(new OctetString(encodedKey));

    this.ran = rand;
    BitString bitstring = new BitString(rand);
    SetOf setof = new SetOf();
    setof.addComponent(bitstring);
    Sequence seq = new Sequence();
    seq.addComponent( new Oid( "1.2.410.200004.10.1.1.3" ) );
    seq.addComponent( setof );
    // Tag class 0x80 is context-specific, and tag number 0 matches the attributes field.
    Explicit explicit = new Explicit( (byte)0x80, 0 );
    explicit.addComponent( seq );
    
    addComponent( explicit );
  }

  /**
   * Components are read by position (1 is the algorithm, 2 the key octets), so input with fewer
   * than three elements makes elementAt throw; a fourth element must be an Explicit or the cast
   * fails.
   */
  public PrivateKeyInfo(byte[] encoded) throws Asn1Exception {
    super();
    doDecode(encoded);

    int iVectorLength = components.size();
    
    privAlgo = new AlgorithmId((Asn1)components.elementAt(1));
    encodedKey = ((OctetString) components.elementAt(2)).getBytes();

    if( iVectorLength > 3 )
    {
        Explicit exp = (Explicit)components.elementAt(3);
        Sequence seq = null;
        // Keeps the BIT STRING of the first entry whose OID matches and skips the rest; ran stays
        // null when nothing matches.
        for(int i=0 ; i<exp.getComponents().size() ; i++)
        {
          seq = (Sequence)exp.getComponents().elementAt(i);
          Oid oid = (Oid)seq.getComponents().elementAt(0);

          if( oid.getOid().equals("1.2.410.200004.10.1.1.3") )
          {            
              SetOf setof = (SetOf)seq.getComponents().elementAt(1);
              BitString random = (BitString)setof.getComponents().elementAt(0);
              ran = random.getBytes();
              break;
          }
        }
    }

  }
  
  public AlgorithmId getAlgorithmId(){
    return privAlgo;
  }

  public byte[] getEncodedKey(){
    return encodedKey;
  }

  /**
   * Returns the stored array itself, so changes the caller makes show up in this object.
   */
  public byte[] getRandom(){
    return ran;
  }
  
  /**
   * Each call draws a fresh 8-byte salt and uses 2048 iterations, so encrypting the same key twice
   * gives different output; the same salt and count go into the AlgorithmParameters stored in the
   * resulting algorithm identifier.
   */
  public byte[] encrypt(String passwd){
    try{
      final byte[] salt = new byte[8];
      new SecureRandom().nextBytes(salt);
      
      AlgorithmParameters algParams = null;
      PBEParameterSpec paramsSpec = new PBEParameterSpec(salt, 2048);
      algParams = AlgorithmParameters.getInstance("PBEwithMD5andDES-CBC", "ZenveTia_advance");
      algParams.init(paramsSpec);
      
      // The key material is the password's bytes in the platform default charset.
      PBEKey pbeKey = new PBEKey(passwd.getBytes());
      Cipher cipher =Cipher.getInstance("PBEwithMD5andDES-CBC", "ZenveTia_advance");
      cipher.init(Cipher.ENCRYPT_MODE, pbeKey, paramsSpec);
      byte[] encrypted = cipher.doFinal(encode());
      return new EncryptedPrivateKeyInfo(
				       new AlgorithmId("1.2.840.113549.1.5.3",
						       algParams),
				       encrypted).encode();
    }catch(Exception e){
      // Any provider, parameter or cipher failure ends up here as an unchecked exception that
      // keeps its cause.
      throw new IllegalStateException("Private key encryption failed", e);
    }
  }
}
