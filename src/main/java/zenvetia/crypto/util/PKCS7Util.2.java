package zenvetia.crypto.util;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Set;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.EncryptedContentInfo;
import zenvetia.crypto.pkcs7.EnvelopedData;
import zenvetia.crypto.pkcs7.RecipientInfo;
import zenvetia.crypto.pkcs7.SignedAndEnvelopedData;
import zenvetia.crypto.pkcs7.SignedData;
import zenvetia.crypto.pkcs7.Signer;
import zenvetia.crypto.pkcs7.SignerInfo;
import zenvetia.io.Base64InputStream;

public class PKCS7Util {
	protected byte recvData[];		//verify*** 성공 후 recvData 에 원문이 저장됩니다.
	protected Set certSet;
	protected String errorMsg = "";
	protected String errorCode = "Error";
	protected String stackTraceMsg;

	/** 
	 * 주어진 파일을 읽어 PKCS#7 내용을 검증하고 EnvelopedData일 경우 원문 파일을 해독하여 decFileName에 저장한다.
	 * @param datafileName 원문(또는 암호화된 원문) 파일명
	 * @param decFileName 해독시 출력물 파일명
	 * @param p7fileName 검증할 PKCS#7 파일명
	 * @param encPrivKey EnvelopedData 인 경우 복호화에 사용할 개인키
	 * @param passwd EnvelopedData 인 경우 개인키 패스워드
	 * @param type	 p7fileName pkcs7Type(BinaryType:1,Base64Type:0)
	 * @return 성공시 true  실패시 false, 검증 중 Exception 발생시 오류 정보가 stackTraceMsg에 저장되고 false가 리턴된다.
	 */
	public boolean verifyDetachedFromFile(String datafileName,String decFileName,String p7fileName, byte encPrivKey[], String passwd,
						int type) throws FileNotFoundException,IOException {

		byte strSign[] = null;

		try {
			strSign = FileUtil.readBytesFromFileName(p7fileName);	//P7파일 읽어들임
		} catch (java.io.FileNotFoundException fnfe) {
			this.errorMsg = "PKCS#7 서명을 검증할 파일을 찾을 수 없습니다.";
			this.errorCode = "Error_00106";
			this.stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		} catch (java.io.IOException ioe) {
			this.errorMsg = "PKCS#7 파일을 읽는 도중 에러가 발생했습니다.";
			this.errorCode = "Error_00107";
			this.stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}

		try {
			byte encoded[] = null;
			if (type == 0){			//Base64일 경우..
				// Base64 헤드 clean
				InputStream inStream = new ByteArrayInputStream(strSign);
				Base64InputStream bis = new Base64InputStream(inStream, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
				encoded = new byte[bis.available()];
				bis.read(encoded);
			}
			else if (type == 1)		//DER일 경우..
				encoded = strSign;
			
			boolean result = verifyPKCS7(datafileName,decFileName, encoded, encPrivKey, passwd);
			return result;
		} catch (java.lang.Exception e) {
			stackTraceMsg = Debug.logException(e);
			return false;
		}
	}

	protected boolean verifyPKCS7(byte[] data, byte[] encoded, byte encPrivKey[],
		String passwd) throws Exception {
				
		ContentInfo cInfo = null;
		try {
			cInfo = new ContentInfo(encoded);		/* content info 생성*/
		} catch (Exception e) {
			this.errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
			this.errorCode = "Error_00111";
			this.stackTraceMsg = Debug.logException(e);
			return false;
		}

		String contentType = cInfo.getContentType();	/* 컨텐츠 타입에 따라 검증 방식 분기 */

		if ( contentType.equals("1.2.840.113549.1.7.2") == true ) {	//Signed일 경우

			SignedData sdVrf = new SignedData(cInfo.getContent().encode());
			certSet = sdVrf.getCertificates();
			this.recvData = data;
			
			Set signers = sdVrf.getSignerInfos();
			
			for (Iterator si_list = signers.iterator(); si_list.hasNext();) {

				SignerInfo si = (SignerInfo)si_list.next();
				try {
					Signer signer = new Signer(si, certSet);
					signer.verify(this.recvData);
				} catch (Exception e) {
					this.errorMsg = e.getMessage();
					this.stackTraceMsg = Debug.logException(e);
					return false;
				}
			}
			return true;

		} else if ( contentType.equals("1.2.840.113549.1.7.3") == true ) {	//Enveloped일 경우

			EnvelopedData edVrf = new EnvelopedData(cInfo.getContent().encode());
			Set recipts = edVrf.getRecipientInfos();
			Iterator comps = recipts.iterator();

			byte[] vrfEncKey = null;
			byte[] decryptKey = null;
			CipherUtil cipher = new CipherUtil("RSA");
			
			while(comps.hasNext()) {		//수신자별 대칭키 복호화 시도

				RecipientInfo ri = (RecipientInfo)comps.next();
				vrfEncKey = ri.getEncryptedKey();
				try {
					cipher.decryptInit(encPrivKey, passwd);
					decryptKey = cipher.decryptUpdate(vrfEncKey);
					cipher.decryptFinal();
				} catch (Exception e) {
					this.errorMsg = cipher.getErrorMsg();
					this.stackTraceMsg = Debug.logException(e);
					return false;
				}
				
				if (decryptKey != null)
					break;
			}
			
			if (decryptKey == null) {
				this.errorMsg = "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시요.";
				this.errorCode = "Error_00112";
				return false;
			}

			EncryptedContentInfo ec = edVrf.getEncryptedContentInfo();
			byte[] iv = ec.getIV();
			byte[] vrfEncContent = ec.getEncryptedContent();
			byte content[] = null;

			try {
				// 대칭키 알고리즘 OID에 따라 SEED 또는 ARIA 사용 (기본 SEED)
				String tempoid = ec.getContentEncryptionAlgorithm().getOid();
				if(tempoid.equals("1.2.410.200004.1.4")) cipher = new CipherUtil("SEED/CBC/PKCS5");
				else if(tempoid.equals("1.2.410.200004.5.2.100.2")) cipher = new CipherUtil("ARIA/CBC/PKCS5");
				else cipher = new CipherUtil("SEED/CBC/PKCS5");

				if (iv == null)
					cipher.decryptInit(decryptKey);
				else
					cipher.decryptInit(decryptKey, iv);

				content = cipher.decryptUpdate(vrfEncContent);
			} catch (Exception e) {
				this.errorMsg = cipher.getErrorMsg();
				this.stackTraceMsg = Debug.logException(e);
				return false;
			}

			cipher.decryptFinal();
			this.recvData = content;
			return true;

		} else if ( contentType.equals("1.2.840.113549.1.7.4") == true ) {
			SignedAndEnvelopedData sdVrf = new SignedAndEnvelopedData(cInfo.getContent().encode());
			
			Set recipts = sdVrf.getRecipientInfos();
			this.certSet = sdVrf.getCertificates();
			
			Iterator comps = recipts.iterator();

			byte[] vrfEncKey = null;
			byte[] decryptKey = null;
			CipherUtil cipher = new CipherUtil("RSA");
			
			while(comps.hasNext()) {		//수신자별 대칭키 복호화 시도

				RecipientInfo ri = (RecipientInfo)comps.next();
				vrfEncKey = ri.getEncryptedKey();
				try {
					cipher.decryptInit(encPrivKey, passwd);
					decryptKey = cipher.decryptUpdate(vrfEncKey);
					cipher.decryptFinal();
				} catch (Exception e) {
					this.errorMsg = cipher.getErrorMsg();
					this.stackTraceMsg = Debug.logException(e);
					return false;
				}
				
				if (decryptKey != null)
					break;
			}
			
			if (decryptKey == null) {
				this.errorMsg = "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시요.";
				this.errorCode = "Error_00112";
				return false;
			}
			
			EncryptedContentInfo ec = sdVrf.getEncryptedContentInfo();

			byte[] vrfEncContent = ec.getEncryptedContent();
			byte content[] = null;
			byte iv[] = ec.getIV();
			String tempoid = ec.getContentEncryptionAlgorithm().getOid();
			String tempencAlgo="SEED/CBC/PKCS5";

			// 대칭키 알고리즘 OID에 따라 SEED 또는 ARIA 사용 (기본 SEED)
			if(tempoid.equals("1.2.410.200004.1.4")){
				cipher = new CipherUtil(tempencAlgo);
			}else if(tempoid.equals("1.2.410.200004.5.2.100.2")){
				tempencAlgo="ARIA/CBC/PKCS5";
				cipher = new CipherUtil(tempencAlgo);
			}else {
				cipher = new CipherUtil(tempencAlgo);
			}

			try {
				if(iv==null)
					cipher.decryptInit(decryptKey);
				else
					cipher.decryptInit(decryptKey, iv);

				content = cipher.decryptUpdate(vrfEncContent);
				cipher.decryptFinal();
			} catch (Exception e) {
				this.errorMsg = cipher.getErrorMsg();
				this.stackTraceMsg = Debug.logException(e);
				return false;
			}
			
			Set signers = sdVrf.getSignerInfos();
			
			for (Iterator si_list = signers.iterator(); si_list.hasNext();) {
				SignerInfo si = (SignerInfo)si_list.next();
				try {
					Signer signer = new Signer(si, this.certSet);
					signer.verify(content, decryptKey, iv, tempencAlgo);
				} catch (Exception e) {
					this.errorMsg = e.getMessage();
					this.stackTraceMsg = Debug.logException(e);
					return false;
				}
			}

			this.recvData = content;
			return true;

		}
		this.errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
		this.errorCode = "Error_00111";
		return false;
	}

	protected boolean verifyPKCS7(String datafileName,String decFileName, byte[] encoded, byte encPrivKey[],
		String passwd) throws Exception {
				
		ContentInfo cInfo = null;
		try {
			cInfo = new ContentInfo(encoded);		/* content info 생성*/
		} catch (Exception e) {
			this.errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
			this.errorCode = "Error_00111";
			this.stackTraceMsg = Debug.logException(e);
			return false;
		}

		String contentType = cInfo.getContentType();	/* 컨텐츠 타입에 따라 검증 방식 분기 */

		if ( contentType.equals("1.2.840.113549.1.7.2") == true ) {	//Signed일 경우

			SignedData sdVrf = new SignedData(cInfo.getContent().encode());
			certSet = sdVrf.getCertificates();
			Set signers = sdVrf.getSignerInfos();
			
			for (Iterator si_list = signers.iterator(); si_list.hasNext();) {

				SignerInfo si = (SignerInfo)si_list.next();
				try {
					Signer signer = new Signer(si, certSet);
					
					signer.verify(new FileInputStream(datafileName));
				} catch (Exception e) {
					this.errorMsg = e.getMessage();
					this.stackTraceMsg = Debug.logException(e);
					return false;
				}
			}
			return true;

		} else if ( contentType.equals("1.2.840.113549.1.7.3") == true ) {	//Enveloped일 경우

			EnvelopedData edVrf = new EnvelopedData(cInfo.getContent().encode());
			Set recipts = edVrf.getRecipientInfos();
			Iterator comps = recipts.iterator();

			byte[] vrfEncKey = null;
			byte[] decryptKey = null;
			CipherUtil cipher = new CipherUtil("RSA");
			
			while(comps.hasNext()) {		//수신자별 대칭키 복호화 시도

				RecipientInfo ri = (RecipientInfo)comps.next();
				vrfEncKey = ri.getEncryptedKey();
				try {
					cipher.decryptInit(encPrivKey, passwd);
					decryptKey = cipher.decryptUpdate(vrfEncKey);
					cipher.decryptFinal();
				} catch (Exception e) {
					this.errorMsg = cipher.getErrorMsg();
					this.stackTraceMsg = Debug.logException(e);
					return false;
				}
				
				if (decryptKey != null)
					break;
			}
			
			if (decryptKey == null) {
				this.errorMsg = "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시요.";
				this.errorCode = "Error_00112";
				return false;
			}
			
			EncryptedContentInfo ec = edVrf.getEncryptedContentInfo();

			byte[] iv = ec.getIV();
			byte[] vrfEncContent = ec.getEncryptedContent();
			byte content[] = null;

			try {
				// 대칭키 알고리즘 OID에 따라 SEED 또는 ARIA 사용 (기본 SEED)
				String tempoid = ec.getContentEncryptionAlgorithm().getOid();
				if(tempoid.equals("1.2.410.200004.1.4")) cipher = new CipherUtil("SEED/CBC/PKCS5");
				else if(tempoid.equals("1.2.410.200004.5.2.100.2")) cipher = new CipherUtil("ARIA/CBC/PKCS5");
				else cipher = new CipherUtil("SEED/CBC/PKCS5");

				if (iv == null)
					cipher.decryptInit(decryptKey);
				else
					cipher.decryptInit(decryptKey, iv);
				
				// 암호문이 메시지에 없으면 원문 파일을 복호화하여 decFileName에 저장
				boolean isdec = false;
				if(vrfEncContent != null)
					content = cipher.decryptUpdate(vrfEncContent);
				else {
					isdec = cipher.decryptUpdate(new FileInputStream(datafileName),decFileName);
					if(isdec == false) {
						this.errorMsg = cipher.getErrorMsg();
						return false;
					}
				}
			} catch (Exception e) {
				this.errorMsg = cipher.getErrorMsg();
				this.stackTraceMsg = Debug.logException(e);
				return false;
			}

			cipher.decryptFinal();
			this.recvData = content;
			
			return true;

		} else if ( contentType.equals("1.2.840.113549.1.7.4") == true ) {
			SignedAndEnvelopedData sdVrf = new SignedAndEnvelopedData(cInfo.getContent().encode());
			
			Set recipts = sdVrf.getRecipientInfos();
			this.certSet = sdVrf.getCertificates();
			
			Iterator comps = recipts.iterator();

			byte[] vrfEncKey = null;
			byte[] decryptKey = null;
			CipherUtil cipher = new CipherUtil("RSA");
			
			while(comps.hasNext()) {		//수신자별 대칭키 복호화 시도

				RecipientInfo ri = (RecipientInfo)comps.next();
				vrfEncKey = ri.getEncryptedKey();
				try {
					cipher.decryptInit(encPrivKey, passwd);
					decryptKey = cipher.decryptUpdate(vrfEncKey);
					cipher.decryptFinal();
				} catch (Exception e) {
					this.errorMsg = cipher.getErrorMsg();
					this.stackTraceMsg = Debug.logException(e);
					return false;
				}
				
				if (decryptKey != null)
					break;
			}
			
			if (decryptKey == null) {
				this.errorMsg = "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시요.";
				this.errorCode = "Error_00112";
				return false;
			}

			EncryptedContentInfo ec = sdVrf.getEncryptedContentInfo();

			byte[] vrfEncContent = ec.getEncryptedContent();
			byte content[] = null;
			byte iv[] = ec.getIV();
			String tempoid = ec.getContentEncryptionAlgorithm().getOid();
			String tempencAlgo="SEED/CBC/PKCS5";

			// 대칭키 알고리즘 OID에 따라 SEED 또는 ARIA 사용 (기본 SEED)
			if(tempoid.equals("1.2.410.200004.1.4")){
				cipher = new CipherUtil(tempencAlgo);
			}else if(tempoid.equals("1.2.410.200004.5.2.100.2")){
				tempencAlgo="ARIA/CBC/PKCS5";
				cipher = new CipherUtil(tempencAlgo);
			}else {
				cipher = new CipherUtil(tempencAlgo);
			}

			try {
				if (iv == null)
					cipher.decryptInit(decryptKey);
				else
					cipher.decryptInit(decryptKey, iv);

				// 암호문이 메시지에 없으면 원문 파일을 복호화하여 decFileName에 저장
				boolean isdec = false;
				if(vrfEncContent != null)
					content = cipher.decryptUpdate(vrfEncContent);
				else {
					isdec = cipher.decryptUpdate(new FileInputStream(datafileName),decFileName);
					if(isdec == false) {
						this.errorMsg = cipher.getErrorMsg();
						return false;
					}
				}
				cipher.decryptFinal();
			} catch (Exception e) {
				this.errorMsg = cipher.getErrorMsg();
				this.stackTraceMsg = Debug.logException(e);
				return false;
			}
			
			Set signers = sdVrf.getSignerInfos();
			
			for (Iterator si_list = signers.iterator(); si_list.hasNext();) {
				SignerInfo si = (SignerInfo)si_list.next();
				try {
					Signer signer = new Signer(si, this.certSet);
					if(content != null)
						signer.verify(content, decryptKey, iv, tempencAlgo);
					else {
						signer.verify(new FileInputStream(decFileName), decryptKey, iv, tempencAlgo);
					}
				} catch (Exception e) {
					this.errorMsg = e.getMessage();
					this.stackTraceMsg = Debug.logException(e);
					return false;
				}
			}

			this.recvData = content;
			return true;

		}
		this.errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
		this.errorCode = "Error_00111";
		return false;
	}
    
	
	// 암호화된 패스워드 사용
	private static String decPasswd(String encpass) {
		CipherUtil cipher = new CipherUtil("RSA");
		String passwd = "";
		try {
			passwd = cipher.envDecrypt(encpass);
		} catch (java.lang.Exception e) {
			return null;
		}
		if (passwd.equals("") == true) {
			return null;
		}
		return passwd;
	}
	
	private String decPassword(String encpass) {
		CipherUtil cipher = new CipherUtil("RSA");
		String passwd = "";
		try {
			passwd = cipher.envDecrypt(encpass);
		} catch (java.lang.Exception e) {
			this.errorMsg = "패스워드 복호화에 실패하였습니다.";
			this.errorCode = "Error_00112";
			Debug.logException(e);
			return null;
		}
		if (passwd.equals("") == true) {
			this.errorMsg = "패스워드 복호화에 실패하였습니다.";
			this.errorCode = "Error_00112";
			return null;
		}
		return passwd;
	}
	
	/**
	 * 주어진 PKCS#7 서명값(p7s)에 서명을 추가한다. 개인키 패스워드는 암호화된 형태로 받는다.
	 * 
	 * @param p7s
	 *            서명을 추가할 PKCS#7 서명값
	 * @param signPrivKey
	 *            서명용 개인키
	 * @param encpass
	 *            암호화된 개인키 패스워드
	 * @param signCert
	 *            서명용 인증서
	 * @return 서명이 추가된 PKCS#7 서명값
	 */
	public String addEncPassSign(String p7s, byte signPrivKey[], String encpass, byte signCert[]) throws Exception {
		return addEncPassSign(p7s.getBytes(), signPrivKey, encpass, signCert);
	}

	/**
	 * 주어진 PKCS#7 서명값(p7sBytes)에 서명을 추가한다. 개인키 패스워드는 암호화된 형태로 받는다.
	 * 
	 * @param p7sBytes
	 *            서명을 추가할 PKCS#7 서명값
	 * @param signPrivKey
	 *            서명용 개인키
	 * @param encpass
	 *            암호화된 개인키 패스워드
	 * @param signCert
	 *            서명용 인증서
	 * @return 서명이 추가된 PKCS#7 서명값
	 */
	public String addEncPassSign(byte p7sBytes[], byte signPrivKey[], String encpass, byte signCert[]) throws Exception {
		String passwd = null;
		passwd = decPasswd(encpass);
		if (passwd == null) {
			new Exception();
		}
		return addSign(p7sBytes, signPrivKey, passwd, signCert);
	}

	/** 
	 * sourceFileName의 PKCS#7 서명값에 서명을 추가하고 그 결과를 destFileName에 저장한다.
	 * 개인키 패스워드는 암호화된 형태로 받는다.
	 * @param signPrivKey 서명용 개인키
	 * @param encpass 암호화된 개인키 패스워드
	 * @param signCert 서명용 인증서
	 * @param sourceFileName 원본 파일 명
	 * @param destFileName 결과 파일 명
	 * @param type	pkcs7Type(BinaryType:1,Base64Type:0)
	 * @return 성공시 true, 실패시 false
	 */
	public boolean addEncPassSign(byte signPrivKey[], String encpass, byte signCert[], String sourceFileName,
					String destFileName, int type) throws FileNotFoundException,IOException,java.lang.Exception {
		String passwd = null;
		
		passwd = decPassword(encpass);
		if (passwd == null) {
			new Exception();
		}
			
		return addSign(signPrivKey, passwd, signCert, sourceFileName, destFileName, type);
	}

	/** 
	 * PKCS#7 메시지를 검증한다. 개인키 패스워드는 암호화된 형태로 받아 복호화한 뒤 사용한다.
	 * @param   p7Data  PKCS#7 Data
	 * @param   encPrivKey PrivateKey
	 * @param   encpass 암호화된 개인키 패스워드
	 * @return  boolean  성공시 true 실패시 false, 패스워드 복호화 실패시 오류 정보가 errorCode 와 errorMsg에 저장되고 false가 리턴된다.
	 */
	public boolean verifyEncPass(String p7Data, byte[] encPrivKey,String encpass) {
		return verifyEncPass(p7Data.getBytes(), encPrivKey, encpass);
	}
	
	/** 
	 * PKCS#7 메시지를 검증한다. 개인키 패스워드는 암호화된 형태로 받아 복호화한 뒤 사용한다.
	 * @param   p7Data  PKCS#7 Data
	 * @param   encPrivKey PrivateKey
	 * @param   encpass 암호화된 개인키 패스워드
	 * @return  boolean  성공시 true 실패시 false, 패스워드 복호화 실패시 오류 정보가 errorCode 와 errorMsg에 저장되고 false가 리턴된다.
	 */
	public boolean verifyEncPass(byte[] p7Data, byte[] encPrivKey,String encpass) {
		String passwd = null;
		if (encpass != null) {
			passwd = decPassword(encpass);
			if (passwd == null) {
				return false;
			}
		}
		return verify(p7Data, encPrivKey,passwd);
	}

	/** 
	 * 주어진 파일을 읽어 PKCS#7 내용을 검증한다. 개인키 패스워드는 암호화된 형태로 받아 복호화한 뒤 사용한다.
	 * @param fileName    검증 파일 명
	 * @param outFileName 출력 파일 명
	 * @param encPrivKey  복호화 키
	 * @param encpass 암호화된 개인키 패스워드
	 * @param type		 검증파일 Type(BinaryType:1,Base64Type:0)
	 * @return 성공시 true  실패시 false.
	 */
	public boolean verifyFromFileEncPass(String fileName, String outFileName, byte[] encPrivKey, String encpass, int type) 
			throws FileNotFoundException, IOException {
		
		String passwd = null;
		if (encpass != null) {
			passwd = decPassword(encpass);
			if (passwd == null) {
				return false;
			}
		}
		return verifyFromFile(fileName, outFileName, encPrivKey, passwd, type);
	}
    
	/**
	 * 암호화된 패스워드를 복호화한 뒤 입력 파일로 PKCS#7 SignedAndEnvelopedData를 생성하여 출력 파일에 저장한다.
	 * 
	 * @param signPrivKey
	 *            서명용 개인키
	 * @param encpass 암호화된 개인키 패스워드
	 * @param signCert
	 *            서명용 인증서
	 * @param recipCertUtil
	 *            수신자 인증서 리스트
	 * @param sourceFileName
	 *            원문파일 명
	 * @param destFileName
	 *            출력파일 명
	 * @param type
	 *            PKCS7Type(BinaryType:1,Base64Type:0)
	 * @param isSignAttr
	 *            서명 Attribute를 삽입할 것인지
	 * @return 성공시 true 실패시 false
	 */
	public boolean genEncPassSignedAndEnvelopedData(
		byte signPrivKey[], String encpass, byte signCert[], CertUtil recipCertUtil[],
		String sourceFileName, String destFileName, int type, boolean isSignAttr) throws java.lang.Exception {
		String passwd = decPassword(encpass);
		if (passwd == null) {
			return false;
		}
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, sourceFileName,
				destFileName, type, isSignAttr);
	}
    
	/**
	 * 암호화된 패스워드를 복호화한 뒤 입력 파일로 PKCS#7 SignedAndEnvelopedData를 생성하여 출력 파일에 저장한다.
	 * 
	 * @param signPrivKey
	 *            서명용 개인키
	 * @param encpass 암호화된 개인키 패스워드
	 * @param signCert
	 *            서명용 인증서
	 * @param recipCert
	 *            수신자 인증서
	 * @param sourceFileName
	 *            원문파일 명
	 * @param destFileName
	 *            출력파일 명
	 * @param type
	 *            PKCS7Type(BinaryType:1,Base64Type:0)
	 * @param isSignAttr
	 *            서명 Attribute를 삽입할 것인지
	 * @return 성공시 true 실패시 false
	 */
    public boolean genEncPassSignedAndEnvelopedData(
		byte signPrivKey[], String encpass, byte signCert[], byte recipCert[],
		String sourceFileName, String destFileName, int type, boolean isSignAttr) throws java.lang.Exception {
		String passwd = decPassword(encpass);
		if (passwd == null) {
			return false;
		}
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, sourceFileName,
				destFileName, type, isSignAttr);
	}

	/**
	 * 암호화된 패스워드를 복호화한 뒤 data로 PKCS#7 SignedAndEnvelopedData(DER)를 생성한다.
	 * 
	 * @param signPrivKey
	 *            서명용 개인키
	 * @param encpass 암호화된 개인키 패스워드
	 * @param signCert
	 *            서명용 인증서
	 * @param recipCertUtil
	 *            수신자 인증서 리스트
	 * @param data
	 *            원문
	 * @param isSignAttr
	 *            서명 Attribute를 삽입할 것인지
	 * @return 생성된 PKCS#7 SignedAndEnvelopedData
	 */
	public byte[] genEncPassSignedAndEnvelopedDataDer(
		byte signPrivKey[], String encpass, byte signCert[], CertUtil recipCertUtil[], byte data[], boolean isSignAttr)
			throws java.lang.Exception {
				
		String passwd = decPassword(encpass);
		if (passwd == null) {
			new Exception();
		}
		return genSignedAndEnvelopedDataDer(signPrivKey, passwd, signCert, recipCertUtil, data,
				isSignAttr);
	}

	/**
	 * 암호화된 패스워드를 복호화한 뒤 data로 PKCS#7 SignedAndEnvelopedData(DER)를 생성한다.
	 * 
	 * @param signPrivKey
	 *            서명용 개인키
	 * @param encpass 암호화된 개인키 패스워드
	 * @param signCert
	 *            서명용 인증서
	 * @param recipCert
	 *            수신자 인증서
	 * @param data
	 *            원문
	 * @param isSignAttr
	 *            서명 Attribute를 삽입할 것인지
	 * @return 생성된 PKCS#7 SignedAndEnvelopedData
	 */
	public byte[] genEncPassSignedAndEnvelopedDataDer(byte signPrivKey[], String encpass,
			byte signCert[], byte recipCert[], byte data[], boolean isSignAttr)
			throws java.lang.Exception {
		String passwd = decPassword(encpass);
		if (passwd == null) {
			new Exception();
		}
		return genSignedAndEnvelopedDataDer(signPrivKey, passwd, signCert, recipCert, data, isSignAttr);
	}

	/**
	 * 암호화된 패스워드를 복호화한 뒤 data로 PKCS#7 SignedAndEnvelopedData를 생성한다.
	 * 
	 * @param signPrivKey
	 *            서명용 개인키
	 * @param encpass 암호화된 개인키 패스워드
	 * @param signCert
	 *            서명용 인증서
	 * @param recipCertUtil
	 *            수신자 인증서 리스트
	 * @param data
	 *            원문
	 * @param isSignAttr
	 *            서명 Attribute를 삽입할 것인지
	 * @return 생성된 PKCS#7 SignedAndEnvelopedData
	 */
	public String genEncPassSignedAndEnvelopedData(byte signPrivKey[], String encpass,byte signCert[], CertUtil recipCertUtil[], byte data[], boolean isSignAttr)
			throws java.lang.Exception {
		String passwd = decPassword(encpass);
		if (passwd == null) {
			new Exception();
		}
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, data, isSignAttr);
	}

    /**
	 * 암호화된 패스워드를 복호화한 뒤 data로 PKCS#7 SignedAndEnvelopedData를 생성한다.
	 * 
	 * @param signPrivKey
	 *            서명용 개인키
	 * @param encpass 암호화된 개인키 패스워드
	 * @param signCert
	 *            서명용 인증서
	 * @param recipCert
	 *            수신자 인증서
	 * @param data
	 *            원문
	 * @param isSignAttr
	 *            서명 Attribute를 삽입할 것인지
	 * @return 생성된 PKCS#7 SignedAndEnvelopedData
	 */
	public String genEncPassSignedAndEnvelopedData(byte signPrivKey[], String encpass, byte signCert[], byte recipCert[], byte data[], boolean isSignAttr)
			throws java.lang.Exception {
		String passwd = decPassword(encpass);
		if (passwd == null) {
			new Exception();
		}
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, data, isSignAttr);
	}
	// (END) 암호화된 패스워드 사용
}
