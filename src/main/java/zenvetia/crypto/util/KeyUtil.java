package zenvetia.crypto.util;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.ellazo.km.api.kd.KDParametersGenerator;
import com.ellazo.km.api.kd.KDParamsGeneratorFactory;
import com.ellazo.km.api.kd.KeyParameter;
import com.ellazo.km.api.kd.ParametersWithIV;

import zenvetia.core.provider.ZenveTia;
import zenvetia.core.provider.pbe.PBEKey;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.pkcs.AlgorithmIdPBES2;
import zenvetia.crypto.pkcs.EncryptedPrivateKeyInfo;
import zenvetia.crypto.pkcs.PrivateKeyInfo;
import zenvetia.provider.oid.OID;
import zenvetia.provider.rsa.RSAPrivateCrtKey;

/**
 * <p><strong>KeyUtil</strong>에서는 암호화된 개인키(PKCS#8 EncryptedPrivateKeyInfo, DER 또는 PEM/Base64)를
 * 패스워드로 복호화하여 PrivateKey 로 반환한다. </p>
 * 지원하는 암호화 방식: PBES2(PBKDF2-HMAC-SHA1), pbeWithSHA1AndSEED-CBC, PBEwithMD5andDES-CBC
 */
public class KeyUtil {

	/** 암호화된 개인키 (DER 또는 PEM/Base64) */
	protected byte[] encryptedKey;

	protected String errorMsg = "";			//에러메세지

	static{
		//프로바이더 등록
		ZenveTia.addProvider();
	}

	/**
	 * 생성자  암호화된 개인키 byte 값으로 부터 생성한다.
	 * @param encryptedKey 암호화된 개인키 (DER 또는 PEM/Base64)
	 */
	public KeyUtil(byte[] encryptedKey){
		this.encryptedKey = encryptedKey;
	}

	/**
	 * 생성자  암호화된 개인키 파일로 부터 생성한다.
	 * @param keyFilePath 개인키 파일 경로
	 * @throws IOException 파일을 읽을 수 없는 경우
	 */
	public KeyUtil(String keyFilePath) throws IOException {
		try{
			this.encryptedKey = FileUtil.readBytesFromFileName(keyFilePath);
		}catch(IOException ioe){
			errorMsg = "개인키 파일이 없습니다.";
			throw ioe;
		}
	}

	/**
	 * 패스워드로 개인키를 복호화하여 반환한다.
	 * @param passwd 개인키 패스워드
	 * @return PrivateKey RSA 개인키(zenvetia.provider.rsa.RSAPrivateCrtKey) 또는 KCDSA 개인키
	 * @throws InvalidKeySpecException 암호화 방식이나 키 형식을 모르거나, 복호화에 실패한 경우(패스워드 오류)
	 * @throws Asn1Exception 암호화된 개인키 또는 복호화된 개인키의 디코딩에 실패한 경우
	 * @throws InvalidBase64Exception PEM/Base64 디코딩에 실패한 경우
	 */
	public PrivateKey getPrivateKey(String passwd)
		throws InvalidKeySpecException, Asn1Exception, InvalidBase64Exception {

		byte[] der = toDer(encryptedKey);

		EncryptedPrivateKeyInfo epki = new EncryptedPrivateKeyInfo(der);
		if(epki.getEncryptionAlgorithm() == null){
			errorMsg = "알수 없는 개인키 형식 입니다. 개인키 파일을 확인 하십시요!";
			throw new Asn1Exception(errorMsg);
		}

		byte[] plain = decrypt(epki, passwd);

		PrivateKeyInfo pki = null;
		String keyOid = null;
		try{
			pki = new PrivateKeyInfo(plain);
			keyOid = pki.getAlgorithmId().getOid();
		}catch(Exception e){
			// 패스워드가 틀려도 패딩이 우연히 맞으면 여기서 실패한다.
			errorMsg = "복호화된 개인키 디코딩에 실패했습니다.";
			throw new Asn1Exception(errorMsg);
		}

		if(keyOid.equals("1.2.840.113549.1.1.1")){	// rsaEncryption
			try{
				return new RSAPrivateCrtKey(pki.getEncodedKey());
			}catch(Exception e){
				errorMsg = "복호화된 개인키 디코딩에 실패했습니다.";
				throw new Asn1Exception(errorMsg);
			}
		}
		if(keyOid.equals("1.2.410.200004.1.1") || keyOid.equals("1.2.410.200004.1.21")){	// KCDSA
			try{
				return KeyFactory.getInstance("KCDSA1", "ZenveTia_advance").generatePrivate(new PKCS8EncodedKeySpec(plain));
			}catch(InvalidKeySpecException ikse){
				errorMsg = "복호화된 개인키 디코딩에 실패했습니다.";
				throw ikse;
			}catch(Exception e){
				errorMsg = "알수 없는 개인키 형식 입니다. 개인키 파일을 확인 하십시요!";
				throw new InvalidKeySpecException(errorMsg);
			}
		}
		errorMsg = "알수 없는 개인키 형식 입니다. 개인키 파일을 확인 하십시요!";
		throw new InvalidKeySpecException(errorMsg);
	}

	/**
	 * EncryptedPrivateKeyInfo 의 암호화 방식에 따라 개인키를 복호화한다.
	 */
	private byte[] decrypt(EncryptedPrivateKeyInfo epki, String passwd) throws InvalidKeySpecException {
		String encOid = epki.getEncryptionAlgorithm().getOid();
		try{
			Cipher cipher = null;
			if(encOid.equals("1.2.840.113549.1.5.13")){	// PBES2 : PBKDF2(HMAC-SHA1) + 대칭키 CBC
				AlgorithmIdPBES2 pbes2 = epki.getAlgorithmIdPBES2();
				// parameters ::= SEQUENCE { keyDerivationFunc, encryptionScheme SEQUENCE { OID, IV } }
				Sequence encryptionScheme = (Sequence)((Sequence)epki.getEncryptionAlgorithm().getComponents().elementAt(1)).getComponents().elementAt(1);
				String cipherName = OID.getAlgName(((Oid)encryptionScheme.getComponents().elementAt(0)).getOid());
				if(cipherName.indexOf('/') < 0){
					errorMsg = "알수 없는 개인키 형식 입니다. 개인키 파일을 확인 하십시요!";
					throw new InvalidKeySpecException(errorMsg);
				}
				KDParametersGenerator generator = KDParamsGeneratorFactory.getInstance().getParameterGenerator(
					KDParamsGeneratorFactory.PKCS5S2, "SHA1",
					new KDParamsGeneratorFactory.DerivationParameters(passwd, pbes2.getSalt(), pbes2.getIterationCount()));
				byte[] key = ((KeyParameter)generator.generateDerivedParameters(pbes2.getDKLen())).getKey();
				cipher = Cipher.getInstance(cipherName, "ZenveTia_advance");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, cipherName.substring(0, cipherName.indexOf('/'))),
					new IvParameterSpec(pbes2.getIV()));
			}
			else if(encOid.equals("1.2.410.200004.1.15")){	// pbeWithSHA1AndSEED-CBC : PBKDF1(SHA1) 에서 키와 IV
				Sequence params = (Sequence)epki.getEncryptionAlgorithm().getComponents().elementAt(1);
				byte[] salt = ((OctetString)params.getComponents().elementAt(0)).getContents();
				int iterationCount = ((zenvetia.crypto.asn1.Integer)params.getComponents().elementAt(1)).getInt();
				KDParametersGenerator generator = KDParamsGeneratorFactory.getInstance().getParameterGenerator(
					KDParamsGeneratorFactory.PKCS5S1, "SHA1",
					new KDParamsGeneratorFactory.DerivationParameters(passwd, salt, iterationCount));
				ParametersWithIV keyAndIv = (ParametersWithIV)generator.generateDerivedParameters(16, 16);
				cipher = Cipher.getInstance("SEED/CBC/PKCS5", "ZenveTia_advance");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(((KeyParameter)keyAndIv.getParameters()).getKey(), "SEED"),
					new IvParameterSpec(keyAndIv.getIV()));
			}
			else if(encOid.equals("1.2.840.113549.1.5.3")){	// PBEwithMD5andDES-CBC (PrivateKeyInfo.encrypt)
				Sequence params = (Sequence)epki.getEncryptionAlgorithm().getComponents().elementAt(1);
				byte[] salt = ((OctetString)params.getComponents().elementAt(0)).getContents();
				int iterationCount = ((zenvetia.crypto.asn1.Integer)params.getComponents().elementAt(1)).getInt();
				cipher = Cipher.getInstance("PBEwithMD5andDES-CBC", "ZenveTia_advance");
				cipher.init(Cipher.DECRYPT_MODE, new PBEKey(passwd.getBytes()), new PBEParameterSpec(salt, iterationCount));
			}
			else{
				errorMsg = "PBE Key가 아닙니다.";
				throw new InvalidKeySpecException(errorMsg);
			}
			return cipher.doFinal(epki.getEncryptedKey());
		}catch(InvalidKeySpecException ikse){
			throw ikse;
		}catch(Exception e){
			errorMsg = "개인키 복호화에 실패했습니다. 패스워드를 확인하십시요.";
			throw new InvalidKeySpecException(errorMsg);
		}
	}

	/**
	 * PEM(-----BEGIN ...----- 헤더) 또는 Base64 이면 DER 로 바꾸고, DER 이면 그대로 반환한다.
	 */
	private static byte[] toDer(byte[] keyBytes) throws InvalidBase64Exception {
		if(keyBytes.length > 0 && keyBytes[0] == 0x30)
			return keyBytes;
		String pem = new String(keyBytes);
		int begin = pem.indexOf("-----BEGIN");
		if(begin > -1){
			pem = pem.substring(pem.indexOf("-----", begin + 10) + 5);
			int end = pem.indexOf("-----END");
			if(end > -1)
				pem = pem.substring(0, end);
		}
		return Base64Util.decode(pem);
	}

	/**
	 * 에러메세지를 가져온다.
	 * @return String 에러메세지
	 */
	public String getErrorMsg(){
		return errorMsg;
	}
}
