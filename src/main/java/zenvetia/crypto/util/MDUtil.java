package zenvetia.crypto.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;

import java.security.MessageDigest;
import zenvetia.core.provider.ZenveTia;

/**
 * 데이터의 Digest 값을 계산하기 하는 클래스로서, 파일 또는 문자열 데이터에 대해 Message Digest 값을 계산하는 
 * update()와 digest() 메소드를 제공한다. 
 */
public class MDUtil {

	
	protected MessageDigest md;						//해쉬 객체
	
	protected boolean b64Encode = false;			// base64 인코딩한 값으로 해쉬 결과값을 리턴할 지 여부         
	protected String errorMsg;						//에러메세지를 넣기 위한 변수
	protected String errorCode = "Error";			//에러코드를 넣기 위한 변수
	protected String destFileName;					// 해쉬 결과값을 담으려는 파일명
    protected String stackTraceMsg;	//stackTrace msg
	protected Debug debug;	//debug

    public String getStackTraceMsg()
    {return stackTraceMsg;}
	
	static{
		//프로바이더 등록
		ZenveTia.addProvider();
		
		Provider[] providerlist = Security.getProviders();	
		//ProviderList를 검색한다.
		Provider zenvetiaProvider =null;					
	
		for(int index=0;index < providerlist.length;index++)
		{
			if( providerlist[index].toString().toUpperCase().indexOf("ZENVETIA_ADVANCE") > -1)
			{
				//ZenveTia_advance를 찾으면
				
				zenvetiaProvider = providerlist[index];

				break;					
			}
		}
		
		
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
				
		zenvetiaProvider.put("KeyFactory.KCDSA1",
				     "zenvetia.provider.kcdsa.KCDSAKeyFactory");
		zenvetiaProvider.put("AlgorithmParameters.DSAwithHAS160AndSEED-CBC",
					"zenvetia.provider.kcdsa.KCDSAParameters");		
		zenvetiaProvider.put("AlgorithmParameters.KCDSA1",
			"zenvetia.provider.kcdsa.KCDSAAlgorithmParameters");
		zenvetiaProvider.put("AlgorithmParameters.KCDSAPublicKey",
               "zenvetia.provider.kcdsa.KCDSASignParameters");
	}
    
	/**
     * MDUtil 오브젝트를 생성한다. MDUtil(String algName) 에서 알고리즘 "SHA1"을 사용하여
     * MessageDigest 오브젝트를 생성한다.
     */
	public MDUtil() throws Exception{
		
		this("SHA1");	//SHA1
		debug = new Debug();
	}

    /**
     * MDUtil 오브젝트를 생성한다. MDUtil(String algName) 에서 알고리즘 "SHA1"을 사용하여
     * MessageDigest 오브젝트를 생성한다.
     * @param2 b64Encode
     *			Digest 연산의 결과를 base64 인코딩하여 리턴할 경우 true를,
     *			인코딩하지 않고 binary 형태로 리턴할 경우 false를 입력한다.
     */
	public MDUtil(boolean b64Encode) throws Exception{
		this("SHA1", b64Encode);
		debug = new Debug();		
	}

    /**
     * 주어진 알고리즘을 이용하는 새로운 MDUtil 오브젝트를 생성한다.
     *
     * @param1 algorithm 메세지 다이제스트 알고리즘 이름
     *
     * @exception java.security.NoSuchAlgorithmException
     *            Message Digest 알고리즘이 정상작동되지 않을 경우
     * @exception java.security.NoSuchProviderException
     *            Message Digest 알고리즘 처리에 필요한 
     *            Provider가 없을 경우
     */
	public MDUtil(String algName)
		throws NoSuchAlgorithmException, NoSuchProviderException{
			
			if (algName.equals("sha1"))
	         algName = "SHA1";
			
			debug = new Debug();	
         
         try {
            md = MessageDigest.getInstance(algName, "ZenveTia_advance");         

         } catch (NoSuchAlgorithmException nsae){
            errorMsg = "해당 알고리즘을 찾을 수 없습니다.";
            errorCode = "Error_00131";
            stackTraceMsg = Debug.logException(nsae);
            throw new NoSuchAlgorithmException();
			} catch (NoSuchProviderException nspe){
            errorMsg = "해당 프로바이더를 찾을 수 없습니다.";
            errorCode = "Error_00132";
            stackTraceMsg = Debug.logException(nspe);
			   throw new NoSuchProviderException();
			}
   }
   
   /**
    * 주어진 알고리즘을 이용하는 새로운 MDUtil 오브젝트를 생성한다.
    *
    * @param1 algorithm 메세지 다이제스트 알고리즘 이름
    *
    * @exception java.security.NoSuchAlgorithmException
    *            Message Digest 알고리즘이 정상작동되지 않을 경우
    * @exception java.security.NoSuchProviderException
    *            Message Digest 알고리즘 처리에 필요한 
    *            Provider가 없을 경우
    */
  public MDUtil(String algName, boolean b64Encode)
      throws NoSuchAlgorithmException, NoSuchProviderException{

	    this(algName);
      	this.b64Encode = b64Encode;
      	debug = new Debug();
   }
   

    /**
     * 리턴할 다이제스트에 바이트(byte)를 이용해 다중 업데이팅(multiple-updating)한다.
     *
     * @param1 부분 update를 수행할 바이트 배열
     */
	public void update(byte[] data)  {
		update(data, 0, data.length);
	} 
   

	public void update(byte[] data, int offset, int length) {
		md.update(data, offset, length);
	} 
	

    /**
     * 클래스 초기화 시(MDUtil(String algName) 사용)에 설정한 알고리즘을 이용하여
     * 해쉬 값을 계산하는 update() 메소드로, 파일 내 데이터의 해쉬값을 계산해서 다른 파일에 저장한다. 
     *
     * @param1 소스 파일명
     * @param2 해쉬 값을 저장할 파일명
     */
	public void update(String sourcefileName, String destFileName) 
		throws FileNotFoundException, IOException{
			
			byte buf[] = new byte[8192];
			FileInputStream fis = null;
			int len;
			try{
			      	                 
				fis = new FileInputStream(sourcefileName);
			                       
				while((len = fis.read(buf)) != -1){
					md.update(buf, 0, len);
				}
			} catch (FileNotFoundException fnfe){
            errorMsg = "메시지 다이제스트를 생성할 파일을 찾을 수 없습니다.";
            errorCode = "Error_00133";
            stackTraceMsg = Debug.logException(fnfe);
            throw new FileNotFoundException();
		   	} catch (IOException ioe){
            errorMsg = "파일을 읽는 도중 에러가 발생했습니다.";
            errorCode = "Error_00107";
            stackTraceMsg = Debug.logException(ioe);
			   throw new IOException();
			} finally {
				if (fis != null) fis.close();
			}
			this.destFileName = destFileName;
			
	}


	public void update(	InputStream is) 
			throws IOException {

		int length = 1024;
		byte[] readBuffer = new byte[length];
		int readLength = 0;

		try{
			while((readLength=is.read(readBuffer) ) > 0 )
				md.update(readBuffer, 0, readLength);
		}
		catch(IOException e){
            errorMsg = "파일을 읽는 도중 에러가 발생했습니다.";
            errorCode = "Error_00107";
            stackTraceMsg = Debug.logException(e);
			throw new IOException();
		}
	}
	

    /**
     * 클래스 초기화 시에 설정한 알고리즘을 이용하는  digest() 메소드는 다이제스트 값을
     * 계산해서  그 결과값을 리턴한다. 리턴값은 초기화 시에 Base64 인코딩 여부 설정에 따라 다르다.
     * Base64 인코딩이 false로 설정될 경우는 binary로, true인 경우는 base64 인코딩으로 리턴한다.   
     * <code>digest</code>이 호출된 후 digest는 초기값으로 <code>reset</code>된다.
     *
     * @return 계산된 다이제스트의 바이트 복사본(byte array copy)
     */
  public byte[] digest()
   {
	byte[] digest = md.digest();
	if (destFileName != null){
		
		if (b64Encode) {
		  try{
			FileUtil.writeBytesToFile(Base64Util.encode(digest).getBytes(), destFileName);
		  } catch (IOException ioe){
            errorMsg = "다이제스트를 저장할 파일을 생성할 수 없습니다.";
            errorCode = "Error_00135";
            stackTraceMsg = Debug.logException(ioe);
            return null;
		  }
		}
		else{
		  try{
		 	FileUtil.writeBytesToFile(digest, destFileName);
		  } catch (IOException ioe){
            errorMsg = "다이제스트를 저장할 파일을 생성할 수 없습니다.";
            errorCode = "Error_00135";
            stackTraceMsg = Debug.logException(ioe);
		  	return null;
		  }
		}
	}
	if(b64Encode) return Base64Util.encode(digest).getBytes();
	else return digest;
   }
   
   
    /**
     * 다이제스트 값을 계산해서 그 결과값을 리턴한다.
     *  초기화 시에 Base64 인코딩 여부 설정에 따라 리턴값이 다르다.
     * @param1 다이제스트가 업데이트되는 바이트로 데이타를 처리한다.
     * @return 계산된 다이제스트의 바이트 복사본(byte array copy)
     */
	public byte[] digest(byte[] data){
		if (b64Encode) return Base64Util.encode(md.digest(data)).getBytes();
		else return md.digest(data);
	}
	

   /**
    * 바이트 어레이의 계산된 다이제스트를 복사한다. <code>digest(byte[], int, int)</code>
    * 에 의해 다이제스트 값을 계산하면 다이제스트는 자동적으로 초기화 상태가
    * 된다. 즉 <code>digest()</code>이 호출된 직후 처럼 초기화되며 생성자로부터
    * 생성되는 상태와 동일하다.
    * @param1 다이제스트를 복사하기 위한 버퍼. 이 버퍼는 별도로 할당받은 변수 
    *			  이어야 한다. 
    * @param2 <code>buf</code>내에 오프셋으로 다이제스트를 쓰기 시작하는 위치.
    * @param3 얼마나 많은 바이트를 소유할 수 있는지. 최소한 다이제스트 길이와 같
    *			  아야 한다. 			  
    * @return 현재 buf에 저장된 다이제스트 길이
    * @see java.security.MessageDigest#reset()
    * @exception DigestException 다이제스트가 에러인 경우
    */

	public int digest(byte[] data, int offset, int len)
		throws DigestException {
	
		return md.digest(data, offset, len);
	}

   /**
    * 초기값으로 다이제스트를 리셋한다.
    */
	public void reset() {
		md.reset();
	} 
   
   
    /**
     * 주어진 알고리즘으로 주어진 데이터의 다이제스트를 계산해 Base64 인코딩된 문자열로 리턴한다.
     * @param1 사용할 알고리즘명 
     * @param2 다이제스트 처리를 하고자 하는 데이터
     * @exception NoSuchAlgorithmException
     *				 식별된 알고리즘이 없는 경우
     * @exception NoSuchProviderException
     * 				해당 프로바이더가 등록되어 있지 않은 경우
     *		
     */
	public static String digest(String algorithm, byte[] data) 
		throws NoSuchAlgorithmException, NoSuchProviderException {
		MessageDigest md;
		try {
		   	md = MessageDigest.getInstance(algorithm, "ZenveTia_advance");
		} catch (NoSuchAlgorithmException nsae){
			throw new NoSuchAlgorithmException();
		} catch (NoSuchProviderException nspe){
		   throw new NoSuchProviderException();
		}  
		return Base64Util.encode(md.digest(data));
	}


	 /**
     * DB 키와 주어진 시각 문자열(년~분)로 SHA1 해쉬를 계산해 Base64 인코딩된 문자열로 리턴한다.
     * 실패한 경우 null을 리턴한다.
     * @param1 년부터 분까지의 시각 문자열
	 */
	public static String getDBHash(	String dbTimeFromYearToMin) {
		
		byte DB_KEY[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
                            
		try{
		    MDUtil mu= new MDUtil();
			mu.update(DB_KEY);
			mu.update(dbTimeFromYearToMin.getBytes());

			return Base64Util.encode(mu.digest());
		}
		catch(Exception e){
			return null;
		}
	}

	/**
	 * DB 키와 현재 시각(년~분)으로 SHA1 해쉬를 계산해 Base64 인코딩된 문자열로 리턴한다.
	 * 실패한 경우 null을 리턴한다.
	 */
	public static String getDBHash() {
		
		byte DB_KEY[] = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };
							
		try{
			String nowTime = TimeUtil.getTime();
			nowTime = nowTime.substring(0, 12);
		    MDUtil mu= new MDUtil();
			mu.update(DB_KEY);
			mu.update(nowTime.getBytes());
			return Base64Util.encode(mu.digest());
		}
		catch(Exception e){
			return null;
		}
	}
    
    
    /**
	 * 에러메세지를 가져온다.
	 * @return String 에러메세지
	 */
	public String getErrorMsg(String langMode){
		
		CommonLog commonLog = new CommonLog();

		if(langMode.equals("1")){
			return this.errorMsg;
		} else if(langMode.equals("2")){
			return commonLog.convertLogLang(this.errorCode, langMode);
		}
		else{
			return "1: Korean, 2: English Error Message return. language mode check.";
		}
	}
	
	public String getErrorMsg(){
		return this.errorMsg;
	}
	
}
