package zenvetia.crypto.util;

import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;

import zenvetia.core.provider.ZenveTia;

/**
 * 전자서명을 생성하고 검증하는 클래스로서, 암호화된 개인키(또는 PrivateKey)로 서명하는
 * signInit(), signUpdate(), signFinal() 과 인증서로 검증하는 verifyInit(), verifyUpdate(), verifyFinal()
 * 메소드를 제공한다.
 */
public class SignUtil {

	protected Signature signature;					//서명 객체
	protected String algorithm = "SHA1withRSA";		//서명 알고리즘
	protected boolean b64Encode = false;			// base64 인코딩한 값으로 서명값을 주고 받을 지 여부
	protected String errorMsg = "";					//에러메세지를 넣기 위한 변수

	static{
		//프로바이더 등록
		ZenveTia.addProvider();
	}

	/**
	 * SignUtil 오브젝트를 생성한다. 서명 알고리즘은 "SHA1withRSA" 이다.
	 */
	public SignUtil(){
		this("SHA1withRSA");
	}

	/**
	 * 주어진 서명 알고리즘을 이용하는 SignUtil 오브젝트를 생성한다.
	 * @param algorithm 서명 알고리즘 이름 (예: "SHA1withRSA", "SHA2withRSA")
	 */
	public SignUtil(String algorithm){
		this(algorithm, false);
	}

	/**
	 * 주어진 서명 알고리즘을 이용하는 SignUtil 오브젝트를 생성한다.
	 * @param algorithm 서명 알고리즘 이름
	 * @param b64Encode true 이면 signFinal() 이 Base64 인코딩된 서명값을 반환하고
	 *			verifyFinal() 이 Base64 인코딩된 서명값을 받는다.
	 */
	public SignUtil(String algorithm, boolean b64Encode){
		this.algorithm = algorithm;
		this.b64Encode = b64Encode;
	}

	/**
	 * 암호화된 개인키와 패스워드로 서명을 초기화한다.
	 * @param encPrivKey 암호화된 개인키 (DER 또는 PEM)
	 * @param passwd 개인키 패스워드
	 */
	public void signInit(byte[] encPrivKey, String passwd) throws Exception {
		KeyUtil ku = new KeyUtil(encPrivKey);
		PrivateKey privKey = null;
		try{
			privKey = ku.getPrivateKey(passwd);
		}catch(Exception e){
			errorMsg = ku.getErrorMsg();
			throw e;
		}
		signInit(privKey);
	}

	/**
	 * 개인키로 서명을 초기화한다.
	 * @param privKey 서명용 개인키
	 */
	public void signInit(PrivateKey privKey) throws Exception {
		try{
			signature = Signature.getInstance(algorithm, "ZenveTia_advance");
			signature.initSign(privKey);
		}catch(NoSuchAlgorithmException nsae){
			errorMsg = "지정한 알고리즘을 지원하지 않습니다.";
			throw nsae;
		}catch(Exception e){
			errorMsg = e.toString();
			throw e;
		}
	}

	/**
	 * 서명할 데이터를 추가한다.
	 * @param data 데이터
	 */
	public void signUpdate(byte[] data) throws Exception {
		signature.update(data);
	}

	/**
	 * 서명할 데이터를 스트림의 끝까지 읽어 추가한다.
	 * @param in 데이터 스트림
	 */
	public void signUpdate(InputStream in) throws Exception {
		byte[] buf = new byte[4096];
		int len;
		while((len = in.read(buf)) != -1)
			signature.update(buf, 0, len);
	}

	/**
	 * 서명값을 계산한다.
	 * @return byte[] 서명값 (b64Encode 이면 Base64 문자열의 byte 값)
	 */
	public byte[] signFinal() throws Exception {
		byte[] sig = signature.sign();
		if(b64Encode)
			return Base64Util.encode(sig).getBytes();
		return sig;
	}

	/**
	 * 서명자의 인증서로 검증을 초기화한다.
	 * @param cert 서명자의 인증서 (DER 또는 PEM)
	 */
	public void verifyInit(byte[] cert) throws Exception {
		try{
			CertUtil cu = new CertUtil(cert);
			signature = Signature.getInstance(algorithm, "ZenveTia_advance");
			signature.initVerify(cu.getPublicKey());
		}catch(Exception e){
			errorMsg = "인증서 초기화 에러";
			throw e;
		}
	}

	/**
	 * 검증할 데이터를 추가한다.
	 * @param data 데이터
	 */
	public void verifyUpdate(byte[] data) throws Exception {
		signature.update(data);
	}

	/**
	 * 검증할 데이터를 스트림의 끝까지 읽어 추가한다.
	 * @param in 데이터 스트림
	 */
	public void verifyUpdate(InputStream in) throws Exception {
		byte[] buf = new byte[4096];
		int len;
		while((len = in.read(buf)) != -1)
			signature.update(buf, 0, len);
	}

	/**
	 * 서명값을 검증한다.
	 * @param sig 서명값 (b64Encode 이면 Base64 문자열의 byte 값)
	 * @return boolean 검증에 성공하면 true
	 */
	public boolean verifyFinal(byte[] sig) throws Exception {
		if(b64Encode)
			sig = Base64Util.decode(new String(sig));
		if(!signature.verify(sig)){
			errorMsg = "전자서명 검증에 실패했습니다.";
			return false;
		}
		return true;
	}

	/**
	 * 암호화된 개인키로 데이터에 서명하고 Base64 인코딩된 서명값을 반환한다.
	 * @param algorithm 서명 알고리즘 이름
	 * @param encPrivKey 암호화된 개인키 (DER 또는 PEM)
	 * @param passwd 개인키 패스워드
	 * @param data 서명할 데이터
	 * @return String Base64 인코딩된 서명값
	 */
	public static String doSign(String algorithm, byte[] encPrivKey, String passwd, byte[] data) throws Exception {
		SignUtil su = new SignUtil(algorithm);
		su.signInit(encPrivKey, passwd);
		su.signUpdate(data);
		return Base64Util.encode(su.signFinal());
	}

	/**
	 * 인증서로 데이터의 Base64 인코딩된 서명값을 검증한다.
	 * @param algorithm 서명 알고리즘 이름
	 * @param cert 서명자의 인증서 (DER 또는 PEM)
	 * @param data 서명된 데이터
	 * @param b64Signature Base64 인코딩된 서명값
	 * @return boolean 검증에 성공하면 true
	 */
	public static boolean doVerify(String algorithm, byte[] cert, byte[] data, String b64Signature) throws Exception {
		SignUtil su = new SignUtil(algorithm);
		su.verifyInit(cert);
		su.verifyUpdate(data);
		return su.verifyFinal(Base64Util.decode(b64Signature));
	}

	/**
	 * 에러메세지를 가져온다.
	 * @return String 에러메세지
	 */
	public String getErrorMsg(){
		return errorMsg;
	}
}
