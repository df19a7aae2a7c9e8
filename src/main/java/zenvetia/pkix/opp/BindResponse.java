package zenvetia.pkix.opp;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.asn1.Explicit;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.asn1.UTF8String;
import zenvetia.crypto.x509.AlgorithmId;

/**  <PRE>
  * 서버 BindResponse 메시지의 본문
  * <P>
  * BindResponse (SEQUENCE) <BR>
  *  = {status (INTEGER) <BR>
  *     operator (UTF8String) <BR>
  *     encSymmKey (BIT STRING) <BR>
  *     symmAlgo (Explicit(0)) <BR>
  *     asymmAlgo (Explicit (1)) }
  * </PRE>
  */  

public final class BindResponse extends Sequence
{
  private int status;
  private String operator;
  private byte encSymmKey[];
  private AlgorithmId symmAlgo;
  private AlgorithmId asymmAlgo;

  /**
   * BindResponse 생성자
   * @param encoded Binary Data
   * @param charsetString String 인코딩 
   */
  public BindResponse(byte[] encoded, String charsetString)
    throws Asn1Exception
  {
    // Elements are read by position 0 to 4 in the order of the SEQUENCE above. A missing element,
    // or one of another type, throws from elementAt or from the cast.
    this.doDecode(encoded);
    this.status = ((zenvetia.crypto.asn1.Integer)this.components.elementAt(0)).getInt();
    
    
    // An empty charsetString selects the no-argument decode, and any other value is passed on as
    // the charset name. A null value throws NullPointerException here.
    if( charsetString.equals("") )
    {
    	this.operator = ((UTF8String)this.components.elementAt(1)).getNameNonUTF8();
    }else {
    	this.operator = ((UTF8String)this.components.elementAt(1)).getNameNonUTF8(charsetString);
    }
    
    this.encSymmKey = ((BitString)this.components.elementAt(2)).getBytes();

    // Tag 0 must hold the symmetric algorithm. On a wrong tag or a decode error, the trace is
    // printed and symmAlgo stays null, so getSymmAlgoOid then throws NullPointerException.
    try
    {
      Explicit exp = (Explicit)this.components.elementAt(3);
      if(exp.getTagNumber() != 0) throw new Asn1Exception("Bad Tag Num");
      this.symmAlgo = new AlgorithmId(exp.getComponent().encode());
    }
    catch(Exception _e){ _e.printStackTrace(); }

    // Tag 1 holds the asymmetric algorithm and is handled the same way as tag 0.
    try
    {
      Explicit exp = (Explicit)this.components.elementAt(4);
      if(exp.getTagNumber() != 1) throw new Asn1Exception("Bad Tag Num");
      this.asymmAlgo = new AlgorithmId(exp.getComponent().encode());
    }
    catch(Exception _e){ _e.printStackTrace(); }
  }
  
  /**
   * status값 반환
   */
  public int getStatus()
  {
    return this.status;
  }
  
  /**
   * operator값 반환
   */
  public String getOperator()
  {
    return this.operator;
  }
  
  /**
   * encSymmKey값 반환
   */
  public byte[] getEncSymmKey()
  {
    return this.encSymmKey;
  }
  
  /**
   * symmAlgo의 OID값 반환
   */
  public String getSymmAlgoOid()
  {
    return this.symmAlgo.getOid();
  }
  
  /**
   * asymmAlgo의 OID값 반환
   */
  public String getAsymmAlgoOid()
  {
    return this.asymmAlgo.getOid();
  }

}
