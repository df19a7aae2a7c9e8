package zenvetia.toolkit;

import zenvetia.crypto.util.Base64Util;
import zenvetia.crypto.util.CipherUtil;
import zenvetia.crypto.util.SignUtil;

/**
 * 전자 서명과 전자 봉투를 함께 처리한다. 송신자는 데이터에 서명하면서
 * seed 키로 암호화하고, 수신자는 데이터를 복호하면서 서명을 검증한다.
 */
public class SignAndEnvMessage {
   private SignUtil su;
   private CipherUtil cu;
   
   /**
    * 서명 키로 전자 서명을 초기화하고, seed 키를 생성하여 수신자의
    * 인증서로 RSA 암호화해 반환한다.
    * @param signKey 전자 서명 개인 키
    * @param passwd 전자 서명 개인 키 비밀번호
    * @param encCert 수신자의 인증서
    * @return 암호화된 seed 키
    */
   public String encryptInit(byte[] signKey, String passwd, byte[] encCert)
      throws Exception {
      su = new SignUtil();
      su.signInit(signKey, passwd);
      
      cu = new CipherUtil();
      byte[] seedKey = cu.encryptInit();
      return CipherUtil.encryptRSA(encCert, seedKey);
   }
   
   /**
    * 데이터를 전자 서명에 반영하고 seed 암호화하여 Base64로 반환한다.
    */
   public String encryptUpdate(String data) throws Exception {
      su.signUpdate(data.getBytes());
      return Base64Util.encode(cu.encryptUpdate(data.getBytes()));
   }
   
   /**
    * 전자 서명값을 Base64로 인코딩하여 반환한다.
    */
   public String encryptFinal() throws Exception {
      return Base64Util.encode(su.signFinal());
   }
   
   /**
    * 송신자의 서명 인증서로 서명 검증을 초기화하고, 암호화된 seed 키를
    * 개인 키로 복호하여 복호 키로 설정한다.
    * @param encKey 암호화용 개인 키
    * @param passwd 개인 키 비밀번호
    * @param signCert 송신자의 서명 인증서
    * @param b64EncSeedKey Base64로 인코딩된 암호화된 seed 키
    * @exception Exception
    */
   public void decryptInit(byte[] encKey, String passwd, byte[] signCert,
                           String b64EncSeedKey)
      throws Exception {
      su = new SignUtil();
      su.verifyInit(signCert);
      
      byte[] seedKey = CipherUtil.decryptRSA(encKey, passwd, b64EncSeedKey);
      cu = new CipherUtil();
      cu.decryptInit(seedKey);
   }
   
   /**
    * Base64로 인코딩된 암호문을 복호하고 복호된 데이터를 서명 검증에 반영한다.
    * @param b64EncData Base64로 인코딩된 암호문
    * @return 복호된 문자열
    */
   public String decryptUpdate(String b64EncData) throws Exception {
      byte[] encData = Base64Util.decode(b64EncData);
      byte[] data = cu.decryptUpdate(encData);
      su.verifyUpdate(data);
      return new String(data);
   }
   
   /**
    * 전자 서명을 검증한다.
    *
    * @param b64Signature Base64로 인코딩된 전자 서명값
    * @return 검증 결과
    * @exception Exception
    */
   public boolean decryptFinal(String b64Signature)
      throws Exception {
      byte[] signature = Base64Util.decode(b64Signature);
      return su.verifyFinal(signature);
   }
}
