package zenvetia.crypto.util;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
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
import zenvetia.io.Base64InputStream;

public class PKCS7Util {

	protected byte[] recvData;
	protected Set certSet;  								 //검증을 위한 인증서의 집합

	protected String errorMsg="";      						 //에러시에 에러 메시지를 저장하는 변수
	protected String errorCode = "Error";	 
	
	protected String hashAlgorithm="SHA1"; 				 //해쉬 알고리즘 값을 저장하는 변수
	protected String signAlgorithm="";						 //서명 알고리즘 값을 저장하는 변수	 
	protected String encAlgorithm="SEED/CBC/PKCS5";
	private boolean isSignAttrEncrytion = false;
	protected String hashOid = "1.3.14.3.2.26";

	protected String stackTraceMsg;
	
	protected ContentInfo signedAndEnvelopedData(byte[] signPrivKey,String passwd,byte[] signCert,CertUtil[] recipCertUtil,byte[] data,boolean isSignAttr) throws Exception {	
		//PKCS#7 컨탠츠 생성/////////////////////////////////////////////////////////////////////////////////////
		ContentInfo ci = new ContentInfo("1.2.840.113549.1.7.1",new OctetString(data));
	
		//서명에 필요한 인증서 초기화/////////////////////////////////////////////////////////////////////////////////////
		CertUtil cu = null;
		try {
			cu = new CertUtil(signCert);
		} catch(Exception e) {
			errorMsg = "서명용 인증서 초기화에 실패했습니다.";
			errorCode = "Error_00164";			
			stackTraceMsg = Debug.logException(e);
			return null;
		} 
		setConvertHashIdentifiers(cu.getSigAlgName());
		
		//Compnent들 생성/////////////////////////////////////////////////////////////////////////////////////
		//DigestAlgorithms 생성
		HashSet digestAlgos = new HashSet();
		AlgorithmId ai = new AlgorithmId(hashOid);
		digestAlgos.add(ai);
		
		X509Certificate sigX509Cert = cu.getX509Certificate();		
		//Certificates 생성
		HashSet certs = new HashSet();
		certs.add(sigX509Cert);  
		
		//SignerInfos 생성
		HashSet signers = new HashSet();
        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);
        byte[] seedKey = null;
        try {
        	seedKey = RandomUtil.genRand(16);
        } catch (Exception e) {
        	seedKey = PrimeRandom.genSeed(16);
        }               
        
        if(signAlgorithm.equals("")){
        	signAlgorithm=cu.getSigAlgName(); 
        }
                
        SignerInfo signerInfo = null;
        String digestEncryptionAlgorithm = "";
        if(signAlgorithm.indexOf("RSA") > -1){
            digestEncryptionAlgorithm = "RSA";
        }else{
        	digestEncryptionAlgorithm = signAlgorithm;
        }
        if(isSignAttr){
        	//SignedAttributes 생성
        	HashSet signedAttr = new HashSet();          
            ContentType cType = new ContentType("1.2.840.113549.1.7.1");
            UTCTime time = new UTCTime(0);
            SigningTime sTime = new SigningTime(time);
        	MDUtil mu = new MDUtil(hashAlgorithm,false);
        	mu.update(data);
        	byte[] hashValue = mu.digest();
            MessageDigest mdAttr = new MessageDigest(hashValue);             
            signedAttr.add(cType);
            signedAttr.add(mdAttr);
            signedAttr.add(sTime);            
            SignedAttributes signedAttributes = new SignedAttributes(signedAttr);            
            
            //SignerInfo 생성        	
            SignUtil su = new SignUtil(signAlgorithm,false);           
            byte[] signature = null;
            try {
            	su.signInit(signPrivKey,passwd);
            	su.signUpdate(signedAttributes.encode());
            	signature = su.signFinal();
            } catch (Exception e) {
                errorMsg = su.getErrorMsg();	  
                stackTraceMsg = Debug.logException(e);
                return null;
            }
            if(isSignAttrEncrytion){
            	CipherUtil signcipher = new CipherUtil(encAlgorithm);
                try {
                	signcipher.encryptInitBySeed(seedKey);        	
                	signature = signcipher.encryptUpdate(signature);
                	signcipher.encryptFinal();
                } catch (Exception e) {
                    errorMsg = signcipher.getErrorMsg();
                    stackTraceMsg = Debug.logException(e);
                    return null;
                }
            }
            signerInfo = new SignerInfo(issuer,ai,signedAttr,digestEncryptionAlgorithm,signature);   
        }else{
        	SignUtil su = new SignUtil(signAlgorithm,false);
    		su.signInit(signPrivKey,passwd);
    		su.signUpdate(data);
    		byte[] signature = su.signFinal();
    		CipherUtil signcipher = new CipherUtil(encAlgorithm);
            try {
            	signcipher.encryptInitBySeed(seedKey);        	
            	signature = signcipher.encryptUpdate(signature);
            	signcipher.encryptFinal();
            } catch (Exception e) {
                errorMsg = signcipher.getErrorMsg();
                stackTraceMsg = Debug.logException(e);
                return null;
            }
            signerInfo = new SignerInfo(issuer,ai,null, digestEncryptionAlgorithm,signature);
        }	        
		signers.add(signerInfo);
		
		//EncrytionContent 생성
		//내용 암호화	
		CipherUtil cipher = new CipherUtil(encAlgorithm);
		cipher.encryptInitBySeed(seedKey);
		byte[] encData = cipher.encryptUpdate(data);
		cipher = null;		

		byte[] iv = "0123456789012345".getBytes();
		AlgorithmId algoId  = null;
		if(encAlgorithm.equals("SEED/CBC/PKCS5")){
			algoId = new AlgorithmId("1.2.410.200004.1.4", iv); 	
		}else if(encAlgorithm.equals("ARIA/CBC/PKCS5")){
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2", iv); 	
		}else if(encAlgorithm.equals("ARIA")){
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2", iv); 	
		}
		else{
			errorMsg = encAlgorithm+" 해당 알고리즘 식별자를 지원하지 않습니다.";
			return null;
		}
		
		EncryptedContentInfo eci = new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId, encData);
		
		//Recp 생성 
		HashSet recpts = new HashSet();		
		cipher = new CipherUtil("RSA"); 
		for(int i=0; i<recipCertUtil.length; i++) {
		  IssuerAndSerialNumber recipientId = new IssuerAndSerialNumber(recipCertUtil[i].getX509Certificate());
		  AlgorithmId encAlgo = new AlgorithmId("1.2.840.113549.1.1.1");

		  cipher.encryptInit(recipCertUtil[i]);
		  byte[] encSeedKey = cipher.encryptUpdate(seedKey);
		  if(encSeedKey == null){
			  stackTraceMsg = cipher.getStackTraceMsg();
			  errorMsg = cipher.getErrorMsg();
			  return null;
		  }
		  cipher.encryptFinal();

		  RecipientInfo recp = new RecipientInfo(recipientId, encAlgo, encSeedKey);
		  recpts.add(recp);
		}
	
		//SignedAndEnvelopedData 생성
		SignedAndEnvelopedData se = new SignedAndEnvelopedData(recpts, digestAlgos, eci, certs, null, signers);

		//PKCS#7로 인코딩
		ContentInfo p7se = new ContentInfo("1.2.840.113549.1.7.4", se);

		return p7se;
	}	

	/**
	 * <p>
	 * PKCS#7 바이트 배열을 검증한다.
	 * </p>
	 *
	 * <ul>
	 * <li> PKCS#7 전자 서명값 </li>
	 * <li> 전송된 데이터 (대칭키) 를 복호화할 개인키와 개인키 패스워드 </li>
	 * </ul>
	 *
	 * @param p7Data 	검증할 데이터에 대해 서명 및 암호화 한 전자서명값인 PKCS7 형식의 바이트 배열
	 * @param encPrivKey	대칭키 데이터가 암호화되어 있는 개인키
	 * @param passwd 		대칭키 데이터가 암호화되어 있는 개인키에 대한 암호
	 *
	 * @return 	서명의 검증 값을 반환한다.
	 */
	public boolean verify(byte[] p7Data, byte[] encPrivKey, String passwd) {

		boolean result=true;

		byte[] header = new byte["-----BEGIN PKCS7-----".length()];
		System.arraycopy(p7Data,0,header,0,header.length);

		boolean isDER = true;

		if(!KicaUtil.equalsBinData(header,"-----BEGIN PKCS7-----".getBytes()))
			isDER = false;

		try {
			if(isDER) {
				byte[] encoded = null;
				InputStream inStream = null;
				Base64InputStream bis = null;
				try {
					inStream = new ByteArrayInputStream(p7Data);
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
				result = verifyPKCS7(encoded, encPrivKey, passwd);
			}
			else
				result = verifyPKCS7(p7Data, encPrivKey, passwd);				
		} catch (Exception e) {
			stackTraceMsg = Debug.logException(e);
			result = false;
		}
		
		return result;
	}
	
	/**
	 * <p>
	 * 파일로 부터 PKCS#7을 읽어들여서 검증하고, 검증에 성공하면 원문을 파일로 저장한다.
	 * </p>
	 *
	 * <ul>
	 * <li> PKCS#7 전자 서명값 </li>
	 * <li> 전송된 데이터 (대칭키) 를 복호화할 개인키와 개인키 패스워드 </li>
	 * </ul>
	 *
	 * @param fileName 	검증할 데이터에 대해 서명 및 암호화 한 전자서명값인 PKCS7 형식의 파일명
	 * @param outFileName	검증된 원문을 저장할 파일명
	 * @param encPrivKey	대칭키 데이터가 암호화되어 있는 개인키
	 * @param passwd		대칭키 데이터가 암호화되어 있는 개인키에 대한 암호
	 * @param type		파일 형식 (0: base64 인코딩, 1: 바이너리)
	 *
	 * @return 	서명의 검증 값을 반환한다.
	 */
	public boolean verifyFromFile(String fileName, String outFileName, byte[] encPrivKey, String passwd , int type)
		throws FileNotFoundException, IOException{
		
		byte[] fileBytes;
		byte[] recv;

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

		boolean result = true;
		byte[] encoded=null;
		try {
			
			if(type == 0){//base64 디코딩을 해야 하는 경우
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
			}else if(type == 1){
				encoded = fileBytes;
			}
			result = verifyPKCS7(encoded, encPrivKey, passwd);
			
		} catch (Exception e) {
			stackTraceMsg = Debug.logException(e);
			return false;
		}

		if (result) {
			recv = getRecvData();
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

	/**
	 * <P>
	 *    PKCS#7의 종류를 알려주는 메소드.
	 * </P>
	 *
	 * @param p7Data PKCS#7의 바이트 배열
	 *
	 * @return PKCS#7의 종류
	 *
	 *  <pre>
	 *  Code	Description
	 *	------------------------------
	 *	-1		알 수 없는 타입
	 *	 0		정상적인 PKCS#7 메시지가 아님
	 *	 1		전자서명된 메시지
	 *	 2		봉투(envelopped)된 메시지
	 *	 3		전자서명된 및 봉투된 메시지
	 *  </pre>
	 */
	public int getPKCS7Type(byte[] p7Data) {
		int value = -1;
		byte[] p7byte = null;

		p7byte = getByteData(p7Data);

		ContentInfo cInfo = null;
		try {
			cInfo = new ContentInfo(p7byte);		
		} catch (Exception e) {
			value = 0;
			return value;
		}		
		String contentType = cInfo.getContentType();	
		if (contentType.equals("1.2.840.113549.1.7.2")) {
			value = 1;
			return value;
			
		} else if (contentType.equals("1.2.840.113549.1.7.3")) {
			value = 2;
			return value;
			
		} else if (contentType.equals("1.2.840.113549.1.7.4")) {
			value = 3;
			return value;	
		}

		return value;
	}


	/**
	 * <P>
	 *    PKCS#7의 종류를 알려주는 메소드.
	 * </P>
	 *
	 * @param fileName PKCS#7 파일명
	 *
	 * @return PKCS#7의 종류
	 *
	 *  <pre>
	 *  Code	Description
	 *	------------------------------
	 *	-1		파일을 읽을 수 없음 또는 알 수 없는 타입
	 *	 0		정상적인 PKCS#7 메시지가 아님
	 *	 1		전자서명된 메시지
	 *	 2		봉투(envelopped)된 메시지
	 *	 3		전자서명된 및 봉투된 메시지
	 *  </pre>
	 */
	public int getPKCS7TypeFile(String fileName) {
		int value = -1;
		byte[] encoded=null;

		try {
			encoded = FileUtil.readBytesFromFileName(fileName);
		} catch (FileNotFoundException fnfe) {
			errorMsg = "PKCS#7 서명을 검증할 파일을 찾을 수 없습니다.";
			errorCode = "Error_00106";
			stackTraceMsg = Debug.logException(fnfe);
			return value;

		} catch (IOException ioe) {
			errorMsg = "PKCS#7 파일을 읽는 도중 에러가 발생했습니다.";
			errorCode = "Error_00107";
			stackTraceMsg = Debug.logException(ioe);
			return value;
		}

		return getPKCS7Type(encoded);
	}
	
	/**
	 * <P>
	 *    Pkcs#7 바이트 변환 메소드.
	 * </P>
	 */
	protected byte[] getByteData(byte[] p7Data) {
		
		byte[] p7byte	 = null;
		byte[] header = new byte["-----BEGIN PKCS7-----".length()];
		System.arraycopy(p7Data,0,header,0,header.length);
		boolean isDER = true;

		if(!KicaUtil.equalsBinData(header,"-----BEGIN PKCS7-----".getBytes()))
			isDER = false;

		try  {

			if(isDER) {
				byte[] encoded = null;
				InputStream inStream = null;
				Base64InputStream bis = null;
				try {
					inStream = new ByteArrayInputStream(p7Data);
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
				p7byte = encoded;
			}
			else
				p7byte = p7Data;

		} catch (Exception e) {
			stackTraceMsg = Debug.logException(e);
		} 
		
		return p7byte;

	}
	
	/**
	 * <P>
	 *    PKCS#7 바이트 배열을 검증한다.
	 * </P>
	 *
	 * @param 	encoded    검증하고자 하는 PKCS#7의 byte[] 형태의 값
	 * @param	encPrivKey	대칭키 데이터가 암호화되어 있는 개인키
	 * @param	passwd		대칭키 데이터가 암호화되어 있는 개인키에 대한 암호
	 *
	 * @return 	서명의 검증 결과. 검증된 원문은 recvData에 저장된다.
	 */
	protected boolean verifyPKCS7(byte[] encoded,byte[] encPrivKey,String passwd) throws Exception {
		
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
			SignedData sdVrf = new SignedData(cInfo.getContent().encode());
			certSet = sdVrf.getCertificates();
			recvData = sdVrf.getSignedMessage();
			Set signers = sdVrf.getSignerInfos();

			Iterator si_list = signers.iterator();

			while (si_list.hasNext()) {
				SignerInfo si = (SignerInfo)si_list.next();
				try {
					Signer signer = new Signer(si, certSet);
					signer.verify(recvData);
				} catch (Exception e) {
					errorMsg = e.getMessage();
					stackTraceMsg = Debug.logException(e);
					return false;
				} 
			}
				
			return true;

		} else if (contentType.equals("1.2.840.113549.1.7.3")) {
			EnvelopedData edVrf = new EnvelopedData(cInfo.getContent().encode());
			
			Set recipts = edVrf.getRecipientInfos();
			Iterator comps = recipts.iterator();
			byte[] vrfEncKey = null;	//검증하고자 하는 암호화된 대칭키
			byte[] decryptKey = null;
			RecipientInfo ri;
			CipherUtil cipher = new  CipherUtil("RSA");
			
			while (comps.hasNext()) {
				ri = (RecipientInfo)comps.next();

				vrfEncKey = ri.getEncryptedKey();
				
				try { 
					cipher.decryptInit(encPrivKey, passwd);
					decryptKey = cipher.decryptUpdate(vrfEncKey);
					cipher.decryptFinal();
				} catch (Exception e) {
					errorMsg = cipher.getErrorMsg();
					stackTraceMsg = Debug.logException(e);
					return false;
				}   
				  
				if(decryptKey != null)
				  break;
			}
			
			if(decryptKey == null) {
			  errorMsg = "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시오.";
			  errorCode = "Error_00112";
			  return false;
			}   
			
			EncryptedContentInfo ec = edVrf.getEncryptedContentInfo();
			byte[] iv = ec.getIV();
			byte[] vrfEncContent = ec.getEncryptedContent();
			byte[] content = null;
							
			try {
				String tempoid = ec.getContentEncryptionAlgorithm().getOid();
				if(tempoid.equals("1.2.410.200004.1.4")){
					cipher = new CipherUtil("SEED/CBC/PKCS5");
				}else if(tempoid.equals("1.2.410.200004.5.2.100.2")){
					cipher = new CipherUtil("ARIA/CBC/PKCS5");
				}else{
					cipher = new CipherUtil("SEED/CBC/PKCS5");
				}
				
				if(iv == null){
					cipher.decryptInit(decryptKey);
				}else{
					cipher.decryptInit(decryptKey,iv);
				}
				content = cipher.decryptUpdate(vrfEncContent);
			} catch (Exception e) {
				errorMsg = cipher.getErrorMsg();
				stackTraceMsg = Debug.logException(e);
				return false;
			}
			
			cipher.decryptFinal();
			
			recvData = content; 
			return true;	
				
		} else if (contentType.equals("1.2.840.113549.1.7.4")) {
			
			SignedAndEnvelopedData sdVrf = new SignedAndEnvelopedData(cInfo.getContent().encode());
			Set recipts = sdVrf.getRecipientInfos();
			certSet = sdVrf.getCertificates();
			EncryptedContentInfo ec = sdVrf.getEncryptedContentInfo();
			
			String tempoid = ec.getContentEncryptionAlgorithm().getOid();
			String cipheralgo = "SEED";
			if(tempoid.equals("1.2.410.200004.1.4")){
				cipheralgo = "SEED";
			}else if(tempoid.equals("1.2.410.200004.5.2.100.2")){
				cipheralgo = "ARIA";
			}
			
			Iterator comps = recipts.iterator();

			byte[] vrfEncKey = null;	//검증하고자 하는 암호화된 대칭키
			byte[] decryptKey = null;
			RecipientInfo ri;
			CipherUtil cipher = new  CipherUtil("RSA");
			
			while (comps.hasNext()) {
				ri = (RecipientInfo)comps.next();

				vrfEncKey = ri.getEncryptedKey();
				
				try { 
					cipher.decryptInit(encPrivKey, passwd);
					decryptKey = cipher.decryptUpdate(vrfEncKey);
					cipher.decryptFinal();
				} catch (Exception e) {
					errorMsg = cipher.getErrorMsg();
					stackTraceMsg = Debug.logException(e);
					return false;
				}   
				  
				if(decryptKey == null){
					continue;
				}
				
				// 복호화된 대칭키의 길이가 알고리즘에 맞는지 확인
				if(cipheralgo.equals("ARIA")){
					if(decryptKey.length == 16 || decryptKey.length == 24 || decryptKey.length == 32){
						break;
					}else{
						decryptKey = null;
						continue;
					}
				}else if (decryptKey.length == 16) {
					break; 
				} else {
					decryptKey = null;
					continue; 
				} 
				  
			}
			
			if(decryptKey == null) {
				errorMsg = "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시오.";
				errorCode = "Error_00112";
				return false;
			}   

			//복호화된 대칭키로 데이타 복호화
			//데이타를 복호화하고 디코딩
			byte[] vrfEncContent = ec.getEncryptedContent();

			byte[] iv = ec.getIV();

			CipherUtil deccipher = null;
			
			String tempencAlgo = "SEED/CBC/PKCS5";
			
			if(tempoid.equals("1.2.410.200004.1.4")){
				deccipher = new CipherUtil(tempencAlgo);
			}else if(tempoid.equals("1.2.410.200004.5.2.100.2")){
				tempencAlgo = "ARIA/CBC/PKCS5";
				deccipher = new CipherUtil(tempencAlgo);
			}else{
				deccipher = new CipherUtil(tempencAlgo);
			}
			
			byte[] content = null;
			try {
				
				if(iv == null){
					deccipher.decryptInit(decryptKey);
				}else{
					deccipher.decryptInit(decryptKey,iv);
				}
				
				content = deccipher.decryptUpdate(vrfEncContent);
				deccipher.decryptFinal();
				if(content == null){
				 errorMsg = deccipher.getErrorMsg();
				 return false;
				}
			} catch (Exception e) {
		  		errorMsg = deccipher.getErrorMsg();
		  		stackTraceMsg = Debug.logException(e);
		  		return false;
		  }

			//검증			
			Set signers = sdVrf.getSignerInfos();
			Iterator si_list = signers.iterator();

			recvData = content;  
			while (si_list.hasNext()) {
				SignerInfo si = (SignerInfo)si_list.next();
				try {
					Signer signer = new Signer(si, certSet);
					signer.verify(content,decryptKey, iv,tempencAlgo);
				} catch (Exception e) {
					errorMsg = e.getMessage();
					stackTraceMsg = Debug.logException(e);
					return false;
				} 
			} 
			return true;		
		} else {
			errorMsg = "지원하지 않는 PKCS#7 타입입니다.";
			return false; //그 밖의 타입은 검증할 수 없으므로 false를 반환함.
		}
		
		
	}
		
	/**
	 * <p>
	 * PKCS#7 문자열을 검증한다.
	 * </p>
	 *
	 * <ul>
	 * <li> PKCS#7 전자 서명값 </li>
	 * </ul>
	 *
	 * @param p7Data 검증할 데이터에 대해 서명한 전자서명값인 PKCS7 형식의 문자열.
	 *
	 * @return 서명의 검증 결과
	 */
	public boolean verify(String p7Data) {
		return verify(p7Data.getBytes(), null, null);
	}

	/**
	 * <p>
	 * PKCS#7 문자열을 검증한다.
	 * </p>
	 *
	 * <ul>
	 * <li> PKCS#7 전자 서명값 </li>
	 * <li> 전송된 데이터 (대칭키) 를 복호화할 개인키와 개인키 패스워드 </li>
	 * </ul>
	 *
	 * @param p7Data    검증할 데이터에 대해 서명 및 암호화 한 전자서명값인 PKCS7 형식의 문자열
	 * @param encPrivKey	대칭키 데이터가 암호화되어 있는 개인키
	 * @param passwd		대칭키 데이터가 암호화되어 있는 개인키에 대한 암호
	 *
	 * @return 	서명의 검증 결과
	 */
	public boolean verify(String p7Data, byte[] encPrivKey, String passwd) {
	    
	  return verify(p7Data.getBytes(), encPrivKey, passwd);
	}

	// PEM 헤더가 없으면 DER 형식으로 판단
	protected boolean isDER(byte[] pkcs7Bytes) {

		byte[] headerBytes = new byte["-----BEGIN PKCS7-----".length()];

		System.arraycopy(pkcs7Bytes,0,headerBytes,0,headerBytes.length);
		
		if(!KicaUtil.equalsBinData(headerBytes,"-----BEGIN PKCS7-----".getBytes()))
			return true;

		return false;
	}	
}
