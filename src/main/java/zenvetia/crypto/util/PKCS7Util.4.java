package zenvetia.crypto.util;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import zenvetia.core.provider.random.PrimeRandom;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.EncryptedContentInfo;
import zenvetia.crypto.pkcs7.EnvelopedData;
import zenvetia.crypto.pkcs7.IssuerAndSerialNumber;
import zenvetia.crypto.pkcs7.RecipientInfo;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.io.Base64OutputStream;

/**
 * PKCS#7 메시지를 사용하기 위한 각종 처리 클래스
 */
public class PKCS7Util {

	protected String errorMsg = "";
	
	protected String errorCode = "Error";
	
	protected String encAlgorithm = "SEED/CBC/PKCS5";
	
	protected String stackTraceMsg;
	
	/* 전자 봉투화 처리기 */
	
	public boolean genEnvelopedData (byte[] recipCert, String sourceFileName, String destFileName, int type) throws Exception {
		byte[] fileBytes;
		try {
			fileBytes = FileUtil.readBytesFromFileName(sourceFileName);
		} catch (FileNotFoundException fnfe) {
			errorMsg = "암호화할 파일을 찾을 수 없습니다.";
			errorCode = "Error_00162";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		}
		
		ContentInfo p7e = envelopedData(recipCert, fileBytes);
		if (p7e == null) {
			throw new Exception();
		}
		
		byte[] p7eBytes = null;
		if (type == 0) {
			ByteArrayOutputStream baos = null;
			Base64OutputStream bos = null;
			try {
				baos = new ByteArrayOutputStream();
				bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
				bos.write(p7e.encode());
				bos.flush();
				p7eBytes = baos.toString().getBytes();
				bos.close();
				baos.close();
			} catch (Exception e) {
			} finally {
				if (bos != null) {
					bos.close();
				}
				if (baos != null) {
					baos.close();
				}
			}
		} else if (type == 1) {
			p7eBytes = p7e.encode();
		}
		
		try {
			FileUtil.writeBytesToFile(p7eBytes, destFileName);
			return true;
		} catch (IOException ioe) {
			errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode = "Error_00160";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}
	}

	// Detached
	public boolean genDetachedEnvelopedData(byte[] recipCert, String sourceFileName, String encFileName, String destFileName, int type) throws Exception {
    	FileInputStream fileis = null;
    	try {         	
            fileis = new FileInputStream(sourceFileName);
    	} catch ( FileNotFoundException fnfe ) {
    		errorMsg = "암호화할 파일을 찾을 수 없습니다.";
    		errorCode = "Error_00162";
    		stackTraceMsg = Debug.logException(fnfe);
    		throw new FileNotFoundException();
    	}
	
        ContentInfo p7e = envelopedData(recipCert, fileis, encFileName);
        if (p7e == null) {
			throw new Exception();
        }
		
		byte[] p7eBytes = null;
		if (type == 0) {
			ByteArrayOutputStream baos = null;
			Base64OutputStream bos = null;
			try {
				baos = new ByteArrayOutputStream();
				bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
				bos.write(p7e.encode());
				bos.flush();
				p7eBytes = baos.toString().getBytes();
				bos.close();
				baos.close();
			} catch (Exception e) {
			} finally {
				if (bos != null) {
					bos.close();
				}
				if (baos != null) {
					baos.close();
				}
			}
		} else if (type == 1) {
			p7eBytes = p7e.encode();
		}

		try {
			FileUtil.writeBytesToFile(p7eBytes, destFileName);
			return true;
		} catch (IOException ioe) {
			errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode = "Error_00160";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}
    }
	
	public boolean genEnvelopedData (CertUtil[] cu, String sourceFileName, String destFileName, int type) throws Exception {
		byte[] fileBytes;
		try {
			fileBytes = FileUtil.readBytesFromFileName(sourceFileName);
		} catch (FileNotFoundException fnfe) {
			errorMsg = "암호화할 파일을 찾을 수 없습니다.";
			errorCode = "Error_00162";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		}
		
		ContentInfo p7e = envelopedData(cu, fileBytes);
		if (p7e == null) {
			throw new Exception();
		}
		
		byte[] p7eBytes = null;
		if (type == 0) {
			ByteArrayOutputStream baos = null;
			Base64OutputStream bos = null;
			try {
				baos = new ByteArrayOutputStream();
				bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
				bos.write(p7e.encode());
				bos.flush();
				p7eBytes = baos.toString().getBytes();
				bos.close();
				baos.close();
			} catch (Exception e) {
			} finally {
				if (bos != null) {
					bos.close();
				}
				if (baos != null) {
					baos.close();
				}
			}
		} else if (type == 1) {
			p7eBytes = p7e.encode();
		}
		
		try {
			FileUtil.writeBytesToFile(p7eBytes, destFileName);
			return true;
		} catch (IOException ioe) {
			errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode = "Error_00160";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}
	}
	
	protected ContentInfo envelopedData(byte[] recipCert, byte[] data) throws Exception {
		
		CertUtil cu = null;
		byte[] seedKey = null;
		
		try {
			cu = new CertUtil(recipCert);
		} catch (Exception e) {
			errorMsg = "암호화용 인증서 초기화에 실패했습니다.";
			errorCode = "Error_00163";
			stackTraceMsg = Debug.logException(e);
			return null;
		}
		
		try {
			seedKey = RandomUtil.genRand(16);
		} catch (Exception e) {
			seedKey = PrimeRandom.genSeed(16);
		}

		CipherUtil cipher = new CipherUtil(encAlgorithm);
		
		cipher.encryptInitBySeed(seedKey);
			
		byte[] encData = cipher.encryptUpdate(data);
		cipher = null;
		
		byte[] iv = "0123456789012345".getBytes();
		AlgorithmId algoId = null;
		if (encAlgorithm.equals("SEED/CBC/PKCS5")) {
			algoId = new AlgorithmId("1.2.410.200004.1.4", iv);
		} else if (encAlgorithm.equals("ARIA/CBC/PKCS5")) {
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else if (encAlgorithm.equals("ARIA")) {
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else {
            errorMsg = encAlgorithm + " 해당 알고리즘 식별자를 지원하지 않습니다.";
            return null;
		}
		
		EncryptedContentInfo eci = new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId, encData);

		IssuerAndSerialNumber recipientId = new IssuerAndSerialNumber(cu.getX509Certificate());
		AlgorithmId encAlgo = new AlgorithmId("1.2.840.113549.1.1.1");
		
		cipher = new CipherUtil("RSA");
		
		if (! cipher.encryptInit(cu)) {
			errorMsg = cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}
		
		byte[] encSeedKey = cipher.encryptUpdate(seedKey);

		if (encSeedKey == null) {
			errorMsg = cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}
		cipher.encryptFinal();
		
		RecipientInfo recp = new RecipientInfo(recipientId, encAlgo, encSeedKey);
		HashSet recpts = new HashSet();
		recpts.add(recp);
		
		EnvelopedData envelopedData = new EnvelopedData(0, null, recpts, eci);

		ContentInfo p7e = new ContentInfo("1.2.840.113549.1.7.3", envelopedData);
		
		return p7e;
	}
	
	protected ContentInfo envelopedData(byte[] recipCert, InputStream is, String encFileName) throws Exception {
		
		CertUtil cu = null;
		byte[] seedKey = null;
		
		try {
			cu = new CertUtil(recipCert);
		} catch (Exception e) {
			errorMsg = "암호화용 인증서 초기화에 실패했습니다.";
			errorCode = "Error_00163";
			stackTraceMsg = Debug.logException(e);
			return null;
		}
		
		try {
			seedKey = RandomUtil.genRand(16);
		} catch (Exception e) {
			seedKey = PrimeRandom.genSeed(16);
		}
		
		CipherUtil cipher = new CipherUtil(encAlgorithm);
			
		cipher.encryptInitBySeed(seedKey);
		boolean isenc = cipher.encryptUpdate(is, encFileName);
		
		if ( isenc == false ) {
			errorMsg = cipher.getErrorMsg();
			return null;
		}
		cipher = null;
		
		byte[] iv = "0123456789012345".getBytes();
		AlgorithmId algoId = null;
		if (encAlgorithm.equals("SEED/CBC/PKCS5")) {
			algoId = new AlgorithmId("1.2.410.200004.1.4", iv);
		} else if (encAlgorithm.equals("ARIA/CBC/PKCS5")) {
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else if (encAlgorithm.equals("ARIA")) {
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else {
            errorMsg = encAlgorithm + " 해당 알고리즘 식별자를 지원하지 않습니다.";
            return null;
		}

		EncryptedContentInfo eci = new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId);

		IssuerAndSerialNumber recipientId = new IssuerAndSerialNumber(cu.getX509Certificate());
		AlgorithmId encAlgo = new AlgorithmId("1.2.840.113549.1.1.1");

		cipher = new CipherUtil("RSA");
		
		if (! cipher.encryptInit(cu)) {
			errorMsg = cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}

		byte[] encSeedKey = cipher.encryptUpdate(seedKey);
		if (encSeedKey == null) {
			errorMsg = cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}
		cipher.encryptFinal();

		RecipientInfo recp = new RecipientInfo(recipientId, encAlgo, encSeedKey);
		HashSet recpts = new HashSet();
		recpts.add(recp);
		
		EnvelopedData envelopedData = new EnvelopedData(0, null, recpts, eci);

		ContentInfo p7e = new ContentInfo("1.2.840.113549.1.7.3", envelopedData);
		
		return p7e;
	}
	
	protected ContentInfo envelopedData(CertUtil[] cu, byte[] data) throws Exception {

		byte[] seedKey = null;

		try {
			seedKey = RandomUtil.genRand(16);
		} catch (Exception e) {
			seedKey = PrimeRandom.genSeed(16);
		}

		CipherUtil cipher = new CipherUtil(encAlgorithm);
	
		cipher.encryptInitBySeed(seedKey);
		
		byte[] encData = cipher.encryptUpdate(data);
		cipher.encryptFinal();
		
		byte[] iv = "0123456789012345".getBytes();
		AlgorithmId algoId = null;
		if (encAlgorithm.equals("SEED/CBC/PKCS5")) {
			algoId = new AlgorithmId("1.2.410.200004.1.4", iv);
		} else if (encAlgorithm.equals("ARIA/CBC/PKCS5")) {
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else if (encAlgorithm.equals("ARIA")) {
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else {
			errorMsg = encAlgorithm + " 해당 알고리즘 식별자를 지원하지 않습니다.";
			return null;
		}

		EncryptedContentInfo eci = new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId, encData);
		HashSet recpts = new HashSet();
		
		cipher = new CipherUtil("RSA");
		
		for (int i = 0; i < cu.length; i++) {
			IssuerAndSerialNumber recipientId = 
				new IssuerAndSerialNumber(cu[i].getX509Certificate());
			AlgorithmId encAlgo = new AlgorithmId("1.2.840.113549.1.1.1");
			
			cipher.encryptInit(cu[i]);
			
			byte[] encSeedKey = cipher.encryptUpdate(seedKey);
			if (encSeedKey == null) {
				errorMsg = cipher.getErrorMsg();
				stackTraceMsg = cipher.getStackTraceMsg();
				return null;
			}
			cipher.encryptFinal();
			
			RecipientInfo recp = new RecipientInfo(recipientId, encAlgo, encSeedKey);
			recpts.add(recp);
		}
			
		EnvelopedData envelopedData = new EnvelopedData(0, null, recpts, eci);
		ContentInfo p7e = new ContentInfo("1.2.840.113549.1.7.3", envelopedData);
		
		return p7e;
	}
	
	/* 전자 서명후 전자 봉투화 결합 처리기 */
	
	public String genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, byte[] data) throws Exception {
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, data, true);
	}

	public String genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, byte[] data, boolean isSignAttr) throws Exception {
		ContentInfo p7se = signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, data, isSignAttr);
		if (p7se == null) {
			throw new Exception();
		}
		
		String resultData = "";
		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		
		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
			bos.write(p7se.encode());
			bos.flush();
			resultData = baos.toString();
			bos.close();
			baos.close();
		} catch (Exception e) {
			throw new Exception();
		} finally {
			if (bos != null) {
				bos.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
		
		return resultData;
	}

	public String genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, CertUtil[] recipCertUtil, byte[] data) throws Exception {
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, data, true);
	}

	public String genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, CertUtil[] recipCertUtil, byte[] data, boolean isSignAttr) throws Exception {
		ContentInfo p7se = signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, data, isSignAttr);
		if (p7se == null) {
			throw new Exception();
		}
		
		String resultData = "";
		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		
		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
			bos.write(p7se.encode());
			bos.flush();
			resultData = baos.toString();
			bos.close();
			baos.close();
		} catch (Exception e) {
			throw new Exception();
		} finally {
			if (bos != null) {
				bos.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
		
		return resultData;
	}
	
	public byte[] genSignedAndEnvelopedDataDer(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, byte[] data) throws Exception {
		return genSignedAndEnvelopedDataDer(signPrivKey, passwd, signCert, recipCert, data, true);
	}

	public byte[] genSignedAndEnvelopedDataDer(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, byte[] data, boolean isSignAttr) throws Exception {
		ContentInfo p7se = signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, data, isSignAttr);
		if (p7se == null) {
			throw new Exception();
		}
		
		return p7se.encode();	
	}

	public byte[] genSignedAndEnvelopedDataDer(byte[] signPrivKey, String passwd, byte[] signCert, CertUtil[] recipCertUtil, byte[] data) throws Exception {
		return genSignedAndEnvelopedDataDer(signPrivKey, passwd, signCert, recipCertUtil, data, true);
	}

	public byte[] genSignedAndEnvelopedDataDer(byte[] signPrivKey, String passwd, byte[] signCert, CertUtil[] recipCertUtil, byte[] data, boolean isSignAttr) throws Exception {
		ContentInfo p7se = signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, data, isSignAttr);
		if (p7se == null) {
			throw new Exception();
		}
		
		return p7se.encode();	
	}
		
	public boolean genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, String sourceFileName, String destFileName, int type) throws Exception {
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, sourceFileName, destFileName, type, true);
	}

	public boolean genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, String sourceFileName, String destFileName, int type, boolean isSignAttr) throws Exception {
		
		byte[] fileBytes;
		try {
			fileBytes = FileUtil.readBytesFromFileName(sourceFileName);
		} catch (FileNotFoundException fnfe) {
			errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
			errorCode = "Error_00159";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		}
		
		ContentInfo p7se = signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, fileBytes, isSignAttr);
		if (p7se == null) {
			throw new Exception();
		}
		
		byte[] p7seBytes = null;
		if (type == 0) {
			ByteArrayOutputStream baos = null;
			Base64OutputStream bos = null;
			try {
				baos = new ByteArrayOutputStream();
				bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
				bos.write(p7se.encode());
				bos.flush();
				p7seBytes = baos.toString().getBytes();
				bos.close();
				baos.close();
			} catch (Exception e) {
				new Exception();
			} finally {
				if (bos != null) {
					bos.close();
				}
				if (baos != null) {
					baos.close();
				}
			}
		} else if (type == 1) {
			p7seBytes = p7se.encode();
		}
		
		try {
			FileUtil.writeBytesToFile(p7seBytes, destFileName);
			return true;
		} catch (IOException ioe) {
			errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode = "Error_00160";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}
	}
	
	
}
