package zenvetia.crypto.util;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Provider;
import java.security.Security;
import java.util.Iterator;
import java.util.Set;

import zenvetia.core.provider.ZenveTia;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.EncryptedContentInfo;
import zenvetia.crypto.pkcs7.EnvelopedData;
import zenvetia.crypto.pkcs7.RecipientInfo;
import zenvetia.crypto.pkcs7.SignedAndEnvelopedData;
import zenvetia.crypto.pkcs7.SignedData;
import zenvetia.crypto.pkcs7.Signer;
import zenvetia.crypto.pkcs7.SignerInfo;
import zenvetia.io.Base64InputStream;

/**
 * PKCS#7 전자서명 메세지  및 환전 메시지를 검증한다.
 * 1. 전자서명 메세지를 검증한다.
 * 2. 환전 메시지를 검증한다.
 */

public class DWPKCS7Util
{
	/**
	 * PKCS#7 메시지의 헤더 및 푸터 문자열 
	 */
	protected static final String P7_HEADER = "-----BEGIN PKCS7-----";
    
	protected static final String p7_FOOTER = "-----END PKCS7-----";

	/**
	 * 검증된 원본데이타
	 */
    protected byte[] recvData;

	/**
	 * 검증된 전자서명자의 인증서쎗트 
	 */
    protected Set certSet;

	/**
	 * PEM형태의 PKCS#7 메시지 
	 */
    public static final int PEM = 0;

	/**
	 * DER형태의 PKCS#7 메시지 
	 */
    public static final int DER = 1;

	/**
	 * DOCSIS인증서를 사용한다. 
	 */
    public static final int DOCSIS_TYPE = 3;
    
	/**
	 * Normal인증서를 사용한다. 
	 */
    public static final int NORMAL_TYPE = 4;

	/**
	 * 수행시 발생하는 에러메시지 
	 */
    protected String errorMsg = "";

	/**
	 * 수행시 발생하는 에러코드 
	 */
    protected String errorCode = "Error";

	/**
	 * 수행시 발생하는 예외처리 결과 메시지 
	 */
    protected String stackTraceMsg;

	/**
	 * 에러메시지를 언어 모드에 따라 반환한다.
	 * 1:한글, 2:영문  
	 * 1:korean , 2:english 로 메시로 변환 
	 */
	public String getErrorMsg(String langMode)
	{
		CommonLog commonLog = new CommonLog();
		if (langMode.equals("1"))  {
			return errorMsg;
		} else if (langMode.equals("2"))  {
			return commonLog.convertLogLang(errorCode, langMode);
		} else {
			return "1: Korean, 2: English Error Message return. language mode check.";
		}
	}

	public String getErrorMsg() {
		return errorMsg;
	}	

	public String getStackTraceMsg() {
		return stackTraceMsg;
	}	

	/**
	 * 전자서명검증후 조회가능한 전자서명자의 인증서쎗트
	 */
    public Set getCertificateSet()
	{
		return certSet;
	}

	/**
	 * 검증 성공후 조회가능한 원문데이타
	 */
    public byte[] getRecvData()
	{
		return recvData;
	}

	/**
	 * 디버깅 클래스
	 */
    protected Debug debug = new Debug();

	static {
		ZenveTia.addProvider();

		Provider[] providerlist = Security.getProviders();
		Provider zenvetiaProvider = null; 
		for (int i =0; i < providerlist.length; i++) {
			if (providerlist[i].toString().toUpperCase().indexOf("ZENVETIA_ADVANCE") > -1) {
				zenvetiaProvider = providerlist[i];
				break;
			}
		}

		// KCDSA Pkcs7Engine
		zenvetiaProvider.put("Signature.SHA1withKCDSA", "zenvetia.provider.kcdsa.KCDSAwithSHA1");
		zenvetiaProvider.put(
			"Alg.Alias.Signature.SHA1WITHKCDSA", "SHA1withKCDSA");
		zenvetiaProvider.put(
			"Alg.Alias.Signature.SHA1/KCDSA", "SHA1withKCDSA");
		zenvetiaProvider.put(
			"Alg.Alias.Signature.KCDSAwithSHA1", "SHA1withKCDSA");
		zenvetiaProvider.put(
			"Alg.Alias.Signature.KCDSAWITHSHA1", "SHA1withKCDSA");
		zenvetiaProvider.put(
			"Alg.Alias.Signature.KCDSA/SHA1", "SHA1withKCDSA");
		
		zenvetiaProvider.put("Signature.SHA256withKCDSA", "zenvetia.provider.kcdsa.KCDSAwithSHA256");
		zenvetiaProvider.put(
			"Alg.Alias.Signature.SHA256WITHKCDSA", "SHA256withKCDSA");
		zenvetiaProvider.put(
			"Alg.Alias.Signature.SHA256/KCDSA", "SHA256withKCDSA");
		zenvetiaProvider.put(
			"Alg.Alias.Signature.KCDSAwithSHA256", "SHA256withKCDSA");
		zenvetiaProvider.put(
			"Alg.Alias.Signature.KCDSAWITHSHA256", "SHA256withKCDSA");
		zenvetiaProvider.put(
			"Alg.Alias.Signature.KCDSA/SHA256", "SHA256withKCDSA");

		// KCDSA KeyFactory
		zenvetiaProvider.put("KeyFactory.KCDSA1", "zenvetia.provider.kcdsa.KCDSAKeyFactory");

		// KCDSA Parameters
		zenvetiaProvider.put("AlgorithmParameters.DSAwithHAS160AndSEED-CBC", "zenvetia.provider.kcdsa.KCDSAParameters");
		
		// KCDSA AlgorithmParameters
		zenvetiaProvider.put("AlgorithmParameters.KCDSA1", "zenvetia.provider.kcdsa.KCDSAAlgorithmParameters");
		
		// KCDSA1 Signature AlgorithmParameters
		zenvetiaProvider.put("AlgorithmParameters.KCDSAPublicKey", "zenvetia.provider.kcdsa.KCDSASignParameters");

	}



	//  ***********************************************************
	//  * 파라미터로 입력된 이진데이타, 검증된 이진데이타를 파일로 함께 출력
	//  * fileName		: PKCS#7 파일의 경로 및 명
	//  * outFileName	: 검증후 생성되는 결과 파일명
	//  * orgBytes		: 검증을 위한 원문데이타
	//  * encPrivKey	: 환전을 위한 키분배시에 필요한 개인키
	//  * passwd		: 개인키 패스워드
	//  * type 			: PEM (0) / DER (1)
	//  * return 		: 검증결과
	//  ***********************************************************
    public boolean verifyFromFile(String fileName,
								String outFileName,
								byte[] orgBytes,
								byte[] encPrivKey,
                                String passwd,
								int type)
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
	
			if(type == PEM){
				InputStream inStream = new ByteArrayInputStream(fileBytes);
				Base64InputStream bis = new Base64InputStream(inStream, P7_HEADER, p7_FOOTER);
		
				encoded = new byte[bis.available()];
				bis.read(encoded);
			} else if(type == DER) {
				encoded = fileBytes;
			}
			
			result =  verifyPKCS7(orgBytes, encoded, encPrivKey, passwd);
		} catch(Exception e) {
	  		stackTraceMsg = Debug.logException(e);
			return false;
		}
	
		if (result) {

			byte[] recv = getRecvData();

			try {
				FileUtil.writeBytesToFile(recv, outFileName);
			} catch(IOException ioe) {
	            errorMsg = "원문을 저장할 파일 경로가 잘못되었습니다.";
	            errorCode = "Error_00108";
        		stackTraceMsg = Debug.logException(ioe);
				throw new IOException();
			}
		}

		return result;
	}

	//**********************************************************************************
	//  * 파라미터로 입력된 이진데이타, 검증된 이진데이타를 파일로 함께 출력 
	//  * fileName		: PKCS#7 파일의 경로 및 명
	//  * outFileName	: 검증후 생성되는 결과 파일명
	//  * orgdata		: 검증을 위한 원문 텍스트 데이타
	//  * encPrivKey	: 환전을 위한 키분배시에 필요한 개인키
	//  * passwd		: 개인키 패스워드
	//  * type 		: PEM (0) / DER (1)
	//  * return 		: 검증 결과
	//*********************************************************************************
	public boolean verifyFromFileData(String fileName,
	                                    String outFileName,
	                                    String orgdata,
	                                    byte[] encPrivKey,
	                                    String passwd,
										int type)
			throws FileNotFoundException, IOException {

		byte[] orgBytes = null;

		orgBytes = orgdata.getBytes();
		return verifyFromFile(fileName, outFileName, orgBytes, encPrivKey, passwd, type);
	}

  	//*********************************************************************************
	//  * 파라미터로 입력된 이진데이타, 검증된 이진데이타를 파일로 함께 출력 
	//  * fileName		: PKCS#7 파일의 경로 및 명
	//  * outFileName	: 검증후 생성되는 결과 파일명
	//  * orgfile		: 검증을 위한 원문 파일명
	//  * encPrivKey	: 환전을 위한 키분배시에 필요한 개인키
	//  * passwd			: 개인키 패스워드
	//  * type 			: PEM (0) / DER (1)
	//  * return 		: 검증 결과
	//********************************************************************************
	public boolean verifyFromFile(String fileName,
	                                    String outFileName,
	                                    String orgfile,
	                                    byte[]  encPrivKey,
	                                    String passwd,
										int type)
			throws FileNotFoundException, IOException {

		byte[] orgBytes = null;
        
		try {
			orgBytes = FileUtil.readBytesFromFileName(orgfile);
        } catch (FileNotFoundException fnfe) {
            errorMsg = "원문  파일을 찾을 수 없습니다.";
            errorCode = "Error_00109";
      		stackTraceMsg = Debug.logException(fnfe);
        	throw new FileNotFoundException();
        } catch (IOException ioe) {
            errorMsg = "P원문  파일을 읽는 도중 에러가 발생했습니다.";
            errorCode = "Error_00110";
      		stackTraceMsg = Debug.logException(ioe);
        	throw new IOException();
		}	

		return verifyFromFile(fileName, outFileName, orgBytes, encPrivKey, passwd, type);
	}

    //**********************************************************************************	
    // * 파라미터로 입력된 PKCS#7 메시지를 검증한다.
	// * p7Data		: 문자열 형태의 PKCS#7 메시지
	// * orgfile	: 검증을 위한 원본데이타 파일명
	// * encPrivKey	: 환전을 위한 개인키
	// * passwd		: 개인키 패스워드
	// * return  검증 결과
    //**********************************************************************************	
    public boolean verifyFile(String p7Data,
								String orgfile,
                                byte[] encPrivKey,
                                String passwd)
	throws FileNotFoundException, IOException {

		byte[] orgBytes = null;
        
        try {
			orgBytes = FileUtil.readBytesFromFileName(orgfile);
        } catch (FileNotFoundException fnfe) {
            errorMsg = "원문  파일을 찾을 수 없습니다.";
            errorCode = "Error_00109";
      		stackTraceMsg = Debug.logException(fnfe);
        	throw new FileNotFoundException();
        } catch (IOException ioe) {
            errorMsg = "원문  파일을 읽는 도중 에러가 발생했습니다.";
            errorCode = "Error_00110";
      		stackTraceMsg = Debug.logException(ioe);
        	throw new IOException();
		}

        return verify(p7Data.getBytes(), orgBytes, encPrivKey, passwd);
    }

    //**********************************************************************************	
    // * 파라미터로 입력된 PKCS#7 메시지를 검증한다.
	// * p7Data		: 이진형태의 PKCS#7 메시지
	// * orgfile	: 검증을 위한 원본데이타 파일명
	// * encPrivKey	: 환전을 위한 개인키
	// * passwd		: 개인키 패스워드
	// * return  검증 결과
    //**********************************************************************************	
    public boolean verifyFile(byte[] p7Data,
								String orgfile,
                                byte[] encPrivKey,
                                String passwd)
	throws FileNotFoundException, IOException {

		byte[] orgBytes = null;
        
        try {
			orgBytes = FileUtil.readBytesFromFileName(orgfile);
        } catch (FileNotFoundException fnfe) {
            errorMsg = "원문  파일을 찾을 수 없습니다.";
            errorCode = "Error_00109";
      		stackTraceMsg = Debug.logException(fnfe);
        	throw new FileNotFoundException();
        } catch (IOException ioe) {
            errorMsg = "원문  파일을 읽는 도중 에러가 발생했습니다.";
            errorCode = "Error_00110";
      		stackTraceMsg = Debug.logException(ioe);
        	throw new IOException();
		}

        return verify(p7Data, orgBytes, encPrivKey, passwd);
    }

	//*******************************************************************
    // * 파라미터로 입력된 문자열을 PKCS#7 메시지로 검증 
    // * p7Data		: 문자열 형태의 PKCS#7 메시지
    // * orgdata 	: 검증을 위한 문자열 원문 데이타
    // * encPrivKey	: 환전을 위한 개인키
    // * passwd		: 개인키 패스워드
    // * return  검증결과
    //******************************************************************
    public boolean verify(String p7Data,
                            String orgdata,
                            byte[] encPrivKey,
                            String passwd)
    {
    	return verify(p7Data.getBytes(), 
    				orgdata.getBytes(), 
    				encPrivKey, 
    				passwd);
    }

    //********************************************************************************************
    // * 파라미터로 입력된 문자열을 PKCS#7 메시지로 검증
	// * p7Data 		: 문자열 형태의 PKCS#7 메시지
    // * orgBytes 	: 검증을 위한 원본데이타
    // * encPrivKey	: 환전을 위한 개인키
    // * passwd		: 개인키 패스워드
    // * return  검증 결과
    //********************************************************************************************
    public boolean verify(String p7Data,
                            byte[] orgBytes,
                            byte[] encPrivKey,
                            String passwd)
    {
    	return verify(p7Data.getBytes(), 
    				  orgBytes, 
    				  encPrivKey, 
    				  passwd);
    }

    //*******************************************************************************************************************
    // * 파라미터로 입력된 이진데이터를 PKCS#7 메시지로 검증 
	// * p7Data		: 이진형태의 PKCS#7 메시지
    // * orgdata		: 검증을 위한 문자열 원본데이타
    // * encPrivKey	: 환전을 위한 개인키
    // * passwd		: 개인키 인증서암호   	
    // * return 검증결과
    //********************************************************************************************************************
    public boolean verify(byte[] p7Data,
                            String orgdata,
                            byte[] encPrivKey,
                            String passwd)
    {
    	return verify(p7Data, 
    				  orgdata.getBytes(), 
    				  encPrivKey, 
    				  passwd);
    }

    //*********************************************************************************************************************
    // * 파라미터로 입력된 이진데이터를 PKCS#7 메시지 검증
    // * PEM 헤더가 있으면 Base64 디코딩 후, 없으면 DER로 간주하여 검증한다.
	// * p7Data		: 이진형태의 PKCS#7 메시지
    // * orgBytes		: 검증을 위한 원본데이타
    // * encPrivKey	: 환전을 위한 개인키
    // * passwd		: 개인키 패스워드
    // * return 검증 결과
    //**********************************************************************************************************************
    public boolean verify(byte[] p7Data,
                            byte[] orgBytes,
                            byte[] encPrivKey,
                            String passwd)
    {
    	byte[] header = new byte[P7_HEADER.length()];
    	System.arraycopy(p7Data, 0, header, 0, header.length);
  
        boolean withHeader = true;
        
    	if(!KicaUtil.equalsBinData(header, P7_HEADER.getBytes())){
    		withHeader = false;
    	}
            
        try {
        		boolean result;	
        		if(withHeader)
        		{
		        	InputStream inStream = new ByteArrayInputStream(p7Data);
		        	Base64InputStream bis = new Base64InputStream(inStream, P7_HEADER, p7_FOOTER);
		        	
		        	byte[] encoded = new byte[bis.available()];
		        	bis.read(encoded); 
        			
		        	result =  verifyPKCS7(orgBytes, encoded, encPrivKey, passwd);

        		}
        		else{
                	result =  verifyPKCS7(orgBytes, p7Data, encPrivKey, passwd);
        		}
                	
                return result;
                
            } catch (Exception e) {
				stackTraceMsg = Debug.logException(e);
                return false;
            }
    }
     
	protected boolean verifyPKCS7(byte[] orgBytes, byte[] encoded, 
		byte[] encPrivKey, String passwd) throws Exception {

		// verify
		// get a contentInfo
        ContentInfo cInfo = null;
        
        try {
        	cInfo = new ContentInfo(encoded);
        } catch (Exception e) {
        	errorMsg = "정상적인 PKCS#7 메세지가 아닙니다.";
            errorCode = "Error_00111";
	    	stackTraceMsg = Debug.logException(e);
		
        	return false;
		}
        String contentType = cInfo.getContentType(); 

		if (contentType.equals("1.2.840.113549.1.7.2")) { //signed data
            
			SignedData sdVrf = new SignedData(cInfo.getContent().encode());
			certSet = sdVrf.getCertificates();
			recvData = orgBytes;
			Set signers = sdVrf.getSignerInfos();

			if (signers == null || signers.isEmpty()) {
				errorMsg = "정상적인 PKCS#7 메세지가 아닙니다.";
				errorCode = "Error_00111";

				return false;
			}

			Iterator si_list = signers.iterator();
    		while (si_list.hasNext()) {// 서명자 loop
    			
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
		} else if (contentType.equals("1.2.840.113549.1.7.3")) { //envelopd data

			EnvelopedData edVrf = new EnvelopedData(
				cInfo.getContent().encode());
			Set recipts = edVrf.getRecipientInfos();

			Iterator comps = recipts.iterator();
			RecipientInfo ri;

			byte[] vrfEncKey = null;
			byte[] decryptKey = null;

			CipherUtil cipher = new CipherUtil("RSA");

			while(comps.hasNext()) {// KeyRecipientInfo loop

				ri = (RecipientInfo)comps.next();
				vrfEncKey = ri.getEncryptedKey();

				try {
					cipher.decryptInit(encPrivKey, passwd);
					decryptKey = cipher.decryptUpdate(vrfEncKey);
					cipher.decryptFinal();
				} catch(Exception e) {
					errorMsg = cipher.getErrorMsg();
			    	stackTraceMsg = Debug.logException(e);
					
					return false;
				}
				
				if(decryptKey != null) {
					break; // 복호화 성공한 경우 loop에서 탈출
				}
			}

			if(decryptKey == null) {
				errorMsg = "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시요.";
                errorCode = "Error_00112";
                
                return false;
			}

			EncryptedContentInfo ec = edVrf.getEncryptedContentInfo();
			
			byte[] iv = ec.getIV();
			byte[] vrfEncContent = ec.getEncryptedContent();

			byte[] content = null;

			try {
				cipher = new CipherUtil();
				if(iv == null) {
					cipher.decryptInit(decryptKey);
				} else {
					cipher.decryptInit(decryptKey, iv);
				}
	
				content = cipher.decryptUpdate(vrfEncContent);
				if(content == null) {
					errorMsg = cipher.getErrorMsg();
					return false;
				}
			} catch(Exception e) {
				errorMsg = cipher.getErrorMsg();
			    stackTraceMsg = Debug.logException(e);
				
				return false;
			}
			cipher.decryptFinal();

			recvData = content; // 검증된 원본데이타를 recvData에 할당.

			return true;
		} else if (contentType.equals("1.2.840.113549.1.7.4")) { //signed and envelopd data

			SignedAndEnvelopedData sdVrf = 
				new SignedAndEnvelopedData(cInfo.getContent().encode());

			Set recipts = sdVrf.getRecipientInfos();
			certSet = sdVrf.getCertificates();
			Iterator comps = recipts.iterator();

			RecipientInfo ri;

			byte[] vrfEncKey = null;
			byte[] decryptKey = null;
			
			// 환전키 복호화 단계
			CipherUtil cipher = new CipherUtil("RSA");

			while(comps.hasNext()) {// KeyRecipientInfo loop

				ri = (RecipientInfo)comps.next();
				vrfEncKey = ri.getEncryptedKey();

				try {
					cipher.decryptInit(encPrivKey, passwd);
					decryptKey = cipher.decryptUpdate(vrfEncKey);
					cipher.decryptFinal();
				} catch(Exception e) {
					errorMsg = cipher.getErrorMsg();
			    	stackTraceMsg = Debug.logException(e);
					
					return false;
				}

				if(decryptKey != null) {
					break; // 복호화 성공한 경우 loop에서 탈출
				}
			}

			if(decryptKey == null) {
				errorMsg = "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시요.";
                errorCode = "Error_00112";
                
                return false;
			}
			
			// 환전된 메시지 복호화단계
			EncryptedContentInfo ec = sdVrf.getEncryptedContentInfo();
			byte[] vrfEncContent = ec.getEncryptedContent();
			byte[] iv = ec.getIV();

			cipher = new CipherUtil();
			
			byte[] content = null;

			try {
				if (iv == null) {
					cipher.decryptInit(decryptKey);
				} else {
					cipher.decryptInit(decryptKey, iv);
				}
				
				content = cipher.decryptUpdate(vrfEncContent);
		
        		cipher.decryptFinal();
			} catch (Exception e) {
				errorMsg = cipher.getErrorMsg();
			    stackTraceMsg = Debug.logException(e);
				
				return false;
			}

			// 전자서명검증 단계
			Set signers = sdVrf.getSignerInfos();
			if (signers == null || signers.isEmpty()) {
				errorMsg = "정상적인 PKCS#7 메세지가 아닙니다.";
				errorCode = "Error_00111";

				return false;
			}
			Iterator si_list = signers.iterator();
			
    		while (si_list.hasNext()) {// 서명자 loop
    			SignerInfo si = (SignerInfo)si_list.next();
				
		    	try {
		    		Signer signer = new Signer(si, certSet);
		    		signer.verify(content, decryptKey, iv, "SEED/CBC/PKCS5");
		    	} catch (Exception e) {
					errorMsg = e.getMessage();
			    	stackTraceMsg = Debug.logException(e);
					
		    		return false;
	    		}
    		}
    		
			recvData = content; // 검증된 원본데이타를 recvData에 할당.
			
			return true;
		}
            
        errorMsg = "정상적인 PKCS#7 메세지가 아닙니다.";
        errorCode = "Error_00111";

        return false;
    	}
}
