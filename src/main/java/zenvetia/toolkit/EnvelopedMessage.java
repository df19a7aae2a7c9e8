package zenvetia.toolkit;

import zenvetia.crypto.util.Base64Util;
import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.CipherUtil;

/**
 * 이 클래스는 전자봉투 메시지 생성(송신자)과 전자봉투 메시지 복호(수신자)를
 * 위한 기능들을 제공한다.
 * <pre>
 * 송신자
 * (1) SG_genSeedKey() 또는 encryptInit()로 seed 키를 생성하고, 수신자의
 *     인증서로 RSA 암호화된 seed 키를 얻는다.
 * (2) SG_seedEncrypt() 또는 encryptUpdate()로 메시지를 seed 암호화한다.
 *     여러 메시지를 암호화하려면 이 단계를 반복한다.
 * (3) SG_seedKeyFree() 또는 doFinal()로 내부의 seed 키를 해제한다.
 *
 * 수신자
 * (1) SG_getSeedKey() 또는 decryptInit()로 암호화된 seed 키를 개인 키로
 *     복호하여 복호 키로 설정한다.
 * (2) SG_seedDecrypt() 또는 decryptUpdate()로 메시지를 복호한다.
 * (3) SG_seedKeyFree() 또는 doFinal()로 내부의 seed 키를 해제한다.
 *
 * SG_genSeedKey2(), SG_getSeedKey2(), SG_getSeedKey3()는 seed 키를 Base64
 * 문자열로 주고받는 경우에 사용하며, 키를 인자로 받는 SG_seedEncrypt(),
 * SG_seedDecrypt()는 전달된 키로 내부의 키를 다시 설정한다.
 * </pre>
 */
public class EnvelopedMessage {
   private CipherUtil cu;
   private CertUtil   cU;
   private String     errmsg;
   
   /**
    * 마지막 발생한 에러에 대한 에러 메시지를 얻어 온다.
    *
    * @return 에러 메시지를 반환한다.
    */
   public String SG_GetErr() { return errmsg; }
   
   /**
    * seed 암호 키를 생성하고 RSA 공개 키를 사용해서 암호화한다. 이 함수는 메시지
    * 수신자의 인증서를 사용해서 seed 암호 키를 암호화하는데 사용된다.
    * <br>
    * 내부적으로 시드 암호 인크립트 초기화(CipherUtil.encryptInit())와 RSA
    * 공개키 암호(CipherUtil.encryptRSA)를 사용해서 구현되어져 있다.
    *
    * @param encCert DER 형식으로 부터 디코드된 X509인증서를 바이트 배열로
    *                표현한 것
    * @return 암호화된 세션키를 반환한다.
    * @exception Exception
    */
   public String SG_genSeedKey(byte[] encCert) throws Exception {
      cu = new CipherUtil();
      byte[] seedKey = cu.encryptInit();
      return CipherUtil.encryptRSA(encCert, seedKey);
   }
   
   /**
    * seed 암호 키를 생성하고 생성된 키를 Base64 형식으로 반환한다.
    *
    * @return Base64 형태의 seed암호 키를 반환한다.
    * @exception Exception
    */
   public String SG_genSeedKey2() throws Exception {
      cu = new CipherUtil();
      byte[] seedKey = cu.encryptInit();
      return Base64Util.encode(seedKey);
   }
   
   /**
    * 제공된 메세지를 seed 키를 이용해서 암호화한다.
    *
    * @param data 암호할 데이터
    * @return Base64 Encoding된 암호화된 데이터를 반환한다.
    * @exception Exception
    */
   public String SG_seedEncrypt(String data) throws Exception {
      return Base64Util.encode(cu.encryptUpdate(data.getBytes()));
   }
   
   /**
    * 제공된 메시지를 키를 이용해서 암호화한다. 일단, 사용자로부터
    * 제공된 seed 키를 메모리 상에 로드하고 암호화를 진행한다.
    *
    * @param data 암호화할 데이터를 전달한다.
    * @param base64EncodedKey Base64 Encoding된 seed 키.
    * @return Base64 Encoding된 암호화된 캐릭터 스트링
    * @exception Exception
    */
   public String SG_seedEncrypt(String data, String base64EncodedKey) throws Exception {
      byte[] seedKey = Base64Util.decode(base64EncodedKey);
      cu = new CipherUtil();
      cu.encryptInitBySeed(seedKey);
      return Base64Util.encode(cu.encryptUpdate(data.getBytes()));
   }
   
   /**
    * 제공된 메시지를 키를 이용해서 암호화한다. 일단, 사용자로부터
    * 제공된 seed 키를 메모리 상에 로드하고 암호화를 진행한다.
    *
    * @param data 암호화할 데이터를 전달한다.
    * @param seedKey 이진 스트림의 seed 키
    * @return Base64 Encoding된 암호화된 캐릭터 스트링
    * @exception Exception
    */
   public String SG_seedEncrypt(String data, byte[] seedKey) throws Exception {
      cu = new CipherUtil();
      cu.encryptInitBySeed(seedKey);
      return Base64Util.encode(cu.encryptUpdate(data.getBytes()));
   }
   
   /**
    * SG_genSeedKey()와 짝이 되는 함수로서 받은 전자 봉투의
    * 세션키를 개인 키를 이용해서 복호하고 복호 키로 설정한다.
    * <p>
    * 내부적으로 시드 복호 초기화(CipherUtil.decryptInit())와 RSA
    * 복호(CipherUtil.decryptRSA)를 사용해서 구현되어져 있다.
    *
    * @param encKey   개인 키 스트림 (DER 형식)
    * @param passwd   개인 키 패스워드
    * @param b64EncSeedKey 암호화된 세션키
    * @exception Exception
    */
   public void SG_getSeedKey(byte[] encKey, String passwd, String b64EncSeedKey) throws Exception {
      byte[] seedKey = CipherUtil.decryptRSA(encKey, passwd, b64EncSeedKey);
      cu = new CipherUtil();
      cu.decryptInit(seedKey);
   }
   
   /**
    * Base64로 인코딩된 seed 키를 메모리 상에 seed암호 복호 키로
    * 설정한다.
    *
    * @param b64SeedKey 송신부로 부터 받은 seed 암호 키
    * @exception Exception
    */
   public void SG_getSeedKey2(String b64SeedKey) throws Exception {
      byte[] seedKey = Base64Util.decode(b64SeedKey);
      cu = new CipherUtil();
      cu.decryptInit(seedKey);
   }
   
   /**
    * 암호화된 seed 키를 개인 키로 복호하여 Base64로 인코딩해 반환한다.
    *
    * @param encKey   개인 키 스트림 (DER 형식)
    * @param passwd   개인 키 패스워드
    * @param b64EncSeedKey 송신부로 부터 받은 암호화된 seed 암호 키
    * @return Base64로 인코딩된 seed키를 반환한다.
    * @exception Exception
    */
   public String SG_getSeedKey3(byte[] encKey, String passwd, String b64EncSeedKey) throws Exception {
      byte[] seedKey = CipherUtil.decryptRSA(encKey, passwd, b64EncSeedKey);
      return Base64Util.encode(seedKey);
   }
   
   /**
    * Base64로 받은 seed 암호문을 Seed 복호한다.
    * getSeedKey의 함수를 이용해서 설정된 seed 암호/복호 키가 이용된다.
    *
    * @param b64EncData Base64 인코딩된 seed 암호문
    * @return 복호된 문자열을 반환한다.
    * @exception Exception
    */
   public String SG_seedDecrypt(String b64EncData) throws Exception {
      byte[] encData = Base64Util.decode(b64EncData);
      byte[] data = cu.decryptUpdate(encData);
      return new String(data);
   }
   
   /**
    * 메시지 수신자에 의해 seed 암호문을 복호한다. 일단, 문자열 형태로
    * 제공된 seed 키는 내부적으로 바이트 형식으로 변환되어지고 seed 복호 초기화
    * 함수를 이용하여 메모리 상에 로드되어진다. 그리고 복호화 수행을 한다.
    *
    * @param b64EncData Base64 Encoding된 암호화된 캐릭터 스트링
    * @param b64EncodedKey Base64 Encoding된 seed 키.
    * @return 복호된 문자열을 반환한다.
    * @exception Exception
    */
   public String SG_seedDecrypt(String b64EncData, String b64EncodedKey) throws Exception {
      byte[] seedKey = Base64Util.decode(b64EncodedKey);
      cu = new CipherUtil();
      cu.decryptInit(seedKey);
      byte[] encData = Base64Util.decode(b64EncData);
      byte[] data = cu.decryptUpdate(encData);
      return new String(data);
   }
   
   /**
    * 메시지 수신자에 의해 seed 암호문을 복호한다. 제공된 seed 키를 seed 복호
    * 초기화 함수를 이용하여 메모리 상에 로드하고 복호화 수행을 한다.
    *
    * @param b64EncData Base64 Encoding된 암호화된 캐릭터 스트링
    * @param seedKey 바이트 형식의 seed 키.
    * @return 복호된 문자열을 반환한다.
    * @exception Exception
    */
   public String SG_seedDecrypt(String b64EncData, byte[] seedKey) throws Exception {
      cu = new CipherUtil();
      cu.decryptInit(seedKey);
      byte[] encData = Base64Util.decode(b64EncData);
      byte[] data = cu.decryptUpdate(encData);
      return new String(data);
   }
   
   /**
    * 전자 봉투 동작을 위해 생성된 시드 키를 해제한다.
    */
   public void SG_seedKeyFree() {
      cu = null;
   }
   
   /**
    * X509 인증서의 유효성을 FPath를 이용해서 검증한다. 검증에 실패하면
    * 에러 메시지를 저장한다.
    *
    * @param Cert     검증을 위해 전달되어지는 X509 인증서
    * @param FPath    검증에 사용되는 로컬 디스크 경로
    * @return 검증 결과를 반환한다. 정상일 경우는 true이 되며 그렇지 않으면
    *         false가 된다.
    * @exception Exception
    */
   public boolean SG_ValidateCert(String Cert, String FPath) throws Exception {
      cU = new CertUtil(Cert.getBytes());
      boolean ret = cU.isValid(true, FPath);
      if( ret == false ) errmsg = cU.getErrorMsg();
      return ret;
   }
   
   /**
    * 인증서와 랜덤 값을 이용해서 사용자의 식별번호를 검증한다. 검증에
    * 실패하면 에러 메시지를 저장한다.
    *
    * @param Cert         사용자의 X509인증서
    * @param rand         Base64로 인코딩된 랜덤 값
    * @param SSN          사용자 식별번호
    * @return 검증 결과를 반환한다. 검증이 정상이면 true 그렇지 않으면 false
    * @exception Exception
    */
   public boolean SG_ValidateID(String Cert, String rand, String SSN) throws Exception {
      cU = new CertUtil(Cert.getBytes());
      boolean ret = cU.ValdateUserID(SSN, null, Base64Util.decode(rand), "203.0.113.10", 4503);
      if( ret == false ) errmsg = cU.getErrorMsg();
      return ret;
   }
   
   /**
    * seed 키를 생성하고 수신자의 인증서로 RSA 암호화하여 반환한다.
    *
    * @param encCert DER 형식으로 부터 디코드된 X509인증서를 바이트 배열로
    *                표현한 것
    * @return 암호화된 seed 키를 반환한다.
    * @exception Exception
    */
   public String encryptInit(byte[] encCert) throws Exception {
      cu = new CipherUtil();
      byte[] seedKey = cu.encryptInit();
      return CipherUtil.encryptRSA(encCert, seedKey);
   }
   
   /**
    * 제공된 메시지를 encryptInit()에서 생성된 seed 키를 이용해서 암호화한다.
    *
    * @param data 암호화할 데이터를 문자열로 전달한다.
    * @return Base64 Encoding된 암호화된 캐릭터 스트링
    * @exception Exception
    */
   public String encryptUpdate(String data) throws Exception {
      return Base64Util.encode(cu.encryptUpdate(data.getBytes()));
   }
   
   /**
    * encryptInit()와 짝이 되는 함수로서 받은 전자 봉투의
    * 세션키를 개인 키를 이용해서 복호하고 복호 키로 설정한다.
    *
    * @param encKey   개인 키 스트림 (DER 형식)
    * @param passwd   개인 키 패스워드
    * @param b64EncSeedKey 암호화된 세션키
    * @exception Exception
    */
   public void decryptInit(byte[] encKey, String passwd, String b64EncSeedKey) throws Exception {
      byte[] seedKey = CipherUtil.decryptRSA(encKey, passwd, b64EncSeedKey);
      cu = new CipherUtil();
      cu.decryptInit(seedKey);
   }
   
   /**
    * Base64로 받은 seed 암호문을 Seed 복호한다.
    * decryptInit()에서 설정된 seed 복호 키가 이용된다.
    *
    * @param b64EncData Base64 인코딩된 seed 암호문
    * @return 복호된 문자열을 반환한다.
    * @exception Exception
    */
   public String decryptUpdate(String b64EncData) throws Exception {
      byte[] encData = Base64Util.decode(b64EncData);
      byte[] data = cu.decryptUpdate(encData);
      return new String(data);
   }
   
   public void doFinal() {
      cu = null;
   }
}
