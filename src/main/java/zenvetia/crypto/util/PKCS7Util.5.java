package zenvetia.crypto.util;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import zenvetia.core.provider.random.PrimeRandom;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.UTCTime;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.ContentType;
import zenvetia.crypto.pkcs7.EncryptedContentInfo;
import zenvetia.crypto.pkcs7.IssuerAndSerialNumber;
import zenvetia.crypto.pkcs7.MessageDigest;
import zenvetia.crypto.pkcs7.RecipientInfo;
import zenvetia.crypto.pkcs7.SignedAndEnvelopedData;
import zenvetia.crypto.pkcs7.SignedAttributes;
import zenvetia.crypto.pkcs7.SignerInfo;
import zenvetia.crypto.pkcs7.SigningTime;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.io.Base64OutputStream;


public class PKCS7Util {
	protected String errorMsg			= "";
	protected String errorCode			= "Error";
	protected String hashAlgorithm		= "SHA1";
	protected String signAlgorithm		= "";
	protected String encAlgorithm		= "SEED/CBC/PKCS5";
	private boolean isSignAttrEncrytion	= false;
	protected String hashOid			= "1.3.14.3.2.26";
	protected String stackTraceMsg;



	/**
	 * 전자 서명, 암호화 대한 PKCS#7 SignedAndEnvelopedData 를 생성한다.
	 * 
	 * @param signPrivKey 서명용 개인키 (바이트 배열)
	 * @param passwd 서명용 개인키 패스워드
	 * @param signCert 서명용 인증서 (바이트 배열)
	 * @param recipCert 암호화용 인증서 (바이트 배열)
	 * @param sourceFileName 전자 서명, 암호화 할 파일명
	 * @param encFileName 암호화된 데이터를 저장할 파일명
	 * @param destFileName PKCS#7 메시지를 저장할 파일명
	 * @param type 인코딩 여부 (0 : base64 인코딩, 1: DER 인코딩)
	 * @param isSignAttr 인증받은 속성 사용 여부
	 * @return 성공여부
	 */
	public boolean genDetachedSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, String sourceFileName, String encFileName, String destFileName, int type, boolean isSignAttr) throws Exception {
		FileInputStream fileis = null;
		FileInputStream fileis2 = null;


		try {
			fileis				= new FileInputStream(sourceFileName);
			fileis2				= new FileInputStream(sourceFileName);
		} catch(FileNotFoundException fnfe) {
			errorMsg	= "전자 서명할 파일을 찾을 수 없습니다.";
			errorCode	= "Error_00159";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		}

		ContentInfo p7se	= null;
		try {
			p7se			= signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, fileis, fileis2, encFileName, isSignAttr);
		} finally {
			fileis.close();
			fileis2.close();
		}

		if(p7se == null) {
			throw new Exception();
		}

		byte[] p7seBytes	= null;

		if(type == 0) {
			ByteArrayOutputStream baos = null;
			Base64OutputStream bos = null;

			try {
				baos				= new ByteArrayOutputStream();
				bos					= new Base64OutputStream(baos, new String("-----BEGIN PKCS7-----"), new String("-----END PKCS7-----"));

				bos.write(p7se.encode());
				bos.flush();

				p7seBytes			= baos.toString().getBytes();

				bos.close();
				baos.close();
			} catch(Exception e) {
				new Exception();
			} finally {
				if (bos != null) bos.close();
				if (baos != null) baos.close();
			}
		} else if(type == 1) {
			p7seBytes			= p7se.encode();
		}

		try {
			FileUtil.writeBytesToFile(p7seBytes, destFileName);
		} catch(IOException ioe) {
			errorMsg	= "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode	= "Error_00160";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}

		return true;
	}



	/**
	 * 전자 서명, 암호화 대한 PKCS#7 SignedAndEnvelopedData 를 생성한다.
	 * 
	 * @param signPrivKey 서명용 개인키 (바이트 배열)
	 * @param passwd 서명용 개인키 패스워드
	 * @param signCert 서명용 인증서 (바이트 배열)
	 * @param recipCertUtil 암호화용 인증서 유틸(CertUtil 객체)
	 * @param sourceFileName 전자 서명, 암호화 할 파일명
	 * @param destFileName 전자 서명, 암호화에 대한 파일명
	 * @param type 인코딩 여부 (0 : base64 인코딩, 1: DER 인코딩)
	 * @return 성공여부
	 */
	public boolean genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, CertUtil[] recipCertUtil, String sourceFileName, String destFileName, int type) throws Exception {
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, sourceFileName, destFileName, type, true);
	}


	/**
	 * 전자 서명, 암호화 대한 PKCS#7 SignedAndEnvelopedData 를 생성한다.
	 * 
	 * @param signPrivKey 서명용 개인키 (바이트 배열)
	 * @param passwd 서명용 개인키 패스워드
	 * @param signCert 서명용 인증서 (바이트 배열)
	 * @param recipCertUtil 암호화용 인증서 유틸(CertUtil 객체)
	 * @param sourceFileName 전자 서명, 암호화 할 파일명
	 * @param destFileName 전자 서명, 암호화에 대한 파일명
	 * @param type 인코딩 여부 (0 : base64 인코딩, 1: DER 인코딩)
	 * @param isSignAttr 인증받은 속성 사용 여부
	 * @return 성공여부
	 */
	public boolean genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, CertUtil[] recipCertUtil, String sourceFileName, String destFileName, int type, boolean isSignAttr) throws Exception {
		byte[] fileBytes		= null;

		try {
			fileBytes			= FileUtil.readBytesFromFileName(sourceFileName);
		} catch(FileNotFoundException fnfe) {
			errorMsg	= "전자 서명할 파일을 찾을 수 없습니다.";
			errorCode	= "Error_00159";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		}

		ContentInfo p7se	= signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, fileBytes, isSignAttr);

		if(p7se == null) {
			throw new Exception();
		}

		byte[] p7seBytes	= null;

		if(type == 0) {
			ByteArrayOutputStream baos = null;
			Base64OutputStream bos = null;

			try {
				baos				= new ByteArrayOutputStream();
				bos					= new Base64OutputStream(baos, new String("-----BEGIN PKCS7-----"), new String("-----END PKCS7-----"));

				bos.write(p7se.encode());
				bos.flush();

				p7seBytes			= baos.toString().getBytes();

				bos.close();
				baos.close();
			} catch(Exception e) {
				new Exception();
			} finally {
				if (bos != null) bos.close();
				if (baos != null) baos.close();
			}
		} else if(type == 1) {
			p7seBytes			= p7se.encode();
		}

		try {
			FileUtil.writeBytesToFile(p7seBytes, destFileName);
		} catch(IOException ioe) {
			errorMsg	= "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode	= "Error_00160";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}

		return true;
	}



	/**
	 * 전자 서명, 암호화 대한 PKCS#7 SignedAndEnvelopedData 를 생성한다.
	 * 
	 * @param signPrivKey 서명용 개인키 (바이트 배열)
	 * @param passwd 서명용 개인키 패스워드
	 * @param signCert 서명용 인증서 (바이트 배열)
	 * @param recipCert 암호화용 인증서 (바이트 배열)
	 * @param data 전자 서명, 암호화 할 데이터
	 * @param isSignAttr 인증받은 속성 사용 여부
	 * @return PKCS#7 ContentInfo (실패 시 null)
	 */
	protected ContentInfo signedAndEnvelopedData (byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, byte[] data, boolean isSignAttr) throws Exception {
		new ContentInfo("1.2.840.113549.1.7.1", new OctetString(data));

		CertUtil cu				= null;
		try {
			cu					= new CertUtil(signCert);
		} catch(Exception e) {
			errorMsg			= "서명용 인증서 초기화에 실패했습니다.";
			errorCode			= "Error_00164";
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		setConvertHashIdentifiers(cu.getSigAlgName());

		HashSet digestAlgos		= new HashSet();
		AlgorithmId ai			= new AlgorithmId(hashOid);
		digestAlgos.add(ai);

		X509Certificate sigX509Cert	= cu.getX509Certificate();

		HashSet certs			= new HashSet();
		certs.add(sigX509Cert);

		HashSet signers			= new HashSet();

		IssuerAndSerialNumber issuer	= new IssuerAndSerialNumber(sigX509Cert);

		byte[] seedKey			= null;
		try {
			seedKey				= RandomUtil.genRand(16);
		} catch(Exception e) {
			seedKey				= PrimeRandom.genSeed(16);
		}

		SignerInfo signerInfo	= null;

		if(isSignAttr) {
			HashSet signedAttr		= new HashSet();
			ContentType cType		= new ContentType("1.2.840.113549.1.7.1");
			UTCTime time			= new UTCTime(0);
			SigningTime sTime		= new SigningTime(time);

			java.security.MessageDigest md		= java.security.MessageDigest.getInstance(hashAlgorithm, "ZenveTia_advance");

			byte[] hashValue		= md.digest(data);

			MessageDigest mdAttr	= new MessageDigest(hashValue);

			signedAttr.add(cType);
			signedAttr.add(mdAttr);
			signedAttr.add(sTime);

			SignedAttributes signedAttributes	= new SignedAttributes(signedAttr);

			if(signAlgorithm.equals("")) {
				this.signAlgorithm	= cu.getSigAlgName();
			}

			SignUtil su				= new SignUtil(signAlgorithm, false);

			byte[] signature		= null;

			try {
				su.signInit(signPrivKey, passwd);
				su.signUpdate(signedAttributes.encode());
				signature	= su.signFinal();
			} catch (Exception e) {
				errorMsg			= su.getErrorMsg();
				stackTraceMsg = Debug.logException(e);
				return null;
			}

			if (isSignAttrEncrytion) {
				CipherUtil signcipher	= new CipherUtil(encAlgorithm);
				try {
					signcipher.encryptInitBySeed(seedKey);
					signature	= signcipher.encryptUpdate(signature);
					signcipher.encryptFinal();
				} catch (Exception e) {
					errorMsg			= signcipher.getErrorMsg();
					stackTraceMsg = Debug.logException(e);
					return null;
				}
			}

			signerInfo				= new SignerInfo(issuer, ai, signedAttr, signAlgorithm, signature);
		} else {
			if(signAlgorithm.equals("")) {
				this.signAlgorithm	= cu.getSigAlgName();
			}

			SignUtil su		= new SignUtil(signAlgorithm, false);

			su.signInit(signPrivKey, passwd);
			su.signUpdate(data);
			byte[] signature	= su.signFinal();

			CipherUtil signcipher	= new CipherUtil(encAlgorithm);
			try {
				signcipher.encryptInitBySeed(seedKey);
				signature	= signcipher.encryptUpdate(signature);
				signcipher.encryptFinal();
			} catch (Exception e) {
				errorMsg			= signcipher.getErrorMsg();
				stackTraceMsg = Debug.logException(e);
				return null;
			}

			signerInfo			= new SignerInfo(issuer, ai, null, signAlgorithm, signature);
		}

		signers.add(signerInfo);

		X509Certificate x509Cert	= null;

		try {
			cu					= new CertUtil(recipCert);
			x509Cert			= cu.getX509Certificate();
		} catch(Exception e) {
			errorMsg			= "암호화용 인증서 초기화에 실패했습니다.";
			errorCode			= "Error_00163";
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		CipherUtil cipher		= new CipherUtil(encAlgorithm);
		byte[] encData			= null;

		try {
			cipher.encryptInitBySeed(seedKey);
			encData = cipher.encryptUpdate(data);
			cipher.encryptFinal();
		} catch (Exception e) {
			errorMsg			= cipher.getErrorMsg();
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		byte[] iv				= "0123456789012345".getBytes();

		AlgorithmId algoId		= null;
		if(encAlgorithm.equals("SEED/CBC/PKCS5")) {
			algoId				= new AlgorithmId("1.2.410.200004.1.4", iv);
		} else if(encAlgorithm.equals("ARIA/CBC/PKCS5")) {
			algoId				= new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else if(encAlgorithm.equals("ARIA")) {
			algoId				= new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else {
			errorMsg			= new StringBuffer(String.valueOf(encAlgorithm)).append(" 해당 알고리즘 식별자를 지원하지 않습니다.").toString();
			return null;
		}

		EncryptedContentInfo eci=new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId, encData);

		IssuerAndSerialNumber recipientId	= new IssuerAndSerialNumber(x509Cert);
		AlgorithmId encAlgo		= new AlgorithmId("1.2.840.113549.1.1.1");

		byte[] encSeedKey		= null;

		cipher					= new CipherUtil("RSA");

		if(!cipher.encryptInit(cu)) {
			errorMsg			= cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}

		encSeedKey				= cipher.encryptUpdate(seedKey);

		if(encSeedKey == null) {
			errorMsg			= cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}

		cipher.encryptFinal();

		RecipientInfo recp = new RecipientInfo(recipientId, encAlgo, encSeedKey);
		HashSet recpts = new HashSet();
		recpts.add(recp);

		SignedAndEnvelopedData se	= new SignedAndEnvelopedData(recpts, digestAlgos, eci, certs, null, signers);
		ContentInfo p7se		= new ContentInfo("1.2.840.113549.1.7.4", se);

		return p7se;
	}

	/**
	 * 전자 서명, 암호화 대한 PKCS#7 SignedAndEnvelopedData 를 생성한다.
	 * 
	 * @param signPrivKey 서명용 개인키 (바이트 배열)
	 * @param passwd 서명용 개인키 패스워드
	 * @param signCert 서명용 인증서 (바이트 배열)
	 * @param recipCert 암호화용 인증서 (바이트 배열)
	 * @param is 전자 서명 할 데이터 스트림
	 * @param is2 암호화 할 데이터 스트림
	 * @param encFileName 암호화된 데이터를 저장할 파일명
	 * @param isSignAttr 인증받은 속성 사용 여부
	 * @return PKCS#7 ContentInfo (실패 시 null)
	 */
	protected ContentInfo signedAndEnvelopedData (byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, InputStream is, InputStream is2, String encFileName, boolean isSignAttr) throws Exception {
		final int LENGTH		= 1024;
		CertUtil cu				= null;

		try {
			cu					= new CertUtil(signCert);
		} catch(Exception e) {
			errorMsg			= "서명용 인증서 초기화에 실패했습니다.";
			errorCode			= "Error_00164";
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		setConvertHashIdentifiers(cu.getSigAlgName());

		HashSet digestAlgos		= new HashSet();
		AlgorithmId ai			= new AlgorithmId(hashOid);
		digestAlgos.add(ai);

		X509Certificate sigX509Cert	= cu.getX509Certificate();

		HashSet certs			= new HashSet();
		certs.add(sigX509Cert);

		HashSet signers			= new HashSet();

		IssuerAndSerialNumber issuer	= new IssuerAndSerialNumber(sigX509Cert);

		byte[] seedKey			= null;
		try {
			seedKey				= RandomUtil.genRand(16);
		} catch(Exception e) {
			seedKey				= PrimeRandom.genSeed(16);
		}

		SignerInfo signerInfo	= null;

		if(isSignAttr) {
			HashSet signedAttr		= new HashSet();
			ContentType cType		= new ContentType("1.2.840.113549.1.7.1");
			UTCTime time			= new UTCTime(0);
			SigningTime sTime		= new SigningTime(time);

			java.security.MessageDigest md		= java.security.MessageDigest.getInstance(hashAlgorithm, "ZenveTia_advance");

			int length				= LENGTH;
			byte[] readBuffer		= new byte[length];
			int readLength			= 0;

			while((readLength = is.read(readBuffer)) > 0) {
				md.update(readBuffer, 0, readLength);
			}

			byte[] hashValue		= md.digest();

			MessageDigest mdAttr	= new MessageDigest(hashValue);

			signedAttr.add(cType);
			signedAttr.add(mdAttr);
			signedAttr.add(sTime);

			SignedAttributes signedAttributes	= new SignedAttributes(signedAttr);

			if(signAlgorithm.equals("")) {
				this.signAlgorithm	= cu.getSigAlgName();
			}

			SignUtil su				= new SignUtil(signAlgorithm, false);

			byte[] signature		= null;

			try {
				su.signInit(signPrivKey, passwd);
				su.signUpdate(signedAttributes.encode());
				signature	= su.signFinal();
			} catch (Exception e) {
				errorMsg			= su.getErrorMsg();
				stackTraceMsg = Debug.logException(e);
				return null;
			}

			if (isSignAttrEncrytion) {
				CipherUtil signcipher	= new CipherUtil(encAlgorithm);
				try {
					signcipher.encryptInitBySeed(seedKey);
					signature	= signcipher.encryptUpdate(signature);
					signcipher.encryptFinal();
				} catch (Exception e) {
					errorMsg			= signcipher.getErrorMsg();
					stackTraceMsg = Debug.logException(e);
					return null;
				}
			}

			signerInfo				= new SignerInfo(issuer, ai, signedAttr, signAlgorithm, signature);
		} else {
			if(signAlgorithm.equals("")) {
				this.signAlgorithm	= cu.getSigAlgName();
			}

			SignUtil su		= new SignUtil(signAlgorithm, false);

			su.signInit(signPrivKey, passwd);
			su.signUpdate(is);
			byte[] signature	= su.signFinal();

			CipherUtil signcipher	= new CipherUtil(encAlgorithm);
			try {
				signcipher.encryptInitBySeed(seedKey);
				signature	= signcipher.encryptUpdate(signature);
				signcipher.encryptFinal();
			} catch (Exception e) {
				errorMsg			= signcipher.getErrorMsg();
				stackTraceMsg = Debug.logException(e);
				return null;
			}

			signerInfo			= new SignerInfo(issuer, ai, null, signAlgorithm, signature);
		}

		signers.add(signerInfo);

		X509Certificate x509Cert	= null;

		try {
			cu					= new CertUtil(recipCert);
			x509Cert			= cu.getX509Certificate();
		} catch(Exception e) {
			errorMsg			= "암호화용 인증서 초기화에 실패했습니다.";
			errorCode			= "Error_00163";
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		CipherUtil cipher		= new CipherUtil(encAlgorithm);
		boolean isenc			= false;

		try {
			cipher.encryptInitBySeed(seedKey);
			isenc					= cipher.encryptUpdate(is2, encFileName);
			cipher.encryptFinal();
			if(!isenc) {
				throw new Exception();
			}
		} catch (Exception e) {
			errorMsg			= cipher.getErrorMsg();
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		byte[] iv				= "0123456789012345".getBytes();

		AlgorithmId algoId		= null;
		if(encAlgorithm.equals("SEED/CBC/PKCS5")) {
			algoId				= new AlgorithmId("1.2.410.200004.1.4", iv);
		} else if(encAlgorithm.equals("ARIA/CBC/PKCS5")) {
			algoId				= new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else if(encAlgorithm.equals("ARIA")) {
			algoId				= new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else {
			errorMsg			= new StringBuffer(String.valueOf(encAlgorithm)).append(" 해당 알고리즘 식별자를 지원하지 않습니다.").toString();
			return null;
		}

		EncryptedContentInfo eci= new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId);

		IssuerAndSerialNumber recipientId	= new IssuerAndSerialNumber(x509Cert);
		AlgorithmId encAlgo		= new AlgorithmId("1.2.840.113549.1.1.1");

		byte[] encSeedKey		= null;

		cipher					= new CipherUtil("RSA");

		if(!cipher.encryptInit(cu)) {
			errorMsg			= cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}

		encSeedKey				= cipher.encryptUpdate(seedKey);

		if(encSeedKey == null) {
			errorMsg			= cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}

		cipher.encryptFinal();

		RecipientInfo recp = new RecipientInfo(recipientId, encAlgo, encSeedKey);
		HashSet recpts = new HashSet();
		recpts.add(recp);

		SignedAndEnvelopedData se	= new SignedAndEnvelopedData(recpts, digestAlgos, eci, certs, null, signers);
		ContentInfo p7se		= new ContentInfo("1.2.840.113549.1.7.4", se);

		return p7se;
	}

}
