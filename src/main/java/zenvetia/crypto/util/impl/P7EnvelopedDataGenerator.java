package zenvetia.crypto.util.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.EncryptedContentInfo;
import zenvetia.crypto.pkcs7.EnvelopedData;
import zenvetia.crypto.pkcs7.IssuerAndSerialNumber;
import zenvetia.crypto.pkcs7.RecipientInfo;
import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.CipherUtil;
import zenvetia.crypto.util.Debug;
import zenvetia.crypto.util.FileUtil;
import zenvetia.crypto.util.RandomUtil;
import zenvetia.crypto.x509.AlgorithmId;

/**
 * Builds PKCS#7 EnvelopedData messages (content type 1.2.840.113549.1.7.3): the content is
 * encrypted with a fresh 16-byte session key and IV, and the session key is wrapped with RSA for
 * each recipient certificate.
 */
public class P7EnvelopedDataGenerator extends P7Common {
	/** 대칭키 암호 알고리즘 (SEED/CBC/PKCS5, ARIA/CBC/PKCS5) */
	protected String encAlgorithm = "SEED/CBC/PKCS5";

	public P7EnvelopedDataGenerator() {
		super();
	}

	public void setEncryptionAlgorithm(String encAlgorithm) {
		this.encAlgorithm = encAlgorithm;
	}

	/* 전자 봉투화 처리기 */

	/**
	 * @return java.lang.String ( PEM 형식의 PKCS#7 인코딩 string )
	 */
	public String genEnvelopedData(byte[] recipCert, byte[] data) throws Exception {
		return genEnvelopedData(toCertUtils(recipCert), data);
	}

	public String genEnvelopedData(CertUtil[] cu, byte[] data) throws Exception {
		return P7Common.toPemString(genEnvelopedDataDer(cu, data));
	}

	public byte[] genEnvelopedDataDer(byte[] recipCert, byte[] data) throws Exception {
		return genEnvelopedDataDer(toCertUtils(recipCert), data);
	}

	public byte[] genEnvelopedDataDer(CertUtil[] cu, byte[] data) throws Exception {
		ContentInfo p7e = genEnvelopedData(cu, new ByteArrayInputStream(data), null);
		// A null result means the builder already stored errorMsg.
		if (p7e == null) throw new Exception();
		return p7e.encode();
	}

	/**
	 * @param type int Base64 인코딩 결과 형식(0 : PEM format, 1 : DER format)
	 * @return 성공유무( true / false )
	 */
	public boolean genEnvelopedData(byte[] recipCert, String sourceFileName, String destFileName, int type) throws Exception {
		return genEnvelopedData(toCertUtils(recipCert), sourceFileName, null, destFileName, type);
	}

	public boolean genEnvelopedData(CertUtil[] cu, String sourceFileName, String destFileName, int type) throws Exception {
		return genEnvelopedData(cu, sourceFileName, null, destFileName, type);
	}

	/**
	 * Detached: the ciphertext goes to encFileName and the PKCS#7 message, without content, to
	 * destFileName.
	 */
	public boolean genDetachedEnvelopedData(byte[] recipCert, String sourceFileName, String encFileName, String destFileName, int type) throws Exception {
		return genEnvelopedData(toCertUtils(recipCert), sourceFileName, encFileName, destFileName, type);
	}

	/**
	 * encFileName null: the ciphertext is embedded in the message.
	 */
	boolean genEnvelopedData(CertUtil[] cu, String sourceFileName, String encFileName, String destFileName, int type) throws Exception {
		ContentInfo p7e = null;
		FileInputStream contentStream = null;
		FileOutputStream cipherStream = null;
		try {
			try {
				contentStream = new FileInputStream(sourceFileName);
			} catch (FileNotFoundException ex) {
				errorMsg = "암호화할 파일을 찾을 수 없습니다.";
				errorCode = "Error_00162";
				stackTraceMsg = Debug.logException(ex);
				throw ex;
			}
			if (encFileName != null) {
				try {
					cipherStream = new FileOutputStream(encFileName);
				} catch (FileNotFoundException ex) {
					errorMsg = "암호데이터를 저장할 파일을 만들 수 없습니다.";
					errorCode = "Error_00162";
					stackTraceMsg = Debug.logException(ex);
					throw ex;
				}
			}
			p7e = genEnvelopedData(cu, contentStream, cipherStream);
			if (p7e == null) throw new Exception();
		} finally {
			if (contentStream != null) { try { contentStream.close(); } catch (IOException ex) {} }
			if (cipherStream != null) { try { cipherStream.close(); } catch (IOException ex) {} }
		}
		try {
			// Type 0 writes PEM; any other value writes DER.
			FileUtil.writeBytesToFile(
				(type == 0) ? P7Common.toPemData(p7e.encode()) : p7e.encode(), destFileName);
			return true;
		} catch (IOException ex) {
			errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode = "Error_00160";
			stackTraceMsg = Debug.logException(ex);
			throw ex;
		}
	}

	/**
	 * EnvelopedData를 생성한다. A null outputStream embeds the ciphertext in the message;
	 * otherwise the ciphertext goes only to outputStream and the message carries no content.
	 *
	 * @return ContentInfo, 실패시 null (errorMsg)
	 */
	public ContentInfo genEnvelopedData(CertUtil[] recipCerts, InputStream contentStream, OutputStream outputStream) throws Exception {
		//세션키 생성
		byte[] keyData = generateRandom(16);
		byte[] ivData = generateRandom(16);

		AlgorithmId algoId = getAlgorithmId(encAlgorithm, ivData);
		if (algoId == null) {
			errorMsg = encAlgorithm + " 해당 알고리즘 식별자를 지원하지 않습니다.";
			return null;
		}

		boolean isAttached = false;
		if (outputStream == null) {
			isAttached = true;
			outputStream = new ByteArrayOutputStream();
		}
		try {
			CipherOutputStream cipherStream = new CipherOutputStream(outputStream, getCipher(Cipher.ENCRYPT_MODE, encAlgorithm, keyData, ivData));
			P7Common.copyStream(contentStream, cipherStream);
			cipherStream.finish();
		} catch (Exception e) {
			errorMsg = e.getMessage();
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		//암호화용 인증서로 세션키 암호화
		HashSet recpts = new HashSet();
		CipherUtil rsaCipher = new CipherUtil("RSA");
		for (int i = 0; i < recipCerts.length; ++i) {
			IssuerAndSerialNumber recipientId = new IssuerAndSerialNumber(recipCerts[i].getX509Certificate());
			// 1.2.840.113549.1.1.1 is rsaEncryption.
			AlgorithmId encAlgo = new AlgorithmId("1.2.840.113549.1.1.1");
			byte[] encSeedKey = rsaCipher.encryptInit(recipCerts[i]) ? rsaCipher.encryptUpdate(keyData) : null;
			if (encSeedKey == null) {
				errorMsg = rsaCipher.getErrorMsg();
				stackTraceMsg = rsaCipher.getStackTraceMsg();
				return null;
			}
			rsaCipher.encryptFinal();
			recpts.add(new RecipientInfo(recipientId, encAlgo, encSeedKey));
		}

		EncryptedContentInfo eci = isAttached
			? new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId, ((ByteArrayOutputStream)outputStream).toByteArray())
			: new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId);

		return new ContentInfo("1.2.840.113549.1.7.3", new EnvelopedData(0, null, recpts, eci));
	}

	private CertUtil[] toCertUtils(byte[] recipCert) throws Exception {
		try {
			return new CertUtil[] { new CertUtil(recipCert) };
		} catch (Exception e) {
			errorMsg = "암호화용 인증서 초기화에 실패했습니다.";
			errorCode = "Error_00163";
			stackTraceMsg = Debug.logException(e);
			throw e;
		}
	}

	/**
	 * 난수 생성 (세션키, IV)
	 */
	static byte[] generateRandom(int length) {
		return RandomUtil.genRand(length);
	}

	/**
	 * 대칭키 알고리즘 식별자; the IV travels as its parameter. Returns null for an unknown name.
	 */
	static AlgorithmId getAlgorithmId(String encAlg, byte[] iv) throws Asn1Exception {
		// "ARIA" and "ARIA/CBC/PKCS5" map to the same identifier.
		if (encAlg.equals("SEED/CBC/PKCS5"))
			return new AlgorithmId("1.2.410.200004.1.4", iv);
		else if (encAlg.equals("ARIA/CBC/PKCS5") || encAlg.equals("ARIA"))
			return new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		return null;
	}

	/**
	 * @param mode 1: 암호화, 2: 복호화
	 * @param iv null: the provider's default IV
	 */
	Cipher getCipher(int mode, String alg, byte[] key, byte[] iv) throws Exception {
		Cipher cipher = Cipher.getInstance(alg, "ZenveTia_advance");
		SecretKeySpec keySpec = new SecretKeySpec(key, getEncryptionName(alg));
		if (iv == null)
			cipher.init(mode, keySpec);
		else
			cipher.init(mode, keySpec, new IvParameterSpec(iv));
		return cipher;
	}
}
