package zenvetia.crypto.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import zenvetia.core.provider.ZenveTia;
import zenvetia.crypto.asn1.UTCTime;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.ContentType;
import zenvetia.crypto.pkcs7.IssuerAndSerialNumber;
import zenvetia.crypto.pkcs7.MessageDigest;
import zenvetia.crypto.pkcs7.SignedAttributes;
import zenvetia.crypto.pkcs7.SignedData;
import zenvetia.crypto.pkcs7.Signer;
import zenvetia.crypto.pkcs7.SignerInfo;
import zenvetia.crypto.pkcs7.SigningTime;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.io.Base64InputStream;
import zenvetia.io.Base64OutputStream;

/**
 * Builds, countersigns and verifies PKCS#7 signed data, either PEM-armoured with the header and
 * footer below or raw DER. On failure, errorMsg, errorCode and stackTraceMsg hold the details for
 * the caller.
 */
public class PKCS7Util {

	
	protected static final String P7_HEADER = "-----BEGIN PKCS7-----";
	protected static final String p7_FOOTER = "-----END PKCS7-----";

	protected byte[] recvData;

	protected Set certSet;

	/**
	 * PEM and DER are the values accepted by the PEM_OR_DER parameters.
	 */
	public static final int PEM = 0;

	public static final int DER = 1;

	public static final int DOCSIS_TYPE = 3;

	public static final int NORMAL_TYPE = 4;

	protected String errorMsg = "";

	protected String errorCode = "Error";

	protected String hashAlgorithm = "SHA1";

	protected String signAlgorithm = "";

	protected String encAlgorithm = "SEED/CBC/PKCS5";
	
	private boolean isSignAttrEncrytion = false;
	
	/**
	 * Must always name the same digest as hashAlgorithm, because it is written into each
	 * SignerInfo while hashAlgorithm computes the messageDigest attribute.
	 */
	protected String hashOid = "1.3.14.3.2.26";

	protected String stackTraceMsg;
	
	protected Debug debug;

	public static final int SIGN = 0x00;

	public static final int KM   = 0x01;

	// Registers the KCDSA signature, key factory and parameter classes with the ZenveTia provider
	static {
		// The provider has to be installed before the scan below, or the loop cannot find it.
		ZenveTia.addProvider();
		Provider[] providerlist = Security.getProviders();
		Provider zenvetiaProvider = null;
		for (int i = 0; i < providerlist.length; i++) {
			// The provider is matched case-insensitively on a substring of its toString text, not
			// on an exact name.
			if (providerlist[i].toString().toUpperCase().indexOf("ZENVETIA_ADVANCE") > -1) {
				zenvetiaProvider = providerlist[i];
				break;
			}
		}
		// Each alias maps to the canonical name, so any of these spellings resolves to the same
		// KCDSA class.
		zenvetiaProvider.put("Signature.SHA1withKCDSA", "zenvetia.provider.kcdsa.KCDSAwithSHA1");
		zenvetiaProvider.put("Alg.Alias.Signature.SHA1WITHKCDSA", "SHA1withKCDSA");
		zenvetiaProvider.put("Alg.Alias.Signature.SHA1/KCDSA", "SHA1withKCDSA");
		zenvetiaProvider.put("Alg.Alias.Signature.KCDSAwithSHA1", "SHA1withKCDSA");
		zenvetiaProvider.put("Alg.Alias.Signature.KCDSAWITHSHA1", "SHA1withKCDSA");
		zenvetiaProvider.put("Alg.Alias.Signature.KCDSA/SHA1", "SHA1withKCDSA");
		zenvetiaProvider.put("Signature.SHA256withKCDSA", "zenvetia.provider.kcdsa.KCDSAwithSHA256");
		zenvetiaProvider.put("Alg.Alias.Signature.SHA256WITHKCDSA", "SHA256withKCDSA");
		zenvetiaProvider.put("Alg.Alias.Signature.SHA256/KCDSA", "SHA256withKCDSA");
		zenvetiaProvider.put("Alg.Alias.Signature.KCDSAwithSHA256", "SHA256withKCDSA");
		zenvetiaProvider.put("Alg.Alias.Signature.KCDSAWITHSHA256", "SHA256withKCDSA");
		zenvetiaProvider.put("Alg.Alias.Signature.KCDSA/SHA256", "SHA256withKCDSA");
		zenvetiaProvider.put("KeyFactory.KCDSA1", "zenvetia.provider.kcdsa.KCDSAKeyFactory");
		zenvetiaProvider.put("AlgorithmParameters.DSAwithHAS160AndSEED-CBC", "zenvetia.provider.kcdsa.KCDSAParameters");
		zenvetiaProvider.put("AlgorithmParameters.KCDSA1", "zenvetia.provider.kcdsa.KCDSAAlgorithmParameters");
		zenvetiaProvider.put("AlgorithmParameters.KCDSAPublicKey", "zenvetia.provider.kcdsa.KCDSASignParameters");
	}

	public String getStackTraceMsg() {
		return stackTraceMsg;
	}
	
	/**
	 * Leaves SHA1 as the hash and signAlgorithm empty. addDetachedSign then takes the algorithm
	 * from the signer certificate.
	 */
	public PKCS7Util() {
		debug = new Debug();
	}

	/**
	 * The hash algorithm and OID are derived from the signature algorithm name right away.
	 */
	public PKCS7Util(String algorithm) {
		signAlgorithm = algorithm;
		setConvertHashIdentifiers(algorithm);
		debug = new Debug();
	}

	public void setEncryptionAlgorithm(String setEncAlgorithm) {
		this.encAlgorithm = setEncAlgorithm;
	}
	
	/**
	 * 서명시 서명속성 값에 대해서 암호화 유무 설정
	 * @param isEnc : true -> 암호화 적용
	 */
	public void setisSignAttrEncrytion(boolean isEnc) {
		this.isSignAttrEncrytion = isEnc;
	}
		
	/**
	 * 서명 알고리즘 이름으로 사용할 Hash 알고리즘과 Hash OID 를 결정한다.
	 * (SHA-256, SHA-384, SHA-512, SHA-224, 그 외에는 SHA1)
	 * @param signalgorithm
	 */
	private void setConvertHashIdentifiers(String signalgorithm) {

		// Matching is by substring, tested in this order, and the first hit wins. For example,
		// "SHA256withKCDSA" contains "SHA2", so it gets SHA-256 and OID 2.16.840.1.101.3.4.2.1.
		// Anything unmatched falls back to SHA1.
		if((signalgorithm.indexOf("SHA2") > -1) || (signalgorithm.indexOf("SHA-256") > -1)) {
			this.hashAlgorithm = "SHA-256";
			this.hashOid = "2.16.840.1.101.3.4.2.1";
		} else if((signalgorithm.indexOf("SHA3") > -1) || (signalgorithm.indexOf("SHA-384") > -1)) {
			this.hashAlgorithm = "SHA-384";
			this.hashOid = "2.16.840.1.101.3.4.2.2";
		} else if((signalgorithm.indexOf("SHA5") > -1) || (signalgorithm.indexOf("SHA-512") > -1)) {
			this.hashAlgorithm = "SHA-512";
			this.hashOid = "2.16.840.1.101.3.4.2.3";
		} else if((signalgorithm.indexOf("SHA224") > -1) || (signalgorithm.indexOf("SHA-224") > -1)) {
			this.hashAlgorithm = "SHA-224";
			this.hashOid = "2.16.840.1.101.3.4.2.4";
		} else {
			this.hashAlgorithm = "SHA1";
			this.hashOid = "1.3.14.3.2.26";
		}
	}
	
	/**
	 * PKCS7 전자서명을 생성한다. 
	 * @param signPrivKey(EncryptedPrivateKeyInfo 형식)
	 * @param passwd 
	 * @param signCert
	 * @param data
	 * @return
	 */
	public String genSignedData(byte[] signPrivKey, String passwd, byte[] signCert, byte[] data) throws Exception {
			
		ContentInfo p7s = signedData(signPrivKey, passwd, signCert, data, NORMAL_TYPE);

		if (p7s == null)
			throw new Exception();
		
		// If encoding throws, the exception is dropped and this empty string is returned.
		String resultData = "";

		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		
		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, P7_HEADER, p7_FOOTER);
	
			bos.write(p7s.encode());
			// Flushed before reading baos so that buffered Base64 output is included in the
			// result.
			bos.flush();
			
			resultData = baos.toString();
	
			bos.close();
			baos.close();
		} catch (Exception e) {

		} finally {

			if(bos != null)
				bos.close();
			if(baos != null)
				baos.close();
		}

		return resultData;
	}
	
	
	/**
	 * PKCS7 분리 전자서명을 생성한다.(Base64Encoded RAW data가 반환됨 )
	 * @param signPrivKey
	 * @param passwd
	 * @param signCert
	 * @param data
	 * @return
	 * @throws Exception 
	 */
	public String genDetachedSignedData(byte[] signPrivKey,String passwd, byte[] signCert, byte[] data)
		throws Exception {

		// Empty data is rejected up front with Error_00174, before any key is touched.
		if (data == null || data.length == 0) {
			errorMsg = "PKCS7 전자서명 할 원문 데이터를 입력하세요.";
			errorCode = "Error_00174";
			throw new Exception();
		}
			
		ContentInfo p7s = signedData(signPrivKey, passwd, signCert, data, DOCSIS_TYPE);
		if (p7s == null)
			throw new Exception();
		
		String resultData = "";
		
		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;

		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, P7_HEADER, p7_FOOTER);
	
			bos.write(p7s.encode());
			bos.flush();
			
			resultData = baos.toString();
	
			bos.close();
			baos.close();
		} catch (Exception e) {

		} finally {

			if(bos != null)
				bos.close();
			if(baos != null)
				baos.close();
		}

		return resultData;
	}

	
	public byte[] genDetachedSignedDataDer(byte[] signPrivKey,String passwd, byte[] signCert, byte[] data)
	throws Exception {

		if (data == null || data.length == 0) {
			errorMsg = "PKCS7 전자서명 할 원문 데이터를 입력하세요.";
			errorCode = "Error_00174";
			throw new Exception();
		}

		ContentInfo p7s = signedData(
		signPrivKey, passwd, signCert, data, DOCSIS_TYPE);
		if (p7s == null)
			throw new Exception();

		return p7s.encode();
	}
	
	/**
	 * PKCS7 분리 전자서명을 생성한다.(Base64Encoded Raw data를 Contents File)<br>
	 * @param signPrivKey
	 * @param passwd
	 * @param signCert
	 * @param sourceFileName
	 * @param destFileName
	 * @param PEM_OR_DER 인코딩 타입 0x00 PEM Base64 인코딩(-----BEGIN....-----End) 0x01 DER 인코딩
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public boolean genDetachedSignedData(byte[] signPrivKey, String passwd,byte[] signCert, 
												String sourceFileName, String destFileName, int PEM_OR_DER) 
												throws FileNotFoundException, IOException, Exception {

		FileInputStream fileis = null;
		try {
			fileis = new FileInputStream(sourceFileName);
		} catch(FileNotFoundException fnfe) {
			errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
			errorCode = "Error_00159";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		}

		if (fileis == null) {
			errorMsg = "PKCS7 전자서명 할 원문 파일에 데이터가 null입니다. 데이터가 존재하는 파일을 입력하세요.";
			errorCode = "Error_00174";			
			throw new Exception();			
		}
		
		ContentInfo p7s = signedData(signPrivKey, passwd, signCert, fileis);

		if (p7s == null) 
			throw new Exception();
			
		byte[] p7sBytes = null;
		
		// Any value other than PEM or DER leaves p7sBytes null.
		if (PEM_OR_DER == PEM) {

			ByteArrayOutputStream baos = null;
			Base64OutputStream bos = null;

			try {
				baos = new ByteArrayOutputStream();
				bos = new Base64OutputStream(baos, P7_HEADER, p7_FOOTER);
		
				bos.write(p7s.encode());
				bos.flush();
				
				p7sBytes = baos.toString().getBytes();

				bos.close();
				baos.close();
			} catch (Exception e) {

			} finally {

				if(bos != null)
					bos.close();
				if(baos != null)
					baos.close();
			}
	
		}
		
		else if (PEM_OR_DER == DER) 
			p7sBytes = p7s.encode();
		
		try {
			FileUtil.writeBytesToFile(p7sBytes, destFileName);
		} catch (IOException ioe) {
			errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode = "Error_00160";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}
		return true;
	}


	
	public String addDetachedSign(String data, byte[] p7sBytes, byte[] signPrivKey,
		String passwd, byte[] signCert) throws Exception {

		// getBytes uses the platform default charset, so the signed bytes depend on it.
		return addDetachedSign(
			data.getBytes(), p7sBytes, 
			signPrivKey, passwd, signCert);
	}

	public String addDetachedSign(byte[] data, byte[] p7sBytes,
		byte[] signPrivKey, String passwd, byte[] signCert)
		throws Exception {

		// p7sBytes must be PEM text with the header and footer. This overload has no DER path.
		InputStream inStream = new ByteArrayInputStream(p7sBytes);
		Base64InputStream bis = new Base64InputStream(
			inStream, P7_HEADER, p7_FOOTER);
	
		byte[] encoded = new byte[bis.available()];
		
		bis.read(encoded);
		
		ContentInfo cInfo = new ContentInfo(encoded);
		
		cInfo.getContentType();

		SignedData sd = new SignedData(cInfo.getContent().encode());
		
		HashSet digestAlgosSet = (HashSet)sd.getDigestAlgorithm();
		HashSet certSet = (HashSet)sd.getCertificates();
		HashSet signerSet = (HashSet)sd.getSignerInfos();
		Set crls = null;
				
		byte[] recvData =  data;
		
		Iterator signerIterator = signerSet.iterator();
		
		// Every existing signer is checked against the data before a new signature is added. The
		// first failure returns null and nothing is added.
		while(signerIterator.hasNext()) {
		
			SignerInfo si = (SignerInfo) signerIterator.next();
		
			try {
				Signer signer = new Signer(si, certSet);
				
				signer.verify(recvData);
			
			} catch(Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		ContentInfo contentInfo = sd.getContentInfo();
		CertUtil cu = new CertUtil(signCert);
		X509Certificate sigX509Cert = cu.getX509Certificate();
		 
		// This is the same set parsed from the message, not a copy. Adding a certificate that is
		// already present leaves it unchanged, because X509Certificate equality compares the
		// encoded form.
		HashSet certs = certSet;
		certs.add(sigX509Cert);

		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);

		HashSet signedAttr = new HashSet();

		// id-data content type, placed in the signed attributes of the new signer.
		ContentType cType = new ContentType("1.2.840.113549.1.7.1");
		UTCTime time = new UTCTime(0);
		SigningTime signingTime = new SigningTime(time);

		// The hash comes from the signer certificate's signature algorithm and overrides whatever
		// the constructor chose, so hashAlgorithm and hashOid stay a matched pair.
		setConvertHashIdentifiers(cu.getSigAlgName());
		
		// The digest covers the whole detached data, which is supplied by the caller and is not
		// taken from the message.
		MDUtil mu = new MDUtil(hashAlgorithm, false);
		mu.update(recvData);

		byte[] hashValue = mu.digest();
		MessageDigest mdAttr = new MessageDigest(hashValue);

		signedAttr.add(cType);
		signedAttr.add(mdAttr);
		signedAttr.add(signingTime);
		
		SignedAttributes signedAttributes = new SignedAttributes(signedAttr);
		
		//알고리즘값을 받은 인증서에서 가져오도록...
		if(signAlgorithm.equals(""))
			signAlgorithm = cu.getSigAlgName();
		
		SignUtil su = new SignUtil(signAlgorithm, false);
		
		su.signInit(signPrivKey,passwd);
		
		// Only the encoded signed attributes are signed, not the data itself. The data is bound
		// through the messageDigest attribute computed above.
		su.signUpdate(signedAttributes.encode());

		byte[] signature = su.signFinal();

		SignerInfo signerInfo = new SignerInfo(
			issuer, new AlgorithmId(hashOid),
			signedAttr, signAlgorithm, signature);

		// The new signer joins the existing ones. Passing null for CRLs means the rebuilt message
		// carries none.
		signerSet.add(signerInfo);

		SignedData signedData = new SignedData(
			digestAlgosSet, contentInfo, 
			certs, crls, signerSet);

		// id-signedData wraps the rebuilt structure.
		ContentInfo p7ss = new ContentInfo(
			"1.2.840.113549.1.7.2", signedData);

		String resultData = "";

		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		
		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, P7_HEADER, p7_FOOTER);
	
			bos.write(p7ss.encode());
			bos.flush();
			
			resultData = baos.toString();
	
			bos.close();
			baos.close();
		} catch (Exception e) {

		} finally {

			if(bos != null)
				bos.close();
			if(baos != null)
				baos.close();
		}

		return resultData;	
		
	}

	public boolean addDetachedSign(byte[] signPrivKey, String passwd,
		byte[] signCert, String datafileName, 
		String sourceFileName, String destFileName, int PEM_OR_DER)
		throws FileNotFoundException, IOException, Exception {

		FileInputStream fileis2 = null;
		
		byte[] fileBytes = null;

		try {
			fileBytes = FileUtil.readBytesFromFileName(sourceFileName);
		} catch(FileNotFoundException fnfe) {
			errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
			errorCode = "Error_00159";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		}

		try {
			fileis2 = new FileInputStream(datafileName);

			if (fileis2 == null)
				new FileNotFoundException();

		} catch(FileNotFoundException fnfe) {
			errorMsg = "전자 서명할 원문 파일을 찾을 수 없습니다.";
			
			errorCode = "Error_00166";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		}
		
		ContentInfo cInfo = null;
		
		// The existing message file may be PEM or DER, and only PEM is Base64-decoded.
		if (!isDER(fileBytes)) {
			InputStream inStream = new ByteArrayInputStream(fileBytes);
			Base64InputStream bis = new Base64InputStream(
					inStream, P7_HEADER, p7_FOOTER);

			byte[] encoded = new byte[bis.available()];
			bis.read(encoded);
			
			cInfo = new ContentInfo(encoded);
		} else {
			cInfo = new ContentInfo(fileBytes);
		}
		
		cInfo.getContentType();
		SignedData sd = new SignedData(cInfo.getContent().encode());

		HashSet digestAlgosSet = (HashSet)sd.getDigestAlgorithm();
		HashSet certSet = (HashSet)sd.getCertificates();
		HashSet signerSet = (HashSet)sd.getSignerInfos();
		Set crls = null;

		Iterator signerIterator = signerSet.iterator();

		while(signerIterator.hasNext()) {
			SignerInfo si = (SignerInfo) signerIterator.next();
	
			try {
				Signer signer = new Signer(si, certSet);

				// The data file is reopened for every existing signer, because each verification
				// reads it from the start.
				signer.verify(new FileInputStream(datafileName));

			} catch(Exception e) {
				errorMsg = "PKCS#7 메시지의 서명 검증에 실패했습니다.";
				errorCode = "Error_00165";
				stackTraceMsg = Debug.logException(e);
				return false;
			}
		}
		
		ContentInfo contentInfo = sd.getContentInfo();
		CertUtil cu = new CertUtil(signCert);
		X509Certificate sigX509Cert = cu.getX509Certificate();

		HashSet certs = certSet;
		certs.add(sigX509Cert);

		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);

		HashSet signedAttr = new HashSet();

		ContentType cType = new ContentType("1.2.840.113549.1.7.1");
		UTCTime time = new UTCTime(0);
		SigningTime signingTime = new SigningTime(time);

		setConvertHashIdentifiers(cu.getSigAlgName());
		
		MDUtil mu = new MDUtil(hashAlgorithm, false);

		int length = 1024 ;

		int readLength = 0 ;

		byte readBuffer[] = new byte[length] ;

		// Hashes in 1024-byte chunks. For example, a 2500-byte file is read as 1024, 1024, then
		// 452 bytes, and read returns -1 at the end.
		while((readLength = fileis2.read(readBuffer)) > 0) {
			
			mu.update(readBuffer, 0, readLength);
			
			}

			byte[] hashValue = mu.digest();
			MessageDigest mdAttr = new MessageDigest(hashValue);
			signedAttr.add(cType);
			signedAttr.add(mdAttr);
			signedAttr.add(signingTime);
			SignedAttributes signedAttributes = new SignedAttributes(signedAttr);
			
			if(signAlgorithm.equals(""))
				signAlgorithm = cu.getSigAlgName();
			
			SignUtil su = new SignUtil(signAlgorithm, false);
			su.signInit(signPrivKey,passwd);

			su.signUpdate(signedAttributes.encode());

			byte[] signature = su.signFinal();

			SignerInfo signerInfo = new SignerInfo(
				issuer, new AlgorithmId(hashOid), 
				signedAttr, signAlgorithm, signature);

			signerSet.add(signerInfo);

			SignedData signedData = new SignedData(
				digestAlgosSet, contentInfo, 
				certs, crls, signerSet);

			ContentInfo p7ss = new ContentInfo(
				"1.2.840.113549.1.7.2", signedData);

			byte[] p7ssBytes = null;
		
			// Unlike genDetachedSignedData, any value other than PEM is written as DER.
			if (PEM_OR_DER == PEM) {
				ByteArrayOutputStream baos = null;
				Base64OutputStream bos = null;
	
				try {
					baos = new ByteArrayOutputStream();
					bos = new Base64OutputStream(baos, P7_HEADER, p7_FOOTER);
			
					bos.write(p7ss.encode());
					bos.flush();
					
					p7ssBytes = baos.toString().getBytes();
	
					bos.close();
					baos.close();
				} catch (Exception e) {

				} finally {

					if(bos != null)
						bos.close();
					if(baos != null)
						baos.close();
			}
		
		} else
				p7ssBytes = p7ss.encode();
		
		try {
			FileUtil.writeBytesToFile(p7ssBytes, destFileName);
		} catch (IOException ioe) {
			errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode = "Error_00160";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}
	
		return true;	
	}

	
	public boolean verifyDetached(byte[] data, byte[] p7Data) {
		// No key or password is passed, so only the signatures are checked.
		return verifyDetached(data, p7Data, null, null);
	}

	public boolean verifyDetached(byte[] data, byte[] p7Data, byte[] encPrivKey, String passwd) {

		boolean withHeader = false;
		// Empty data fails with Error_00174 and returns false rather than throwing.
		if (data == null || data.length == 0) {
			errorMsg = "PKCS7 전자서명을 검증할  원문 데이터를 입력하세요.";
			errorCode = "Error_00174";
			return false;
		}
		
		//헤더 태크 확인
		
		byte[] header = new byte[P7_HEADER.length()];
		
		// p7Data must be at least as long as the 21-byte header. This copy runs outside the try,
		// so shorter or null input throws instead of returning false.
		System.arraycopy(p7Data, 0, header, 0, header.length);
		if (KicaUtil.equalsBinData(header, P7_HEADER.getBytes()))
			withHeader = true;

		boolean result;

		try {
			// Input without the header is passed through as DER unchanged.
			if (withHeader) {
				InputStream inStream = new ByteArrayInputStream(p7Data);
				Base64InputStream bis =
						new Base64InputStream(inStream, P7_HEADER, p7_FOOTER);
				
				byte[] encoded = new byte[bis.available()];
				bis.read(encoded);
				
				result = verifyPKCS7(data, encoded, encPrivKey, passwd);
			} else {
				result = verifyPKCS7(data, p7Data, encPrivKey, passwd);
			}
		} catch (Exception e) {
			// Any parse or verification exception is reported as false, with the trace kept in
			// stackTraceMsg.
			stackTraceMsg = Debug.logException(e);
			return false;
		}
		return result;

	}

	public boolean verifyDetachedFromFile(
		String datafileName, String p7fileName, int PEM_OR_DER)
		throws FileNotFoundException, IOException {
		return verifyDetachedFromFile(
			datafileName, p7fileName, null, null, PEM_OR_DER);
	}

	public boolean verifyDetachedFromFile(String datafileName, String p7fileName,
		byte[] encPrivKey, String passwd, int PEM_OR_DER)
		throws FileNotFoundException, IOException {
		
		return verifyDetachedFromFile(
				datafileName, null, p7fileName, encPrivKey, passwd, PEM_OR_DER);
	}
}
