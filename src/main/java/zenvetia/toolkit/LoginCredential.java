package zenvetia.toolkit;

import zenvetia.crypto.util.Base64Util;
import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.SignUtil;
import zenvetia.crypto.util.TimeUtil;

/**
 * 로그인을 위한 메시지 생성과 검증 기능을 제공한다.
 */
public class LoginCredential extends MsgHandler {
   
   /**
    * 서명자 DN, 전자 서명값, 시간 정보, 서명 인증서의 시리얼 번호를 묶어
    * 메시지를 생성한다. 이때 생성되는 메시지는 Base64 인코딩되어있다.
    * 전자 서명은 서명자 DN과 시간 정보에 대해서 생성된다.
    *
    * @param sigKeyBytes 전자서명의 개인키
    * @param passwd 전자서명의 비밀번호
    * @param certBytes 전자서명의 공개 인증서
    * @return 메시지의 base64 인코드된 결과를 반환한다.
    * @exception Exception
    */
   public String create(byte[] sigKeyBytes, String passwd, byte[] certBytes) throws Exception {
      // make signed-msg from client's sign-key & sign-cert
      CertUtil cU = new CertUtil(certBytes);
      String signerDN = cU.getSubjectDN();
      String serialNo = cU.getSerialNumber();
      String timeStamp = TimeUtil.getTime();
      cU = null;
      SignUtil s = new SignUtil();
      s.signInit(sigKeyBytes, passwd);
      s.signUpdate(signerDN.getBytes());
      s.signUpdate(timeStamp.getBytes());
      String b64Signature = Base64Util.encode(s.signFinal());
      String signedMsg = compose(signerDN, b64Signature, timeStamp, serialNo);
      return signedMsg;
   }
   
   /**
    * parse()로 분할된 메시지의 서명자 DN과 시간 정보에 대한
    * 전자 서명 검증을 수행한다.
    *
    * @param certBytes 전자 서명 검증을 위한 공개 인증서
    * @return 검증된 결과를 반환한다.
    * @exception Exception
    */
   public boolean validate(byte[] certBytes) throws Exception {
      // verify signed-msg
      SignUtil s = new SignUtil();
      s.verifyInit(certBytes);
      s.verifyUpdate(getSignerDN().getBytes());
      s.verifyUpdate(getTimeStamp().getBytes());
      return s.verifyFinal(Base64Util.decode(getSignature()));
   }
}
