package zenvetia.crypto.util;
import com.ellazo.km.api.KMKeyFactory;
import com.ellazo.km.api.KMPrivateKey;
import com.ellazo.km.api.KMSignature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import zenvetia.crypto.asn1.UTCTime;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.ContentType;
import zenvetia.crypto.pkcs7.IssuerAndSerialNumber;
import zenvetia.crypto.pkcs7.MessageDigest;
import zenvetia.crypto.pkcs7.SignedAndEnvelopedData;
import zenvetia.crypto.pkcs7.SignedAttributes;
import zenvetia.crypto.pkcs7.SignedData;
import zenvetia.crypto.pkcs7.Signer;
import zenvetia.crypto.pkcs7.SignerInfo;
import zenvetia.crypto.pkcs7.SigningTime;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.crypto.x509.Attribute;
import zenvetia.io.Base64InputStream;
import zenvetia.io.Base64OutputStream;

public class PKCS7Util {

	protected String errorMsg = "";
	protected String errorCode = "Error";
	protected String hashAlgorithm = "SHA1";
	protected String signAlgorithm = "";
	protected String hashOid = "1.3.14.3.2.26";
	protected String stackTraceMsg;

	protected Set certSet;
	protected byte[] recvData;

	public boolean isValidCertificate(boolean fromZenveTia) {
		return isValidCertificate(fromZenveTia, null);
	}

    public String[] getSignedTime(byte[] p7Data) {
	
		byte header[] = new byte["-----BEGIN PKCS7-----".length()];
		System.arraycopy(p7Data, 0, header, 0, header.length);
		boolean check = true;
		if (!KicaUtil.equalsBinData(header, "-----BEGIN PKCS7-----".getBytes()))
			check = false;

		try {

			String[] signedTimeList;

			if (check) {
				InputStream inStream = new ByteArrayInputStream(p7Data);
				Base64InputStream bis = new Base64InputStream(inStream,
						"-----BEGIN PKCS7-----", "-----END PKCS7-----");
				byte[] encoded = new byte[bis.available()];
				bis.read(encoded);
				signedTimeList = getSignedTimeCore(encoded);
			} else {
				signedTimeList = getSignedTimeCore(p7Data);
			}
			return signedTimeList;
		} catch (Exception e) {
			errorMsg = "PKCS7 메시지에서 전자서명 시간을 가져올 수 없습니다.";
			errorCode = "Error_00247";
			stackTraceMsg = Debug.logException(e);
			return null;
		}
	}

	private String[] getSignedTimeCore(byte[] encoded) throws Exception {
		String[] signedTimeList = null;

		ContentInfo cInfo = null;

		try {
			cInfo = new ContentInfo(encoded);
		} catch (Exception e) {
			errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
			errorCode = "Error_00111";
			stackTraceMsg = Debug.logException(e);
			return null;
		}
		String contentType = cInfo.getContentType();
		if (contentType.equals("1.2.840.113549.1.7.2")) {
			SignedData sdVrf = new SignedData(cInfo.getContent().encode());
			certSet = sdVrf.getCertificates();
			recvData = sdVrf.getSignedMessage();

			Set signers = sdVrf.getSignerInfos();
			Iterator si_list = signers.iterator();
			signedTimeList = new String[signers.size()];
			int i = 0;
			while (si_list.hasNext()) {
				SignerInfo si = (SignerInfo) si_list.next();
				try {
					SignedAttributes signedAttributes = new SignedAttributes(
							si.getSignedAttributes());
					UTCTime signedTime = getSignedTime(signedAttributes);
					signedTimeList[i] = signedTime.getTime();
					i++;
				} catch (Exception e) {

					errorMsg = "PKCS7 메시지에서 전자서명 시간을 가져올 수 없습니다.";
					errorCode = "Error_00247";
					stackTraceMsg = Debug.logException(e);
					return null;
				}
			}
			return signedTimeList;

		} else if (contentType.equals("1.2.840.113549.1.7.3")) {
			{
				errorMsg = "PKCS7 메시지에서 전자서명 시간을 가져올 수 없습니다.";
				errorCode = "Error_00247";
				return null;
			}

		} else if (contentType.equals("1.2.840.113549.1.7.4")) {
			SignedAndEnvelopedData sdVrf = new SignedAndEnvelopedData(cInfo
					.getContent().encode());
			certSet = sdVrf.getCertificates();

			Set signers = sdVrf.getSignerInfos();
			Iterator si_list = signers.iterator();
			signedTimeList = new String[signers.size()];
			int i = 0;
			while (si_list.hasNext()) {
				SignerInfo si = (SignerInfo) si_list.next();
				try {
					SignedAttributes signedAttributes = new SignedAttributes(
							si.getSignedAttributes());
					UTCTime signedTime = getSignedTime(signedAttributes);
					signedTimeList[i] = signedTime.getTime();
					i++;
				} catch (Exception e) {
					errorMsg = "PKCS7 메시지에서 전자서명 시간을 가져올 수 없습니다.";
					errorCode = "Error_00247";
					stackTraceMsg = Debug.logException(e);
					return null;
				}
			}
			return signedTimeList;
		}

		return signedTimeList;
	}

	public UTCTime getSignedTime(SignedAttributes signedAttributes) {
		UTCTime signedTime = null;
		Iterator signedAttributeIterator = signedAttributes.getAttributes()
				.iterator();

		Vector values = null;
		while (signedAttributeIterator.hasNext()) {
			Attribute att = (Attribute) signedAttributeIterator.next();
			if (att.getType().equals("1.2.840.113549.1.9.5")) {
				values = att.getValues();
				signedTime = (UTCTime) values.get(0);
			}
		}
		return signedTime;
	}

	public String getErrorMsg(String langMode) {
		CommonLog commonLog = new CommonLog();

		// 한국어
		if (langMode.equals("1")) {
			return errorMsg;

		} else if (langMode.equals("2")) {
			// 영문
			errorMsg = commonLog.convertLogLang(errorCode, langMode);
			return errorMsg;
		} else {
			return "1: Korean, 2: English Error Message return. language mode check.";
		}
	}

	public String getErrorMsg() {
		return this.errorMsg;
	}

	/***************************************************************************
	 * Method name : genSignedData Description : 메시지에 대응하는 서명값으로 구성된
	 * SignedData데이터를 반환. 기존 BASE64로 인코딩이 아닌 PKCS7HEADER,TAILER와 함께
	 * BASE64로 인코딩된 형태로 반환. Parameters : alias - 키 유형 cert_index - 인증서 번호
	 * data - 서명할 메시지 Return type : String - PKCS#7 형태의 문자열 Exception :
	 * Exception - 일반적인 예외
	 ***************************************************************************/
	public String genSignedData(String alias, int cert_index, byte[] data)
			throws Exception {
		ContentInfo p7s = signedData(alias, cert_index, data, 4);
		if (p7s == null)
			throw new Exception();
		String resultData = "";
		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
			bos.write(p7s.encode());
			bos.flush();
			resultData = baos.toString();
			bos.close();
			baos.close();
		} catch (Exception e) {
		} finally {
			if (bos != null)
				bos.close();
			if (baos != null)
				baos.close();
		}
		return resultData;
	}

	/***************************************************************************
	 * Method name : genDetachedSignedData Description : 메시지에 대응하는 서명값으로 구성된
	 * SignedData데이터를 반환. 기존 BASE64로 인코딩이 아닌 PKCS7HEADER,TAILER와 함께
	 * BASE64로 인코딩된 형태로 반환. Parameters : alias - 키 유형 cert_index - 인증서 번호
	 * data - 서명할 메시지 Return type : String - PKCS#7 형태의 문자열 Exception :
	 * Exception - 일반적인 예외
	 ***************************************************************************/
	public String genDetachedSignedData(String alias, int cert_index,
			byte[] data) throws Exception {
		ContentInfo p7s = signedData(alias, cert_index, data, 4);
		if (p7s == null)
			throw new Exception();
		String resultData = "";
		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
			bos.write(p7s.encode());
			bos.flush();
			resultData = baos.toString();
			bos.close();
			baos.close();
		} catch (Exception e) {
		} finally {
			if (bos != null)
				bos.close();
			if (baos != null)
				baos.close();
		}
		return resultData;
	}

	/***************************************************************************
	 * Method name : addDetachedSign() Description : 이전 서명자가 서명한 원문을 이용해 추가로 서명하는
	 * 메서드. Parameters : data - 이전 서명자가 서명한 원문 p7sBytes - PKCS#7 SignedData
	 * 메시지 alias - 키유형 cert_index - 증명서 순서 Return type : String - 서명이 추가된
	 * SignedData의 Base64 인코딩값, 기존 서명 검증 실패시 null Exception : Exception -
	 * 일반적인 예외의 경우 발생
	 ***************************************************************************/
	public String addDetachedSign(byte[] data, byte[] p7sBytes, String alias,
			int cert_index) throws Exception {
		InputStream inStream = new ByteArrayInputStream(p7sBytes);
		Base64InputStream bis = new Base64InputStream(inStream, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
		byte[] encoded = new byte[bis.available()];
		bis.read(encoded);

		ContentInfo cInfo = new ContentInfo(encoded);
		cInfo.getContentType();

		SignedData sd = new SignedData(cInfo.getContent().encode());

		HashSet digestAlgosSet = (HashSet) sd.getDigestAlgorithm();
		HashSet certSet = (HashSet) sd.getCertificates();
		HashSet signerSet = (HashSet) sd.getSignerInfos();
		Set crls = null;

		// Check the consistency of (external signature) original message
		byte[] recvData = data;
		Iterator signerIterator = signerSet.iterator();
		while (signerIterator.hasNext()) {
			SignerInfo si = (SignerInfo) signerIterator.next();
			try {
				Signer signer = new Signer(si, certSet);
				signer.verify(recvData);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		ContentInfo contentInfo = sd.getContentInfo();

		// Start Signing Process
		CertUtil cu = new CertUtil(KMKeyFactory.getInstance().getCertificate(
				alias, cert_index));
		X509Certificate sigX509Cert = cu.getX509Certificate();
		// Add signer certificate to certSet

		HashSet certs = certSet;
		certs.add(sigX509Cert);

		setConvertHashIdentifiers(cu.getSigAlgName());
		if (signAlgorithm.equals(""))
			signAlgorithm = cu.getSigAlgName();

		String local_signAlgorithm = signAlgorithm;
		// Build the signerInfo
		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);
		HashSet signedAttr = new HashSet();
		ContentType cType = new ContentType("1.2.840.113549.1.7.1");
		UTCTime time = new UTCTime(0);
		SigningTime signingTime = new SigningTime(time);
		MDUtil mu = new MDUtil(hashAlgorithm, false);

		mu.update(recvData);
		byte[] hashValue = mu.digest();
		MessageDigest mdAttr = new MessageDigest(hashValue);
		signedAttr.add(cType);
		signedAttr.add(mdAttr);
		signedAttr.add(signingTime);
		SignedAttributes signedAttributes = new SignedAttributes(signedAttr);
		KMPrivateKey key = KMKeyFactory.getInstance().getPrivateKey(alias,
				cert_index);
		KMSignature signer = new KMSignature(local_signAlgorithm);

		signer.init(key);
		byte[] signature = signer.sign(signedAttributes.encode());

		SignerInfo signerInfo = new SignerInfo(issuer, new AlgorithmId(hashOid),
				signedAttr, signAlgorithm, signature);

		signerSet.add(signerInfo);

		SignedData signedData = new SignedData(digestAlgosSet, contentInfo,
				certs, crls, signerSet);
		ContentInfo p7ss = new ContentInfo("1.2.840.113549.1.7.2", signedData); // SignedData

		String resultData = "";
		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
			bos.write(p7ss.encode());
			bos.flush();
			resultData = baos.toString();
			bos.close();
			baos.close();
		} catch (Exception e) {
		} finally {
			if (bos != null)
				bos.close();
			if (baos != null)
				baos.close();
		}

		return resultData;
	}

	/***************************************************************************
	 * Method name : addSign() Description : 이전 서명자에 이어 추가로 서명하는 메서드.
	 * Parameters : alias - 키유형 cert_index - 증명서 순서 p7sBytes - PKCS#7 SignedData
	 * 메시지 (BASE64 또는 DER) Return type : String - 서명이 추가된 SignedData의
	 * Base64 인코딩값, 기존 서명 검증 실패시 null Exception : Exception - 일반적인 예외의
	 * 경우 발생
	 ***************************************************************************/
	public String addSign(String alias, int cert_index, byte[] p7sBytes)
			throws Exception {
		InputStream inStream = null;
		Base64InputStream bis = null;
		byte[] encoded = null;
		ContentInfo cInfo = null;

		if (!isDER(p7sBytes)) {
			try {
				inStream = new ByteArrayInputStream(p7sBytes);
				bis = new Base64InputStream(inStream, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
				encoded = new byte[bis.available()];
				bis.read(encoded);
				bis.close();
				inStream.close();
			} catch (Exception e) {
			} finally {
				if (bis != null)
					bis.close();
				if (inStream != null)
					inStream.close();
			}
			cInfo = new ContentInfo(encoded);
		} else {
			// DER
			cInfo = new ContentInfo(p7sBytes);
		}
		cInfo.getContentType();

		SignedData sd = new SignedData(cInfo.getContent().encode());

		HashSet digestAlgosSet = (HashSet) sd.getDigestAlgorithm();
		HashSet certSet = (HashSet) sd.getCertificates();
		HashSet signerSet = (HashSet) sd.getSignerInfos();
		Set crls = null;

		// Verify the existing signatures over the embedded message
		byte[] recvData = sd.getSignedMessage();
		Iterator signerIterator = signerSet.iterator();
		while (signerIterator.hasNext()) {
			SignerInfo si = (SignerInfo) signerIterator.next();
			try {
				Signer signer = new Signer(si, certSet);
				signer.verify(recvData);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		ContentInfo contentInfo = sd.getContentInfo();

		// Start Signing Process
		CertUtil cu = new CertUtil(KMKeyFactory.getInstance().getCertificate(
				alias, cert_index));
		X509Certificate sigX509Cert = cu.getX509Certificate();
		// Add signer certificate to certSet

		HashSet certs = certSet;
		certs.add(sigX509Cert);

		setConvertHashIdentifiers(cu.getSigAlgName());
		if (signAlgorithm.equals(""))
			signAlgorithm = cu.getSigAlgName();

		String local_signAlgorithm = signAlgorithm;
		// Build the signerInfo
		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);
		HashSet signedAttr = new HashSet();
		ContentType cType = new ContentType("1.2.840.113549.1.7.1");
		UTCTime time = new UTCTime(0);
		SigningTime signingTime = new SigningTime(time);
		MDUtil mu = new MDUtil(hashAlgorithm, false);

		mu.update(recvData);
		byte[] hashValue = mu.digest();
		MessageDigest mdAttr = new MessageDigest(hashValue);
		signedAttr.add(cType);
		signedAttr.add(mdAttr);
		signedAttr.add(signingTime);
		SignedAttributes signedAttributes = new SignedAttributes(signedAttr);
		KMPrivateKey key = KMKeyFactory.getInstance().getPrivateKey(alias,
				cert_index);
		KMSignature signer = new KMSignature(local_signAlgorithm);

		signer.init(key);
		byte[] signature = signer.sign(signedAttributes.encode());

		SignerInfo signerInfo = new SignerInfo(issuer, new AlgorithmId(hashOid),
				signedAttr, signAlgorithm, signature);

		signerSet.add(signerInfo);

		SignedData signedData = new SignedData(digestAlgosSet, contentInfo,
				certs, crls, signerSet);
		ContentInfo p7ss = new ContentInfo("1.2.840.113549.1.7.2", signedData); // SignedData

		String resultData = "";
		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
			bos.write(p7ss.encode());
			bos.flush();
			resultData = baos.toString();
			bos.close();
			baos.close();
		} catch (Exception e) {
		} finally {
			if (bos != null)
				bos.close();
			if (baos != null)
				baos.close();
		}

		return resultData;
	}

	/***************************************************************************
	 * Method name : genSignedAndEnvelopedData Description : 메시지에 대응하는 서명값과
	 * 암호값으로 구성된 SignedAndEnvelopedData데이터를 반환. 기존 BASE64로 인코딩이 아닌
	 * PKCS7HEADER,TAILER와 함께 BASE64로 인코딩된 형태로 반환. Parameters : alias - 키 유형
	 * cert_index - 인증서 번호 recipCert - 암호화 인증서 data - 암호화 메시지 Return type :
	 * String - PKCS#7 형태의 문자열 Exception : Exception - 일반적인 에러
	 ***************************************************************************/
	public String genSignedAndEnvelopedData(String alias, int cert_index,
			byte[] recipCert, byte[] data) throws Exception {
		ContentInfo p7se = signedAndEnvelopedData(alias, cert_index, recipCert,
				data, true);

		if (p7se == null)
			throw new Exception();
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
			if (bos != null)
				bos.close();
			if (baos != null)
				baos.close();
		}
		return resultData;
	}

	/***************************************************************************
	 * Method name : verify Description : 입력된 PKCS#7 메시지의 서명값을 검증 Parameters :
	 * p7Data - PKCS#7 메시지 (헤더가 붙은 BASE64 또는 DER) alias - 키 유형 cert_index -
	 * 인증서 번호 Return type : boolean - 서명 값 검증 결과, 서명 값이 유효한 경우 true 반환,
	 * 서명 값이 유효하지 않거나 예외 발생 시 false 반환
	 ***************************************************************************/
	public boolean verify(String p7Data, String alias, int cert_index) {
		boolean check = true;
		boolean result;
		byte header[] = new byte["-----BEGIN PKCS7-----".length()];
		System.arraycopy(p7Data.getBytes(), 0, header, 0, header.length);
		if (!KicaUtil.equalsBinData(header, "-----BEGIN PKCS7-----".getBytes()))
			check = false;

		try {
			if (check) {
				byte[] encoded = null;
				InputStream inStream = null;
				Base64InputStream bis = null;
				try {
					inStream = new ByteArrayInputStream(p7Data.getBytes());
					bis = new Base64InputStream(inStream, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
					encoded = new byte[bis.available()];
					bis.read(encoded);
					bis.close();
					inStream.close();
				} catch (Exception e) {
				} finally {
					if (bis != null)
						bis.close();
					if (inStream != null)
						inStream.close();
				}
				result = verifyPKCS7(encoded, alias, cert_index);
			} else {
				result = verifyPKCS7(p7Data.getBytes(), alias, cert_index);
			}
			return result;
		} catch (Exception e) {
			stackTraceMsg = Debug.logException(e);
			return false;
		}
	}

	/***************************************************************************
	 * Method name : verifyFromFile Description : PKCS#7 형식의 파일을 입력 받아
	 * 검증한 후 원문을 파일로 출력 Parameters : fileName - 검증하고자 하는 PKCS#7 파일
	 * outFileName - 원문을 저장할 파일 alias - 키 유형 cert_index - 인증서 번호 type -
	 * 입력되는 PKCS#7 메시지의 인코딩 방법(0: BASE64, 1: DER) Return type : boolean - 서명
	 * 값 검증 결과, 서명 값이 유효한 경우 true 반환, 서명 값이 유효하지 않은 경우 false 반환
	 * Exception : FileNotFoundException - 검증할 파일을 찾을 수 없음 IOException - 파일을
	 * 정상적으로 읽거나 쓰지 못함
	 ***************************************************************************/
	public boolean verifyFromFile(String fileName, String outFileName,
			String alias, int cert_index, int type)
			throws FileNotFoundException, IOException {

		byte[] fileBytes;

		try {
			fileBytes = FileUtil.readBytesFromFileName(fileName);

		} catch (FileNotFoundException fnfe) {
			errorMsg = "PKCS#7 서명을 검증할 파일을 찾을 수 없습니다.";
			errorCode = "Error_00106";
			stackTraceMsg = Debug.logException(fnfe);

			throw new FileNotFoundException();
		} catch (IOException ioe) {
			errorMsg = "PKCS#7 파일을 읽는 도중 에러가 발생했습니다.";
			errorCode = "Error_00107";
			stackTraceMsg = Debug.logException(ioe);

			throw new IOException();
		}

		boolean result;
		try {
			byte[] encoded = null;
			if (type == 0) {
				InputStream inStream = null;
				Base64InputStream bis = null;
				try {
					inStream = new ByteArrayInputStream(fileBytes);
					bis = new Base64InputStream(inStream, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
					encoded = new byte[bis.available()];
					bis.read(encoded);
					bis.close();
					inStream.close();
				} catch (Exception e) {
				} finally {
					if (bis != null)
						bis.close();
					if (inStream != null)
						inStream.close();
				}
			} else if (type == 1) {
				encoded = fileBytes;
			}
			result = verifyPKCS7(encoded, alias, cert_index);
		} catch (Exception e) {
			stackTraceMsg = Debug.logException(e);
			return false;
		}

		if (result) {
			byte[] recv = getRecvData();
			try {
				FileUtil.writeBytesToFile(recv, outFileName);
			} catch (IOException ioe) {
				errorMsg = "원문을 저장할 파일 경로가 잘못되었습니다.";
				errorCode = "Error_00108";
				stackTraceMsg = Debug.logException(ioe);
				throw new IOException();
			}
		}

		return result;
	}

}
