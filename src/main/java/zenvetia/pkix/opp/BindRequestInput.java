package zenvetia.pkix.opp;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Sequence;

/**  <PRE>
  * BindRequest 메시지에 들어가는 BindRequestInput
  * <P>
  * BindRequestInput (SEQUENCE) <BR>
  *  = {certificate (Certificate)} <BR>
  * </PRE>
  */
public final class BindRequestInput extends Sequence
{
  private Certificate cert;
   
  /**
   * BindRequestInput 생성자
   * @param cert 인증서 (X.509)
   */
  public BindRequestInput(Certificate cert)
  {
    try
    {
      // A null certificate leaves the SEQUENCE empty and getCertificate() returning null.
      if( cert != null )
      {
        this.cert = cert;
        // On a cast or decode exception, the stack trace is printed and the constructor returns
        // with cert set but no component added.
        Asn1 der = Asn1.decode(((X509Certificate)cert).getEncoded());
        this.addComponent(der);
      }
    }
    catch(Exception e){ e.printStackTrace(); }
  }
  
  /**
   * certificate값 접근자
   */
  public Certificate getCertificate()
  {
  	return this.cert;
  }
  
  
}
