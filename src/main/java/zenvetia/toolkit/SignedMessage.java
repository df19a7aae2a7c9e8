package zenvetia.toolkit;

import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.SignUtil;
import zenvetia.crypto.util.TimeUtil;

/**
 * 데이터에 대한 전자 서명 메시지를 생성하고 검증한다.
 */
public class SignedMessage extends MsgHandler{
   
   /**
    * 데이터에 SHA1withRSA 전자 서명을 하고 서명자 DN, 시간 정보, 인증서
    * 시리얼 번호와 함께 묶은 메시지를 생성한다.
    *
    * @param sigKeyBytes 전자 서명 개인 키
    * @param passwd 전자 서명 개인 키 비밀번호
    * @param certBytes 서명자의 인증서
    * @param data 서명할 데이터
    * @return Base64로 인코딩된 메시지
    * @exception Exception
    */
   public String create(byte[] sigKeyBytes, String passwd, byte[] certBytes, byte[] data)
      throws Exception {
      // make signed-msg from client's sign-key & sign-cert
      CertUtil cU = new CertUtil(certBytes);
      String signerDN = cU.getSubjectDN();
      String serialNo = cU.getSerialNumber();
      String timeStamp = TimeUtil.getTime();
      cU = null;
 
      String signature = SignUtil.doSign("SHA1withRSA", sigKeyBytes, passwd, data);
      String signedMessage = compose(signerDN, signature, timeStamp, serialNo);
      
      return signedMessage;
   }
   
   /**
    * parse()로 분할된 메시지의 전자 서명을 데이터와 인증서로 검증한다.
    *
    * @param certBytes 서명자의 인증서
    * @param data 서명된 데이터
    * @return 검증 결과
    * @exception Exception
    */
   public boolean verify(byte[] certBytes, byte[] data)
      throws Exception {
      
      // verify signed-msg
      SignUtil s = new SignUtil();
      s.verifyInit(certBytes);
      s.verifyUpdate(getSignerDN().getBytes());
      s.verifyUpdate(getTimeStamp().getBytes());
      return SignUtil.doVerify("SHA1withRSA", certBytes, data, getSignature());
   }
}
