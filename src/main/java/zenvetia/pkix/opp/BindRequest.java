package zenvetia.pkix.opp;

import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.AlgorithmId;

/**  <PRE>
 * 클라이언트 BindRequest 메시지의 본문
 * <P>
 * BindRequest (SEQUENCE) <BR>
 *  = {bindRequestInput (BindRequestInput) <BR>
 *     signatureAlgo (AlgorithmIdentifier) <BR>
 *     signature (BIT STRING) } <BR>
 *  - signature는 bindRequestInput의 서명값 <BR>
 * </PRE>
 */  
public final class BindRequest extends Sequence
{
  private BindRequestInput bindRequestInput;
  private AlgorithmId signatureAlgo;
  private byte signature[];
  
  /**
   * BindRequest 생성자
   * @param bindRequestInput BindRequest의 입력값을 포함하는 class
   * @param signAlgo 서명알고리즘을 나타내는 class
   * @param signature signAlgo로 bindRequestInput을 서명한 값
   */
  public BindRequest(BindRequestInput bindRequestInput, AlgorithmId signAlgo, 
                     byte[] signature)
  {
    // Components are added in the order the SEQUENCE defines (input, algorithm, signature).
    // Changing the order changes the encoding.
    this.addComponent((BindRequestInput)bindRequestInput);
    this.bindRequestInput = bindRequestInput;
    this.addComponent((AlgorithmId)signAlgo);
    this.signatureAlgo = signAlgo;
    // The raw signature is wrapped as a BIT STRING, and the field keeps the caller's array.
    this.addComponent(new BitString(signature));
    this.signature = signature;
  }
  
}
