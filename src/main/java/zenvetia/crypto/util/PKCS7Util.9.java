package zenvetia.crypto.util;

import com.ellazo.km.api.KMCipher;
import com.ellazo.km.api.KMKeyFactory;
import com.ellazo.km.api.KMPrivateKey;
import com.ellazo.km.api.KMSecretKey;
import com.ellazo.km.api.KMSecretKeyFactory;
import com.ellazo.km.api.KMSignature;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import javax.crypto.Cipher;
import zenvetia.core.provider.random.PrimeRandom;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.UTCTime;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.ContentType;
import zenvetia.crypto.pkcs7.EncryptedContentInfo;
import zenvetia.crypto.pkcs7.EnvelopedData;
import zenvetia.crypto.pkcs7.IssuerAndSerialNumber;
import zenvetia.crypto.pkcs7.MessageDigest;
import zenvetia.crypto.pkcs7.RecipientInfo;
import zenvetia.crypto.pkcs7.SignedAndEnvelopedData;
import zenvetia.crypto.pkcs7.SignedAttributes;
import zenvetia.crypto.pkcs7.SignedData;
import zenvetia.crypto.pkcs7.Signer;
import zenvetia.crypto.pkcs7.SignerInfo;
import zenvetia.crypto.pkcs7.SigningTime;
import zenvetia.crypto.x509.AlgorithmId;

public class PKCS7Util {

	protected byte[] recvData;
	protected Set certSet;
	protected String errorMsg = "";
	protected String errorCode = "Error";
	protected String hashAlgorithm = "SHA1";
	protected String signAlgorithm = "";
	protected String encAlgorithm = "SEED/CBC/PKCS5";
	private boolean isSignAttrEncrytion = false;
	protected String hashOid = "1.3.14.3.2.26";
	protected String stackTraceMsg;

	/**************************
	 * [SignedData] 
	 * 
	 * @param alias
	 *            사용자별칭
	 * @param cert_index
	 *            인증서Index 
	 * @param data
	 *            평문데이타
	 * @param signType
	 *            4이면 Attached, 그 외는 Detached
	 * @return 서명된 데이타
	 * @throws Exception
	 **************************/
	protected ContentInfo signedData(String alias, int cert_index, byte[] data, int signType) throws Exception {
		ContentInfo contentInfo = null;
		if (signType==4) //Attached
		    contentInfo = new ContentInfo("1.2.840.113549.1.7.1", new OctetString(data));
		else //Detached
			contentInfo = new ContentInfo("1.2.840.113549.1.7.1", null);
		
		HashSet certs = null;
		X509Certificate sigX509Cert = null;
		// 인증서 처리 
		CertUtil cu = null;
		try { 
			cu = new CertUtil(KMKeyFactory.getInstance().getCertificate(alias, cert_index));
			sigX509Cert = cu.getX509Certificate();

			// pkcs#7 인증서 집합 처리 
			certs = new HashSet<X509Certificate>();
			certs.add(sigX509Cert);

		} catch (Exception e) {
			errorMsg = "서명용 인증서 초기화 실패했습니다.  인증서 상태를 확인하십시요";
			errorCode = "Error_00161";
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		// sigAlgname에 따른 식별자 값 설정
		setConvertHashIdentifiers(cu.getSigAlgName());

		// PKCS#7 다이제스트 집합 처리 
		HashSet digestAlgos = new HashSet();
		AlgorithmId algoID = new AlgorithmId(hashOid);
		digestAlgos.add(algoID);

		// PKCS#7 서명자정보 집합 처리 
		HashSet signers = new HashSet();
		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);	// 발행자명 및 발행자 일련번호 설정 

		// 속성 항목 처리 
		HashSet signedAttr = new HashSet();
		ContentType cType = new ContentType("1.2.840.113549.1.7.1"); // 정보형식 DATA OID 
		UTCTime time = new UTCTime(0); // 시간 정보 설정 
		SigningTime signingTime = new SigningTime(time); // 서명 시간 설정 

		MDUtil mu = new MDUtil(hashAlgorithm, false);
		mu.update(data);
		byte[] hashValue = mu.digest();
		MessageDigest mdAttr = new MessageDigest(hashValue);	// 메시지 요약를 생성한다.
		signedAttr.add(cType);
		signedAttr.add(mdAttr);
		signedAttr.add(signingTime);
		SignedAttributes signedAttributes = new SignedAttributes(signedAttr);	// 속성정보를 생성

		// 서명 알고리즘 처리 
		if (signAlgorithm.equals(""))
			signAlgorithm = cu.getSigAlgName(); // 서명 알고리즘 식별자 검출
		
		KMPrivateKey key = KMKeyFactory.getInstance().getPrivateKey(alias, cert_index);  
		KMSignature signer = new KMSignature(signAlgorithm);
		
		signer.init(key);
		byte[] signature = signer.sign(signedAttributes.encode());
		
		if (signature == null) {
			errorMsg = "전자서명 생성에 실패하였습니다.";
			return null;
		}
		String digestEncryptionAlgorithm = "";
		if (signAlgorithm.indexOf("RSA")>-1){
			digestEncryptionAlgorithm = "RSA";
		}else{
			digestEncryptionAlgorithm = signAlgorithm;
		}
		SignerInfo signerInfo = new SignerInfo(issuer, algoID,  signedAttr,  digestEncryptionAlgorithm,
									signature); // 서명자 정보 생성 
		signers.add(signerInfo);

		// PKCS#7 SignedData 타입 생성 
		Set  crls = null;
		SignedData signedData = new SignedData(digestAlgos, contentInfo, certs, crls, signers);

		// PKCS#7 ContentInfo 생성 
		ContentInfo p7s = new ContentInfo("1.2.840.113549.1.7.2", signedData);
		return p7s;
	}

	/**************************
	 * [SignedAndEnvelopedData] 
	 * 
	 * @param alias
	 *            사용자별칭
	 * @param cert_index
	 *            인증서Index 
	 * @param recipCert
	 *            수신자 인증서 
	 * @param data
	 *            평문 데이타
	 * @return 서명 및 전자봉투된 데이타
	 * @throws Exception
	 **************************/
	protected ContentInfo signedAndEnvelopedData(String alias, int cert_index, byte[] recipCert, byte[] data, boolean isSignAttr) throws Exception {
		// PKCS#7 ContentInfo 타입 생성 
		ContentInfo contentInfo = new ContentInfo("1.2.840.113549.1.7.1", new OctetString(data));

		// 서명키 구성( * 인증서 처리 *) 
		CertUtil cu = null;
		try {
			cu = new CertUtil(KMKeyFactory.getInstance().getCertificate(alias, cert_index));
		} catch (Exception e) {
			errorMsg = "서명용 인증서 초기화에 실패했습니다.";
			errorCode = "Error_00164";
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		// sigAlgname에 따른 식별자 값 설정
		setConvertHashIdentifiers(cu.getSigAlgName());
		// Digest  알고리즘
		HashSet digestAlgos = new HashSet();
		AlgorithmId ai = new AlgorithmId(hashOid);
		digestAlgos.add(ai);
		//인증서
		X509Certificate sigX509Cert = null;
		sigX509Cert = cu.getX509Certificate();
		HashSet certs = new HashSet();
		certs.add(sigX509Cert);
		
		// 서명자 정보 생성 
		HashSet signers = new HashSet();
		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);

		byte[] seedKey = null;
		// 대칭키 생성하기 
		try {
			seedKey = RandomUtil.genRand(16);
		} catch (Exception ex) {
					seedKey = PrimeRandom.genSeed(16);
		}
		SignerInfo signerInfo = null;
		if (isSignAttr){
			HashSet signedAttr = new HashSet();
			ContentType cType = new ContentType("1.2.840.113549.1.7.1"); // 정보형식 DATA OID 
			UTCTime time = new UTCTime(0); // 시간 정보 설정 
			SigningTime sTime = new SigningTime(time); // 서명 시간 설정 

			java.security.MessageDigest md = java.security.MessageDigest.getInstance( hashAlgorithm,"ZenveTia_advance");
			byte[] hashValue = md.digest(data);
			MessageDigest mdAttr = new MessageDigest(hashValue);	// 메시지 요약를 생성한다.
			signedAttr.add(cType);
			signedAttr.add(mdAttr);
			signedAttr.add(sTime);
			SignedAttributes signedAttributes = new SignedAttributes(signedAttr);	// 속성정보를 생성
			
			// 서명 알고리즘 처리 
			if (signAlgorithm.equals(""))
				signAlgorithm = cu.getSigAlgName(); // 서명 알고리즘 식별자 검출

			KMPrivateKey key = KMKeyFactory.getInstance().getPrivateKey(alias, cert_index);  
			KMSignature signer = new KMSignature(signAlgorithm);
			signer.init(key);
			byte[] signature = signer.sign(signedAttributes.encode());
			if (signature == null) {
				errorMsg = "전자서명 생성에 실패하였습니다. 인증서 설정을 확인하세요.";
				return null;
			}
			if (isSignAttrEncrytion){
				//서명값 암호화
				CipherUtil signcipher = new CipherUtil(encAlgorithm);
					try {
						signcipher.encryptInitBySeed(seedKey);
						signature = signcipher.encryptUpdate(signature);
						signcipher.encryptFinal();
					} catch (Exception ex) {
						errorMsg = signcipher.getErrorMsg();
						stackTraceMsg = Debug.logException(ex);
						return null;
					}
			}

			signerInfo = new SignerInfo(issuer, ai, 
						signedAttr,  signAlgorithm, signature );// 서명자 정보 생성
			

		}else{
			if (signAlgorithm.equals(""))
				signAlgorithm = cu.getSigAlgName(); // 서명 알고리즘 식별자 검출

			KMPrivateKey key = KMKeyFactory.getInstance().getPrivateKey(alias, cert_index);  
			KMSignature signer = new KMSignature(signAlgorithm);
			signer.init(key);
			byte[] signature = signer.sign(data);
			if (signature == null) {
				errorMsg = "전자서명 생성에 실패하였습니다. 인증서 설정을 확인하세요.";
				return null;
			}
			//서명값 암호화
			CipherUtil signcipher = new CipherUtil(encAlgorithm);
			try {
				signcipher.encryptInitBySeed(seedKey);
				signature = signcipher.encryptUpdate(signature);
				signcipher.encryptFinal();
			} catch (Exception ex) {
				errorMsg = signcipher.getErrorMsg();
				stackTraceMsg = Debug.logException(ex);
				return null;
			}

			signerInfo = new SignerInfo(issuer, ai, 
													null,  signAlgorithm, signature );// 서명자 정보 생성
		}

		signers.add(signerInfo);

		X509Certificate x509Cert = null;

		// 수신자 정보 구성( * 암호화용 인증서 처리 *) 
		try {
			cu = new CertUtil(recipCert); 	// 인증서 처리 초기화
			x509Cert = cu.getX509Certificate();
		} catch (Exception e) {
			errorMsg = "암호화용 인증서 초기화에 실패했습니다.";
			errorCode = "Error_00163";
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		// 대칭키로 메시지 암호화
		
		CipherUtil cipher = new CipherUtil(encAlgorithm);
		byte[] encData = null;
		try {
			cipher.encryptInitBySeed(seedKey);
			encData = cipher.encryptUpdate(data);
			cipher.encryptFinal();
		} catch (Exception ex) {
			errorMsg = cipher.getErrorMsg();
			stackTraceMsg = Debug.logException(ex);
			return null;

		}
		
		// 콘텐츠 암호 알고리즘  IV
		
		byte[] iv="0123456789012345".getBytes(); 
		AlgorithmId algoId = null;
		if ( encAlgorithm.equals("SEED/CBC/PKCS5"))
			algoId = new AlgorithmId("1.2.410.200004.1.4",iv);
		else if ( encAlgorithm.equals("ARIA/CBC/PKCS5"))
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2",iv);
		else if (encAlgorithm.equals("ARIA"))
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2",iv);
		else{
			errorMsg = encAlgorithm + " 해당 알고리즘 식별자를 지원하지 않습니다.";
			return null;
		}

		//암호화된 콘텐츠 구성( * 공통 처리 부분 *) 
		EncryptedContentInfo eci = new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId, encData);

		//수신자 식별자 구성 
		IssuerAndSerialNumber recipientId = new IssuerAndSerialNumber(x509Cert);
		// 키 암호 알고리즘 
		AlgorithmId encAlgo = new AlgorithmId("1.2.840.113549.1.1.1");// RSA
		// 대칭키 암호화
	
		byte[] encSeedKey = null;

		cipher = new CipherUtil("RSA");
		if (!cipher.encryptInit(cu)) { 
			errorMsg = cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}
		encSeedKey = cipher.encryptUpdate(seedKey);
		if (encSeedKey == null) {
			errorMsg = cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}   		
		cipher.encryptFinal();

		//수신자 정보 구성 
		RecipientInfo recp = new RecipientInfo(recipientId, encAlgo, encSeedKey);
		HashSet recpts = new HashSet();
		recpts.add(recp);

		// PKCS#7 SignedAndEnvelopedData 타입 생성 
		SignedAndEnvelopedData se = new SignedAndEnvelopedData(recpts,
				digestAlgos, eci, certs, null, signers);

		// PKCS#7 ContentInfo 구성 
		ContentInfo p7se = new ContentInfo("1.2.840.113549.1.7.4", se);
		return p7se;
	}
	/**************************
	 * [Verify PKCS7] 
	 * 
	 * @param alias
	 *            사용자별칭 
	 * @param cert_index
	 *            인증서Index 
	 * @param encoded
	 *            서명 및 전자봉투된 데이타 
	 * @return true/false
	 * @throws Exception
	 **************************/
	protected boolean verifyPKCS7(byte[] encoded, String alias,int cert_index) throws Exception {
		ContentInfo cInfo = null;
		
		try {
			cInfo = new ContentInfo(encoded);
		} catch (Exception e) {
			errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
			errorCode = "Error_00111";
			stackTraceMsg = Debug.logException(e);
			return false;
		}
		String contentType = cInfo.getContentType();
					
		if (contentType.equals("1.2.840.113549.1.7.2")) {
			// 서명검증
			SignedData sdVrf = new SignedData(cInfo.getContent().encode());
			certSet = sdVrf.getCertificates();
			recvData = sdVrf.getSignedMessage();
			Set signers = sdVrf.getSignerInfos();
			Iterator si_list = signers.iterator();
			while (si_list.hasNext()) {
				SignerInfo si = (SignerInfo) si_list.next();
				try {
					Signer signer = new Signer(si, certSet); // 서명자 구성 
					signer.verify(recvData);				// 서명 검증 
				} catch (Exception e) {
					errorMsg = e.getMessage();
					stackTraceMsg = Debug.logException(e);
					return false;
				}
			} 
			return true;
		} else if (contentType.equals("1.2.840.113549.1.7.3")) {
			// ENVELOPEDDATA 메시지 처리하기 
			EnvelopedData edVrf = new EnvelopedData(cInfo.getContent().encode());
			Set recipts = edVrf.getRecipientInfos();
			Iterator comps = recipts.iterator();
			byte[] vrfEncKey = null;

			// 수신자 인증서 및 개인키 설정 
			KMSecretKeyFactory kmfactory = KMSecretKeyFactory.getInstance();
			KMSecretKey kmsecretkey = null;

			// EncryptedContentInfo - 암호화된 내용 구성하기 
			EncryptedContentInfo ec = edVrf.getEncryptedContentInfo();
			byte[] iv = ec.getIV();
			byte[] vrfEncContent = ec.getEncryptedContent();
			if (iv == null)
				iv="0123456789012345".getBytes();
			while (comps.hasNext()) {
				RecipientInfo ri = (RecipientInfo) comps.next();
				vrfEncKey = ri.getEncryptedKey();
				kmsecretkey = kmfactory.unwrapSecretKey(vrfEncKey, iv, alias );
				
				if (kmsecretkey != null) 
					break;
			}
			if (kmsecretkey == null) {
				errorMsg = "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시요.";
				errorCode = "Error_00112";
				return false;
			}

			// 대칭키로 메시지 복호화 
			byte[] content = null;
			KMCipher cipher = null;
			try {
				String tempoid = ec.getContentEncryptionAlgorithm().getOid();
				
				if ( tempoid.equals("1.2.410.200004.1.4") ){
					cipher = new KMCipher("SEED/CBC/PKCS5");
				}else if (tempoid.equals("1.2.410.200004.5.2.100.2") ){
					cipher = new KMCipher("ARIA/CBC/PKCS5");
				}else{
					cipher = new KMCipher("SEED/CBC/PKCS5");
				}
				
				
				if (iv == null)
					cipher.init(Cipher.DECRYPT_MODE, kmsecretkey);
				else
					cipher.init(Cipher.DECRYPT_MODE, kmsecretkey);
				
				content = cipher.doFinal(vrfEncContent); // 내용 복호화 

				if (content == null) {
					errorMsg = "대칭키 알고리즘 복호화에 실패하였습니다.1";
					return false;
				}
			} catch (Exception e) {
				errorMsg = "대칭키 알고리즘 복호화에 실패하였습니다.2";
				stackTraceMsg = Debug.logException(e);
				return false;
			}
			recvData = content;
			return true;

		} else if (contentType.equals("1.2.840.113549.1.7.4")) { 
			// SIGNEDANDENVELOPEDDATA 메시지 처리하기 
			SignedAndEnvelopedData sdVrf = new SignedAndEnvelopedData(cInfo.getContent().encode());
			// 수신자 정보 복호화 처리 
			Set recipts = sdVrf.getRecipientInfos();
			certSet = sdVrf.getCertificates(); 
			Iterator comps = recipts.iterator();
			byte[] vrfEncKey = null;
			// 수신자 인증서 및 개인키 설정 
			KMSecretKeyFactory kmfactory = KMSecretKeyFactory.getInstance();
			KMSecretKey kmsecretkey = null;

			// EncryptedContentInfo - 암호화된 내용 구성하기 
			EncryptedContentInfo ec = sdVrf.getEncryptedContentInfo();
			byte[] vrfEncContent = ec.getEncryptedContent();
			byte[] iv = ec.getIV();
			if (iv == null)
				iv="0123456789012345".getBytes();
			String tempencAlgo = null;
			while (comps.hasNext()) {
				RecipientInfo ri = (RecipientInfo) comps.next();
				vrfEncKey = ri.getEncryptedKey();
				kmsecretkey = kmfactory.unwrapSecretKey(vrfEncKey, iv, alias ); 
	
				if (kmsecretkey != null) 
					break; 
			}
			if (kmsecretkey == null) {
				errorMsg = "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시요.";
				errorCode = "Error_00112";
				return false;
			}

			// 메시지 복호화 
			String tempoid = ec.getContentEncryptionAlgorithm().getOid();
			KMCipher cipher = null;
			tempencAlgo = "SEED/CBC/PKCS5";
			if ( tempoid.equals("1.2.410.200004.1.4") ){
				 cipher = new KMCipher(tempencAlgo);
			}else if (tempoid.equals("1.2.410.200004.5.2.100.2") ){
				tempencAlgo = "ARIA/CBC/PKCS5";
				cipher = new KMCipher(tempencAlgo);
			}else{
				 cipher = new KMCipher(tempencAlgo);
			}

			byte[] content = null;
			try {
				if (iv == null)					
					cipher.init(Cipher.DECRYPT_MODE, kmsecretkey);
				else					
					cipher.init(Cipher.DECRYPT_MODE, kmsecretkey);
										
				content = cipher.doFinal(vrfEncContent); // 내용 복호화 

				if (content == null) {
					errorMsg = "대칭키 알고리즘 복호화에 실패하였습니다.";
					return false;
				}
			} catch (Exception e) {
				errorMsg = "대칭키 알고리즘 복호화에 실패하였습니다.";
				stackTraceMsg = Debug.logException(e);
				return false;
			}

			// 대칭키 값
			byte[] key = new byte[16];
			System.arraycopy(kmsecretkey.getEncoded(), 0, key, 0, key.length);
			
			// 서명 검증 처리하기 
			Set signers = sdVrf.getSignerInfos();
			Iterator si_list = signers.iterator();
			while (si_list.hasNext()) {
				SignerInfo si = (SignerInfo) si_list.next();
				try {
					Signer signer = new Signer(si, certSet);		// 서명자 구성 
					signer.verify(content, key, iv, tempencAlgo);	// 서명 검증 
				} catch (Exception e) {
					errorMsg = e.getMessage();
					stackTraceMsg = Debug.logException(e);
					return false;
				}
			}
			// 검증 처리된 본문 값 더하기 
			recvData = content;
			return true;
		}
		return true;
	}

}
