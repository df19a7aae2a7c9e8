package zenvetia.crypto.util;

import com.ellazo.km.api.KMCipher;
import com.ellazo.km.api.KMCryptoException;
import com.ellazo.km.api.KMPrivateKey;
import com.ellazo.km.api.KMRSACipher;
import com.ellazo.km.api.KMSecretKey;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import zenvetia.core.provider.ZenveTia;
import zenvetia.crypto.asn1.Asn1Exception;

public class CipherUtil 
{
	private static String    uniqueinfo;                                // System unique info            
	protected String         algorithm;                                 // Cipher의 Algorithm
	protected String         algName;
	protected Cipher         cipher;                                    // 암복호화 Cipher
	protected SecretKey      secretKey;                                 // Symmertric 암호화 비밀키
	protected IvParameterSpec ivp = null;				                // IV 파라미터
	protected String         errorMsg;
	protected String         errorCode = "Error";
	protected String         stackTraceMsg;
	protected Debug          debug;
	private static boolean   OldDefaultSeedOp;              // true이면 고정된 기본 세션키를 사용한다.
	private final String[] asCipherAlgo = {"RSA","RSA-OAEPv2_1"};
	
	public static final int ENCRYPT_MODE = 1;
	public static final int DECRYPT_MODE = 2;
	public static final int SIGN = 0;  
	public static final int KM = 1;  
	public boolean isSYMMETRY = true;

	protected KMCipher kmCipher = null;
	protected KMRSACipher kmRSACipher = null;

	static 
	{
		ZenveTia.addProvider();

		Provider zenvetiaProvider = null;
		Provider[] providerlist = Security.getProviders();
		for(int i = 0; i < providerlist.length; i++){
			if (providerlist[i].toString().toUpperCase().indexOf("ZENVETIA_ADVANCE")> -1){
				zenvetiaProvider = providerlist[i];
				break;
			}
		}
		
		zenvetiaProvider.put("KeyGenerator.AES",                   "zenvetia.core.provider.cipher.AESKeyGenerator");
		zenvetiaProvider.put("SecretKeyFactory.AES",               "zenvetia.core.provider.cipher.AESSecretKeyFactory"); 
		zenvetiaProvider.put("Cipher.AES", 				 		   "zenvetia.core.provider.cipher.AES");
		zenvetiaProvider.put("AlgorithmParameters.AES/CBC", 	   "zenvetia.core.provider.pbe.PBEParameters");
		
		uniqueinfo = "zenvetia_unique";

		// 고정된 기본 세션키 사용
		OldDefaultSeedOp = true;
	}

	/****************************************************************************************************
	 *
	 * 암호화(데이터, 문자열, 파일, MAC, 전자봉투, 세션키) 함수 [RSA]
	 *
	 ****************************************************************************************************
	 */

	/**     
	 * 암호화모듈을 초기화한다. [RSA]
	 *
	 * @param certificate 암호화를 위한 상대방의 인증서 <br>
	 *
	 * @return 암호화 준비가 성공했는지 여부 (true 성공, false 실패)
	 */   
	public boolean encryptInit(byte[] certificate)
	{
		boolean isasCipherAlgo = false;
		for(int i=0; i<asCipherAlgo.length;i++)
			if(algorithm.equals(asCipherAlgo[i]))
				isasCipherAlgo = true;

		if(!isasCipherAlgo) {
			errorMsg = "대칭키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0085";
			return false;
		}

		try 
		{    
			// 공개키를 추출한다.
			CertUtil cu = new CertUtil(certificate);
			PublicKey pubKey = cu.getPublicKey();

			// Cipher 객체 생성 및 초기화
			cipher = Cipher.getInstance(algorithm,"ZenveTia_advance");
			
			// RSA-OAEPv2_1 암호화 알고리즘인 경우, 프로바이더의 "RSA-OAEPv2_1"이 OAEP 기반의 패딩을 사용

			cipher.init(ENCRYPT_MODE, pubKey);
		} 
		catch(NoSuchAlgorithmException nsae) 
		{
			errorMsg  = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(nsae);
			return false;
		}
		catch(NoSuchProviderException nspe)
		{
			errorMsg  = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(nspe);
			return false;
		}
		catch(NoSuchPaddingException nspad)
		{
			errorMsg  = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(nspad);
			return false;
		}
		catch(CertificateException ce)
		{
			errorMsg  = "인증서에 관련된 에러가 발생했습니다.";
			errorCode = "Error_0089";
			stackTraceMsg = Debug.logException(ce);
			return false;
		}
		catch(InvalidKeyException ike)
		{
			errorMsg  = "암호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_0090";
			stackTraceMsg = Debug.logException(ike);
			return false;
		}
		catch(Exception e)
		{
			errorMsg  = "RSA 암호화를 위한 초기화에 실패했습니다.";
			errorCode = "Error_0091";
			stackTraceMsg = Debug.logException(e);
			return false;
		}

		return true;
	}

	/**     
	 * 암호화모듈을 초기화한다. [RSA]
	 *
	 * @param cu 암호화를 위한 상대방의 인증서 <br>
	 *
	 * @return 암호화 준비가 성공했는지 여부 (true 성공, false 실패)
	 */     
	public boolean encryptInit(CertUtil cu)
	{
		boolean isasCipherAlgo = false;
		for(int i=0; i<asCipherAlgo.length;i++)
			if(algorithm.equals(asCipherAlgo[i]))
				isasCipherAlgo = true;

		if(!isasCipherAlgo) {
			errorMsg = "대칭키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0085";
			return false;
		}

		try
		{    
			// 공개키를 추출한다.
			PublicKey pubKey = cu.getPublicKey();

			// Cipher 객체 생성 및 초기화
			cipher = Cipher.getInstance(algorithm,"ZenveTia_advance");
			
			// RSA-OAEPv2_1 암호화 알고리즘인 경우, 프로바이더의 "RSA-OAEPv2_1"이 OAEP 기반의 패딩을 사용

			cipher.init(ENCRYPT_MODE, pubKey);
		} 
		catch(NoSuchAlgorithmException nsae) 
		{
			errorMsg  = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(nsae);
			return false;
		}
		catch(NoSuchProviderException nspe)
		{
			errorMsg  = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(nspe);
			return false;
		}
		catch(NoSuchPaddingException nspad)
		{
			errorMsg  = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(nspad);
			return false;
		}
		catch(InvalidKeyException ike)
		{
			errorMsg  = "암호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_0090";
			stackTraceMsg = Debug.logException(ike);
			return false;
		}
		catch(Exception e)
		{
			errorMsg  = "RSA 암호화를 위한 초기화에 실패했습니다.";
			errorCode = "Error_0091";
			stackTraceMsg = Debug.logException(e);
			return false;
		}

		return true;
	}

	/****************************************************************************************************
	 *
	 * 암호화(데이터, 문자열, 파일, MAC, 전자봉투, 세션키) 함수[대칭키]
	 *
	 ****************************************************************************************************
	 */

	/**     
	 * 세션키로 암호화 모듈을 초기화한다. [PBE and Symetric Key/IV]
	 *
	 * @param seedKey 세션키 값 <br>
	 *                20byte 이하이면 세션키로, 20byte보다 크면 구조체 키 정보로 취급한다. <br>
	 *
	 * @return 암호화 준비가 성공했는지 여부 (true 성공, false 실패)
	 */   
	public boolean encryptInitBySymetricKey(byte[] seedKey)
	{
		return encryptInitBySeed(seedKey);
	}
	
	/**     
	 * 세션키로 암호화 모듈을 초기화한다. [PBE and Symetric Key/IV]
	 *
	 * @param seedKey 세션키 값 <br>
	 *                20byte 이하이면 세션키로, 20byte보다 크면 구조체 키 정보로 취급한다. <br>
	 *
	 * @return 암호화 준비가 성공했는지 여부 (true 성공, false 실패)
	 */   
	public boolean encryptInitBySeed(byte[] seedKey)
	{
		// 알고리즘이 RSA인지 검사
		if(algorithm.equals("RSA")) {
			// 공개키 알고리즘의 경우에 대한 처리
			errorMsg = "공개키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0092";
			return false;
		}

		try
		{
			/**
			 * 세션키가 20byte 이하이면 세션키로 취급한다.
			 */
			if (seedKey.length <= 20)
			{
				// Cipher 객체 생성 및 초기화
				cipher = Cipher.getInstance(algorithm,"ZenveTia_advance");
				KeySpec keySpec = new SecretKeySpec(seedKey, algName);
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName,"ZenveTia_advance");
				secretKey = keyFactory.generateSecret(keySpec);
			}
			/**
			 * 20byte보다 크면 구조체 키 정보로 취급한다.
			 */
			else
			{
				// 알고리즘 및 패딩 초기화
				StructureKeyUtil structureKeyUtil = new StructureKeyUtil();
				/**
				 * 구조체 키를 파싱해서 알고리즘을 셋팅한다.
				 * 파싱에 실패하면 기존 알고리즘(algorithm)을 그대로 쓴다.
				 */
				String tmpalgorithm = algorithm;
				algorithm = structureKeyUtil.algorithmCode2AlgorithmName(seedKey);

				StringTokenizer st = null;
				try {
					st = new StringTokenizer(algorithm, "/");
					// IV/키 값 초기화
					byte[] iv = structureKeyUtil.getIv(seedKey);
					byte[] key = structureKeyUtil.getSymetricKey(seedKey);
					algName = st.nextToken();

					// 추출한 키와 IV로 초기화한다.
					return encryptInit(key, iv);

				}catch(Exception e) {          	
					algorithm = tmpalgorithm;
					
					// Cipher 객체 생성 및 초기화
					cipher = Cipher.getInstance(algorithm,"ZenveTia_advance");
					KeySpec keySpec = new SecretKeySpec(seedKey, algName);
					SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName,"ZenveTia_advance");
					secretKey = keyFactory.generateSecret(keySpec);
				}
			}
		} 
		catch(NoSuchAlgorithmException nsae)
		{
			errorMsg  = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(nsae);
			return false;
		}
		catch(NoSuchProviderException nspe)
		{
			errorMsg  = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(nspe);
			return false;
		}
		catch(InvalidKeySpecException ikse)
		{
			errorMsg  = "지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			errorCode = "Error_0094";
			stackTraceMsg = Debug.logException(ikse);
			return false;
		}
		catch(NoSuchPaddingException nspad)
		{
			errorMsg  = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(nspad);
			return false;
		}
		catch (Exception e) 
		{    	    	
			errorMsg = "잘못된 대칭키 입니다. 키길이가 잘못되었거나 null입니다.";
			errorCode = "Error_0093";
			stackTraceMsg = Debug.logException(e);
			return false;
		}

		return true;
	}


	/**     
	 * 세션키로 암호화 모듈을 초기화한다. [Symetric Key/IV]
	 *
	 * @param seedKey 세션키 값 <br>
	 *
	 * @param iv IV 값             <br>
	 *
	 * @return 암호화 준비가 성공했는지 여부 (true 성공, false 실패)
	 */  
	public boolean encryptInit(byte[] seedKey, byte[] iv)
	{
		// 알고리즘이 RSA인지 검사
		if(algorithm.equals("RSA")) {
			// 공개키 알고리즘의 경우에 대한 처리
			errorMsg = "공개키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0092";
			return false;
		}

		// IV 초기화
		ivp = new IvParameterSpec(iv);

		try
		{
			// Cipher 객체 생성 및 초기화
			cipher = Cipher.getInstance(algorithm,"ZenveTia_advance");
			KeySpec keySpec = new SecretKeySpec(seedKey, algName);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName,"ZenveTia_advance");
			secretKey = keyFactory.generateSecret(keySpec);

		}catch(NoSuchAlgorithmException nsae) 
		{
			errorMsg  = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(nsae);
			return false;
		}
		catch(NoSuchProviderException nspe)
		{
			errorMsg  = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(nspe);
			return false;
		}
		catch(InvalidKeySpecException ikse)
		{
			errorMsg  = "지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			errorCode = "Error_0094";
			stackTraceMsg = Debug.logException(ikse);
			return false;
		}
		catch(NoSuchPaddingException nspad)
		{
			errorMsg  = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(nspad);
			return false;
		}

		return true;
	}

	/**     
	 * 난수로 생성된 세션키로 암호화 모듈을 초기화한다.
	 *
	 *
	 * @return 암호화모듈 초기화 성공시 사용된 세션키, 초기화 실패시 null
	 */  
	public byte[] encryptInit()
	{
		// 알고리즘이 RSA인지 검사
		if(algorithm.equals("RSA")) {
			// 공개키 알고리즘의 경우에 대한 처리
			errorMsg = "공개키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0092";
			return null;
		}

		byte[] seedKey = RandomUtil.genRand(16);

		try
		{
			// Cipher 객체 생성 및 초기화
			cipher = Cipher.getInstance(algorithm,"ZenveTia_advance");
			KeySpec keySpec = new SecretKeySpec(seedKey, algName);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName,"ZenveTia_advance");
			secretKey = keyFactory.generateSecret(keySpec);

		}catch(NoSuchAlgorithmException nsae) 
		{
			errorMsg  = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(nsae);
			return null;
		}
		catch(NoSuchProviderException nspe)
		{
			errorMsg  = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(nspe);
			return null;
		}
		catch(InvalidKeySpecException ikse)
		{
			errorMsg  = "지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			errorCode = "Error_0094";
			stackTraceMsg = Debug.logException(ikse);
			return null;
		}
		catch(NoSuchPaddingException nspad)
		{
			errorMsg  = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(nspad);
			return null;
		}

		return seedKey;
	}

	/**     
	 * 초기화된 암호화 모듈에 데이터를 올린다.
	 *  
	 * @param data 업데이트될 암호화 대상 데이터
	 * 
	 * @return 암호화된 결과값, 실패시 null 
	 */  
	public byte[] encryptUpdate(byte[] data)
	{
		byte[] encData = null;

		/**
		 * 암복호화 모듈이 초기화 되었는지 검사한다.
		 */
		if (cipher == null)
		{
			errorMsg = "암호화 모듈 초기화가 수행되지 않았습니다.";
			errorCode = "Error_0095";
			return null;
		}

		try
		{
			if(algName.equals("SEED")) {
				// SEED 알고리즘을 사용하고 대칭키가 16byte가 아니면 Exception발생
				if(secretKey.getEncoded().length != 16) throw new InvalidKeyException();
			}

			boolean isasCipherAlgo = false;
			for(int i=0; i<asCipherAlgo.length;i++)
				if(algorithm.equals(asCipherAlgo[i]))
					isasCipherAlgo = true;

			if(!isasCipherAlgo) {
				// 암호화하기 위해 Cipher 객체를 초기화한다.
				if(ivp == null) cipher.init(ENCRYPT_MODE, secretKey);
				else cipher.init(ENCRYPT_MODE, secretKey, ivp);
			}

			// 암호화를 수행한다.
			encData = cipher.doFinal(data);
		}
		catch(IllegalBlockSizeException ibse)
		{
			errorMsg  = "암호화를 위한 블럭 사이즈가 올바르지 않습니다.";
			errorCode = "Error_0096";
			stackTraceMsg = Debug.logException(ibse);
			return null;
		}
		catch(BadPaddingException bpe)
		{
			errorMsg  = "암호화를 위한 패딩이 올바르지 않습니다.";
			errorCode = "Error_0097";
			stackTraceMsg = Debug.logException(bpe);
			return null;
		}
		catch(InvalidKeyException ike)    
		{
			errorMsg  = "암호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_0090";
			stackTraceMsg = Debug.logException(ike);
			return null;
		}
		catch(InvalidAlgorithmParameterException iape)
		{
			errorMsg  = "암호화를 위한 알고리즘이 올바르지 않습니다.";
			errorCode = "Error_0098";
			stackTraceMsg = Debug.logException(iape);
			return null;
		}
		catch(ArrayIndexOutOfBoundsException aioobe)    
		{
			errorMsg  = "암호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_0090";
			stackTraceMsg = Debug.logException(aioobe);
			return null;
		}
		catch(Exception e)
		{
			errorMsg  = e.toString() +" : 데이터 암호화에 실패 했습니다.";
			errorCode = "Error_0099";
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		return encData;
	}

	/**     
	 * File 입력을 받아서 암호화하여 파일에 기록한다.
	 * 
	 * @param is File InputStream
	 * @param encFileName 암호화되어 저장될 파일 이름
	 * 
	 * @return 암호화 작업 성공 여부
	 * 
	 * @throws Exception
	 */  
	public boolean encryptUpdate(InputStream is,String encFileName) 
	throws Exception
	{
		// 암복호화 모듈이 초기화 되었는지 검사한다.
		if (cipher == null)
		{
			errorMsg = "암호화 모듈 초기화가 수행되지 않았습니다.";
			errorCode = "Error_0095";
			return false;
		}

		try
		{
			if(algName.equals("SEED")) {
				// SEED 알고리즘을 사용하고 대칭키가 16byte가 아니면 Exception발생
				if(secretKey.getEncoded().length != 16) throw new InvalidKeyException();
			}

			boolean isasCipherAlgo = false;
			for(int i=0; i<asCipherAlgo.length;i++)
				if(algorithm.equals(asCipherAlgo[i]))
					isasCipherAlgo = true;

			if(!isasCipherAlgo) {			
				// 암호화하기 위해 Cipher 객체를 초기화한다.
				if(ivp == null) cipher.init(ENCRYPT_MODE, secretKey);
				else cipher.init(ENCRYPT_MODE, secretKey, ivp);
			}
		}
		catch(InvalidKeyException ike)
		{
			errorMsg  = "암호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_0090";
			stackTraceMsg = Debug.logException(ike);
			return false;
		}
		catch(InvalidAlgorithmParameterException iape)
		{
			errorMsg  = "암호화를 위한 알고리즘이 올바르지 않습니다.";
			errorCode = "Error_0098";
			stackTraceMsg = Debug.logException(iape);
			return false;
		}
		catch(ArrayIndexOutOfBoundsException aioobe)
		{
			errorMsg  = "암호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_0090";
			stackTraceMsg = Debug.logException(aioobe);
			return false;
		}
		catch(Exception e)
		{
			errorMsg  = e.toString() +" : 데이터 암호화에 실패 했습니다.";
			errorCode = "Error_0099";
			stackTraceMsg = Debug.logException(e);
			return false;
		}


		int readLength = 0;
		int length=1024;
		byte[] readBuffer = new byte[length];

		// 암호화 데이터를 파일에 기록하기 위해 FileOutputStream 객체 생성
		FileOutputStream fileoutput = null;
		try
		{
			fileoutput = new FileOutputStream(encFileName);
		} 
		catch (FileNotFoundException fnfe)
		{  
			errorMsg = fnfe.toString();
			return false;        
		}

		try
		{
			while((readLength = is.read(readBuffer)) > 0 )
			{
				// 버퍼가 가득 찰 때까지 읽어서 패킷 크기를 맞춘다.
				int n;
				while(readLength < length && (n = is.read(readBuffer, readLength, length - readLength)) > 0)
					readLength += n;
				byte[] encbyte = cipher.doFinal(readBuffer, 0, readLength);
                                // 한번 읽어들인 패킷을 파일에 쓴다.
				fileoutput.write(encbyte);
                                // 버퍼를 flush 시킨다.
				fileoutput.flush();
			}
		}
		catch(IllegalStateException e)
		{
			errorMsg = e.toString();
			return false;
		}
		catch(IOException e)
		{
			errorMsg = e.toString();
			return false;
		}
		catch(Exception e)
		{
			errorMsg = e.toString();
			return false;
		}
		finally
		{
			// Input/Output Stream을 닫는다.
			try
			{
				if(is != null) is.close();
				if(fileoutput != null) fileoutput.close();
			} 
			catch (Exception ce) 
			{
				is = null;
				fileoutput = null;
			}
		}
		
		return true;
	}

	/**
	 * 초기화된 암호화 모듈을 종료한다.
	 */
	public void encryptFinal() 
	{  
		// doFinal() 함수 호출
		doFinal();
	}

	/****************************************************************************************************
	 *
	 * 복호화 (데이터, 문자열, 파일, MAC, 전자봉투, 세션키) 함수 [RSA]
	 *
	 ****************************************************************************************************
	 */

	/**     
	 * 복호화모듈을 초기화한다. [RSA]
	 *
	 * @param privKey 복호화를 위한 개인키 <br>
	 *
	 * @return 복호화모듈 초기화 성공 여부 (true 성공, false 실패)
	 */       
	public boolean decryptInit(PrivateKey privKey) 
	{
		boolean isasCipherAlgo = false;
		for(int i=0; i<asCipherAlgo.length;i++)
			if(algorithm.equals(asCipherAlgo[i]))
				isasCipherAlgo = true;

		if(!isasCipherAlgo) {
			errorMsg = "대칭키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0085";
			return false;
		}

		try
		{
			// Cipher 객체 생성 및 초기화
			cipher = Cipher.getInstance(algorithm,"ZenveTia_advance");
			
			// RSA-OAEPv2_1 암호화 알고리즘인 경우, 프로바이더의 "RSA-OAEPv2_1"이 OAEP 기반의 패딩을 사용

			cipher.init(DECRYPT_MODE, privKey);

		}
		catch(InvalidKeyException ike)
		{
			errorMsg  = "복호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_00100";
			stackTraceMsg = Debug.logException(ike);
			return false;
		}
		catch(Exception e)
		{
			errorMsg  = e.toString();
			stackTraceMsg = Debug.logException(e);
			return false;
		}

		return true;
	}

	/**     
	 * 복호화모듈을 초기화한다. [RSA]
	 *
	 * @param encKeyBytes 복호화를 위한 개인키 <br>
	 * @param passwd 개인키 패스워드        <br>
	 *
	 * @return 복호화모듈 초기화 성공 여부 (true 성공, false 실패)
	 */       
	public boolean decryptInit(byte[] encKeyBytes, String passwd)
	{
		boolean isasCipherAlgo = false;
		for(int i=0; i<asCipherAlgo.length;i++)
			if(algorithm.equals(asCipherAlgo[i]))
				isasCipherAlgo = true;

		if(!isasCipherAlgo) {
			errorMsg = "대칭키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0085";
			return false;
		}

		try
		{    
			// 개인키를 추출한다.
			KeyUtil ku = new KeyUtil(encKeyBytes);
			PrivateKey privKey = ku.getPrivateKey(passwd);

			// Cipher 객체 생성 및 초기화
			cipher = Cipher.getInstance(algorithm,"ZenveTia_advance");
			
			// RSA-OAEPv2_1 암호화 알고리즘인 경우, 프로바이더의 "RSA-OAEPv2_1"이 OAEP 기반의 패딩을 사용

			cipher.init(DECRYPT_MODE, privKey);

		} 
		catch(NoSuchAlgorithmException nsae) 
		{
			errorMsg  = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(nsae);
			return false;
		}
		catch(NoSuchProviderException nspe)
		{
			errorMsg  = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(nspe);
			return false;
		}
		catch(InvalidKeySpecException ikse)
		{
			errorMsg  = "지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			errorCode = "Error_0094";
			stackTraceMsg = Debug.logException(ikse);
			return false;
		}
		catch(InvalidBase64Exception ibe)
		{
			errorMsg  = "Base64 인코딩이 잘못되었습니다.";
			errorCode = "Error_00101";
			stackTraceMsg = Debug.logException(ibe);
			return false;
		}
		catch(NoSuchPaddingException nspad)
		{
			errorMsg  = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(nspad);
			return false;
		}catch(Asn1Exception asn1e)
		{
			errorMsg  = "잘못된 개인키 형식 입니다.";
			errorCode = "Error_00118";
			stackTraceMsg = Debug.logException(asn1e);
			return false;
		}
		catch(InvalidKeyException ike)
		{
			errorMsg  = "복호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_00100";
			stackTraceMsg = Debug.logException(ike);
			return false;
		}
		catch(Exception e)
		{
			errorMsg  = e.toString();
			stackTraceMsg = Debug.logException(e);
			return false;
		}

		return true;
	}

	/****************************************************************************************************
	 *
	 * 복호화(데이터, 문자열, 파일, MAC, 전자봉투, 세션키) 함수[대칭키]
	 *
	 ****************************************************************************************************
	 */

	/**     
	 * 세션키로 복호화 모듈을 초기화한다. [PBE and Symetric Key/IV]
	 *
	 * @param seedKey 세션키 값 <br>
	 *                20byte 이하이면 세션키로, 20byte보다 크면 구조체 키 정보로 취급한다. <br>
	 *
	 * @return 복호화 준비가 성공했는지 여부 (true 성공, false 실패)
	 */   
	public boolean decryptInit(byte[] seedKey)
	{
		// 알고리즘이 RSA인지 검사
		if(algorithm.equals("RSA")) {
			// 공개키 알고리즘의 경우에 대한 처리
			errorMsg = "공개키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0092";
			return false;
		}

		try
		{  
			/**
			 * 세션키가 20byte 이하이면 세션키로 취급한다.
			 */
			if (seedKey.length <= 20)
			{
				// Cipher 객체 생성 및 초기화
				cipher = Cipher.getInstance(algorithm,"ZenveTia_advance");
				KeySpec keySpec = new SecretKeySpec(seedKey, algName);
				SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName,"ZenveTia_advance");
				secretKey = keyFactory.generateSecret(keySpec);
			}
			/**
			 * 20byte보다 크면 구조체 키 정보로 취급한다.
			 */
			else
			{
				// 알고리즘 및 패딩 초기화
				StructureKeyUtil structureKeyUtil = new StructureKeyUtil();
				/**
				 * 구조체 키를 파싱해서 알고리즘을 셋팅한다.
				 * 파싱에 실패하면 기존 알고리즘(algorithm)을 그대로 쓴다.
				 */
				String tmpalgorithm = algorithm;
				algorithm = structureKeyUtil.algorithmCode2AlgorithmName(seedKey);

				StringTokenizer st = null;
				try {
					st = new StringTokenizer(algorithm, "/");
					// IV/키 값 초기화
					byte[] iv = structureKeyUtil.getIv(seedKey);
					byte[] key = structureKeyUtil.getSymetricKey(seedKey);
					algName = st.nextToken();

					// 추출한 키와 IV로 초기화한다.
					return decryptInit(key, iv);

				}catch(Exception e){         	
					algorithm = tmpalgorithm;
					
					// Cipher 객체 생성 및 초기화
					cipher = Cipher.getInstance(algorithm,"ZenveTia_advance");
					KeySpec keySpec = new SecretKeySpec(seedKey, algName);
					SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName,"ZenveTia_advance");
					secretKey = keyFactory.generateSecret(keySpec);
				}
			}
		} 
		catch(NoSuchAlgorithmException nsae) 
		{
			errorMsg  = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(nsae);
			return false;
		}
		catch(NoSuchProviderException nspe)
		{
			errorMsg  = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(nspe);
			return false;
		}
		catch(InvalidKeySpecException ikse)
		{
			errorMsg  = "지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			errorCode = "Error_0094";
			stackTraceMsg = Debug.logException(ikse);
			return false;
		}
		catch(NoSuchPaddingException nspad)
		{
			errorMsg  = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(nspad);
			return false;
		}
		catch (Exception e) 
		{
			errorMsg = "잘못된 대칭키 입니다. 키길이가 잘못되었거나 null입니다.";
			errorCode = "Error_0093";
			stackTraceMsg = Debug.logException(e);
			return false;
		}

		return true;
	}

	/**     
	 * 세션키로 복호화 모듈을 초기화한다. [Symetric Key/IV]
	 *
	 * @param seedKey 세션키 값 <br>
	 *
	 * @param iv IV 값             <br>
	 *
	 * @return 복호화 준비가 성공했는지 여부 (true 성공, false 실패)
	 */    
	public boolean decryptInit(byte[] seedKey, byte[] iv)
	{
		// IV 초기화
		ivp = new IvParameterSpec(iv);

		// 알고리즘이 RSA인지 검사
		if(algorithm.equals("RSA")) {
			// 공개키 알고리즘의 경우에 대한 처리
			errorMsg = "공개키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0092";
			return false;
		}

		try
		{  
			// Cipher 객체 생성 및 초기화
			cipher = Cipher.getInstance(algorithm,"ZenveTia_advance");
			KeySpec keySpec = new SecretKeySpec(seedKey, algName);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName,"ZenveTia_advance");
			secretKey = keyFactory.generateSecret(keySpec);
		} 
		catch(NoSuchAlgorithmException nsae) 
		{
			errorMsg  = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(nsae);
			return false;
		}
		catch(NoSuchProviderException nspe)
		{
			errorMsg  = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(nspe);
			return false;
		}
		catch(InvalidKeySpecException ikse)
		{
			errorMsg  = "지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			errorCode = "Error_0094";
			stackTraceMsg = Debug.logException(ikse);
			return false;
		}
		catch(NoSuchPaddingException nspad)
		{
			errorMsg  = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(nspad);
			return false;
		}

		return true;
	}

	/**     
	 * 기본 세션키(OldDefaultSeedOp가 아니면 난수로 생성된 세션키)로 복호화 모듈을 초기화한다.
	 * 
	 * @return 복호화 준비가 성공했는지 여부 (true 성공, false 실패)
	 */    
	public boolean decryptInit() 
	{
		// 알고리즘이 RSA인지 검사
		if(algorithm.equals("RSA")) {
			// 공개키 알고리즘의 경우에 대한 처리
			errorMsg = "공개키 알고리즘에는 적용할 수 없는 초기화 메소드입니다.";
			errorCode = "Error_0092";
			return false;
		}

		byte[] seedKey = null;
		if(OldDefaultSeedOp){ 
			String seed ="0123456789012345";
			seedKey = seed.getBytes();
		} else {
			seedKey = RandomUtil.genRand(16);
		}

		try
		{  
			// Cipher 객체 생성 및 초기화
			cipher = Cipher.getInstance(algorithm,"ZenveTia_advance");
			KeySpec keySpec = new SecretKeySpec(seedKey, algName);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName,"ZenveTia_advance");
			secretKey = keyFactory.generateSecret(keySpec);
		} 
		catch(NoSuchAlgorithmException nsae) 
		{
			errorMsg  = "지정한 알고리즘을 지원하지 않습니다.";
			errorCode = "Error_0086";
			stackTraceMsg = Debug.logException(nsae);
			return false;
		}
		catch(NoSuchProviderException nspe)
		{
			errorMsg  = "지정한 서비스 Provider를 찾을 수 없습니다.";
			errorCode = "Error_0087";
			stackTraceMsg = Debug.logException(nspe);
			return false;
		}
		catch(InvalidKeySpecException ikse)
		{
			errorMsg  = "지정한 알고리즘의 Key Spec을 지원하지 않습니다.";
			errorCode = "Error_0094";
			stackTraceMsg = Debug.logException(ikse);
			return false;
		}
		catch(NoSuchPaddingException nspad)
		{
			errorMsg  = "지정한 Padding 형식을 지원하지 않습니다.";
			errorCode = "Error_0088";
			stackTraceMsg = Debug.logException(nspad);
			return false;
		}

		return true;
	}

	/**     
	 * 복호화 모듈에 input data를 넣어서 복호화한다.
	 * 
	 * @param encData 복호화할 데이터
	 * 
	 * @return 복호화 데이터
	 */ 
	public byte[] decryptUpdate(byte[] encData)
	{
		byte[] data = null;

		try
		{                                
			if(algName.equals("SEED")) {
				// SEED 알고리즘을 사용하고 대칭키가 16byte가 아니면 Exception발생
				if(secretKey.getEncoded().length != 16) throw new InvalidKeyException();
			}

			boolean isasCipherAlgo = false;
			for(int i=0; i<asCipherAlgo.length;i++)
				if(algorithm.equals(asCipherAlgo[i]))
					isasCipherAlgo = true;

			if(!isasCipherAlgo) {
				// 복호화를 수행하기 위하여 Cipher 객체를 초기화한다.
				if(ivp == null) cipher.init(DECRYPT_MODE, secretKey);
				else cipher.init(DECRYPT_MODE, secretKey, ivp);
			}

			// 복호화를 수행한다.
			data = cipher.doFinal(encData);
		}
		catch(IllegalBlockSizeException ibse)
		{
			errorMsg  = "복호화를 위한 블럭 사이즈가 올바르지 않습니다.";
			errorCode = "Error_00102";
			stackTraceMsg = Debug.logException(ibse);
			return null;
		}
		catch(BadPaddingException bpe)
		{
			errorMsg  = "개인키와 공개키가 일치하는지 확인해 주십시요.";
			errorCode = "Error_00103";
			stackTraceMsg = Debug.logException(bpe);
			return null;
		}
		catch(InvalidKeyException ike)
		{
			errorMsg  = "복호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_00100";
			stackTraceMsg = Debug.logException(ike);
			return null;
		}
		catch(InvalidAlgorithmParameterException iape)
		{
			errorMsg  = "복호화를 위한 알고리즘이 올바르지 않습니다.";
			errorCode = "Error_00104";
			stackTraceMsg = Debug.logException(iape);
			return null;
		}
		catch(ArrayIndexOutOfBoundsException aioobe)
		{
			errorMsg  = "복호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_00100";
			stackTraceMsg = Debug.logException(aioobe);
			return null;
		}
		catch(Exception e)
		{
			errorMsg  = e.toString() +" : 데이터 복호화에 실패했습니다.";
			errorCode = "Error_00105";
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		return data;
	}

	/**     
	 * File 입력을 받아서 복호화하여 파일에 기록한다.
	 * 
	 * @param is File InputStream
	 * @param decFileName 복호화되어 저장될 파일 이름
	 * 
	 * @return 복호화 작업 성공 여부
	 * 
	 * @throws Exception
	 */  
	public boolean decryptUpdate(InputStream is,String decFileName) throws Exception
	{      
		try
		{
			
			if(algName.equals("SEED")) {
				// SEED 알고리즘을 사용하고 대칭키가 16byte가 아니면 Exception발생
				if(secretKey.getEncoded().length != 16) throw new InvalidKeyException();
			}

			boolean isasCipherAlgo = false;
			for(int i=0; i<asCipherAlgo.length;i++)
				if(algorithm.equals(asCipherAlgo[i]))
					isasCipherAlgo = true;

			if(!isasCipherAlgo) {						
				// 복호화를 수행하기 위하여 Cipher 객체를 초기화한다.
				if(ivp == null) cipher.init(DECRYPT_MODE, secretKey);
				else cipher.init(DECRYPT_MODE, secretKey, ivp);
			}
		}
		catch(InvalidKeyException ike)
		{
			errorMsg  = "복호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_00100";
			stackTraceMsg = Debug.logException(ike);
			return false;
		}
		catch(InvalidAlgorithmParameterException iape)
		{
			errorMsg  = "복호화를 위한 알고리즘이 올바르지 않습니다.";
			errorCode = "Error_00104";
			stackTraceMsg = Debug.logException(iape);
			return false;
		}
		catch(ArrayIndexOutOfBoundsException aioobe)
		{
			errorMsg  = "복호화를 위한 키가 올바르지 않습니다.";
			errorCode = "Error_00100";
			stackTraceMsg = Debug.logException(aioobe);
			return false;
		}
		catch(Exception e)
		{
			errorMsg  = e.toString() +" : 데이터 복호화에 실패했습니다.";
			errorCode = "Error_00105";
			stackTraceMsg = Debug.logException(e);
			return false;
		}

		int readLength = 0;
		int length=1024 + cipher.getBlockSize();
		byte[] readBuffer = new byte[length]; 

		// 복호화 데이터를 파일에 기록하기 위해 FileOutputStream 객체 생성
		FileOutputStream fileoutput = null;
		try
		{
			fileoutput = new FileOutputStream(decFileName);
		} 
		catch (FileNotFoundException fnfe)
		{           
			errorMsg = fnfe.toString();
			return false;        
		}

		try
		{        
			while((readLength = is.read(readBuffer)) > 0 )
			{
				// 버퍼가 가득 찰 때까지 읽어서 패킷 크기를 맞춘다.
				int n;
				while(readLength < length && (n = is.read(readBuffer, readLength, length - readLength)) > 0)
					readLength += n;
				// 한번 읽어들인 패킷을 복호화해서 파일에 쓴다.
				byte[] decbyte = cipher.doFinal(readBuffer, 0, readLength);
				fileoutput.write(decbyte);
                         	// 버퍼를 flush 시킨다.
				fileoutput.flush();
			}
		}
		catch(IllegalStateException e)
		{
			errorMsg = e.toString();
			return false;
		}
		catch(IOException e)
		{
			errorMsg = e.toString();
			return false;
		}
		catch(Exception e)
		{
			errorMsg = e.toString();
			return false;
		}
		finally
		{
			try
			{
				if(is != null) is.close();
				if(fileoutput != null) fileoutput.close();
			} 
			catch (Exception ce) 
			{
				is = null;
				fileoutput = null;
			}
		}
		
		return true;
	}


	/**
	 * 초기화된 복호화 모듈을 종료한다.
	 */
	public void decryptFinal()
	{ 
		doFinal();
	}

	/**
	 * 초기화된 암\복호화 모듈을 종료한다.
	 */    
	public void doFinal()
	{
		// 대칭키와 IV를 초기화한다.
		secretKey = null;
		ivp = null;
	}


	/**     
	 * 전자봉투용 데이터를 수신자 인증서로 암호화한다. [RSA]
	 *  
	 * @param certBytes 전자봉투의 수신자 인증서
	 * @param data 전자봉투로 암호화할 데이터
	 * 
	 * @return Base64 인코딩된 암호문, 초기화 실패시 null
	 */ 
	public static String encryptRSA(byte[] certBytes, byte[] data)
	{
		CipherUtil cu = new CipherUtil("RSA");

		// 암호화 초기화
		if (!cu.encryptInit(certBytes))
		{
			return null;
		}

		// Update
		byte[] encData = cu.encryptUpdate(data);

		// 암호화 종료
		cu.encryptFinal();

		// 암호화된 값(Base64)을 리턴
		return Base64Util.encode(encData);
	}

	public static String encryptRSA(CertUtil certUtil, byte[] data)
	{
		CipherUtil cu = new CipherUtil("RSA");

		// 암호화 초기화
		cu.encryptInit(certUtil);

		// Update
		byte[] encData = cu.encryptUpdate(data);

		// 암호화 종료
		cu.encryptFinal();

		// 암호화된 값(Base64)을 리턴
		return Base64Util.encode(encData);
	}

	/**     
	 * 암호화된 데이터를 복호화한다. [RSA]
	 *  
	 * @param encKeyBytes 개인키 파일
	 * @param passwd 개인키 패스워드
	 * @param b64EncData 복호화 대상 데이터
	 * 
	 * @return 복호화된 데이터, 실패시 null
	 */ 
	public static byte[] decryptRSA(byte[] encKeyBytes, String passwd, String b64EncData)
	{
		byte[] encData;

		// 암호화된 값을 Base64 Decoding 한다.
		try
		{
			encData = Base64Util.decode(b64EncData);
		}
		catch(InvalidBase64Exception ivb64e)
		{
			return null;
		}

		CipherUtil cu = new CipherUtil("RSA");
		// 복호화 초기화
		cu.decryptInit(encKeyBytes, passwd);

		// Update
		byte[] data = cu.decryptUpdate(encData);

		// 복호화 종료
		cu.decryptFinal();

		return data;
	}

	/**     
	 * [un]Wrapping된 패스워드로 암호화된 데이터를 복호화한다. [RSA]
	 *  
	 * @param encKeyBytes 개인키 byte array
	 * @param encpasswd 개인키 패스워드의 Wrapping된 Base64 입력값
	 * @param b64EncData 복호화 대상 데이터
	 * 
	 * @return 복호화된 데이터, 실패시 null
	 */ 
	public static byte[] decryptEncPassRSA(byte[] encKeyBytes, String encpasswd, String b64EncData)
	{
		byte[] encData;

		// 암호화된 값을 Base64 Decoding 한다.
		try
		{
			encData = Base64Util.decode(b64EncData);
		}
		catch(InvalidBase64Exception ivb64e)
		{
			return null;
		}

		CipherUtil cu = new CipherUtil("RSA");

		// 패스워드를 unwrapping
		String passwd = "";
		try
		{
			passwd = envDecrypt(encpasswd);
		}
		catch(Exception e)
		{
			return null;
		}

		// 패스워드가 복호화 되지 않았으면 에러처리
		if(passwd.equals(""))
		{
			return null;
		}

		// 복호화 초기화
		cu.decryptInit(encKeyBytes, passwd);

		// Update
		byte[] data = cu.decryptUpdate(encData);

		// 복호화 종료
		cu.decryptFinal();

		return data;
	}

	/**     
	 * 시스템 정보로 세션키를 만들어(OldDefaultSeedOp이면 고정된 기본 세션키) 세션키 초기화를 하고
	 * 입력된 문자열을 세션키로 암호화한다.
	 * 
	 * @param plain 암호화할 문자열
	 * 
	 * @return 암호화된 문자열, 암호화 작업에 실패시 null
	 */
	public static String encryptString(String plain) 
	{
		// java.util.Properties 로 부터 System Property 구하기
		Properties p = System.getProperties();
		StringBuffer sb = new StringBuffer();

		sb.append(p.getProperty("java.vm.vendor"));
		sb.append(p.getProperty("java.vendor.url"));
		sb.append(p.getProperty("path.separator"));
		sb.append(p.getProperty("file.encoding.pkg"));
		sb.append(p.getProperty("user.country"));
		sb.append(p.getProperty("java.awt.graphicsenv"));
		sb.append(p.getProperty("os.arch"));
		sb.append(p.getProperty("java.vm.specification.vendor"));
		sb.append(p.getProperty("os.name"));
		sb.append(p.getProperty("user.timezone"));
		sb.append(p.getProperty("file.encoding"));
		sb.append(p.getProperty("sun.arch.data.model"));
		sb.append(p.getProperty("java.specification.vendor"));
		sb.append(p.getProperty("user.language"));
		sb.append(p.getProperty("awt.toolkit"));
		sb.append(p.getProperty("java.vm.info"));
		sb.append(p.getProperty("java.vendor"));
		sb.append(p.getProperty("sun.cpu.endian"));
		sb.append(p.getProperty("sun.io.unicode.encoding"));
		sb.append(p.getProperty("sun.cpu.isalist"));

		String prop = sb.toString();
		byte[] seedKey = null;
		try
		{
			// MD Util을 사용해서 해시값 구함.
			MDUtil md = new MDUtil("MD5");
			md.update(prop.getBytes());
			seedKey = md.digest();
		}
		catch(Exception e)
		{
			return null;
		}

		// 기본 알고리즘의 대칭키 Cipher 생성
		CipherUtil cu = new CipherUtil();

		// OldDefaultSeedOp이면 고정된 기본 세션키를 사용한다.
		if(OldDefaultSeedOp){ 
			seedKey = null;
			seedKey = "0123456789012345".getBytes();
		}

		// 세션키로 초기화
		byte[] encBytes = null;
		cu.encryptInitBySeed(seedKey);

		encBytes = cu.encryptUpdate(plain.getBytes());

		cu = null;

		// 결과값을 Base64 encoding해서 리턴 
		return Base64Util.encode(encBytes);
	}

	/**     
	 * 시스템 정보로 세션키를 만들어(OldDefaultSeedOp이면 고정된 기본 세션키) 세션키 초기화를 하고
	 * 입력된 문자열을 세션키로 복호화한다.
	 * 
	 * @param enc 암호화된 문자열
	 * 
	 * @return 복호화된 문자열, 복호화 작업에 실패시 null
	 */
	public static String decryptString(String enc) 
	{
		// java.util.Properties 로 부터 System Property 구하기
		Properties p = System.getProperties();
		StringBuffer sb = new StringBuffer();

		sb.append(p.getProperty("java.vm.vendor"));
		sb.append(p.getProperty("java.vendor.url"));
		sb.append(p.getProperty("path.separator"));
		sb.append(p.getProperty("file.encoding.pkg"));
		sb.append(p.getProperty("user.country"));
		sb.append(p.getProperty("java.awt.graphicsenv"));
		sb.append(p.getProperty("os.arch"));
		sb.append(p.getProperty("java.vm.specification.vendor"));
		sb.append(p.getProperty("os.name"));
		sb.append(p.getProperty("user.timezone"));
		sb.append(p.getProperty("file.encoding"));
		sb.append(p.getProperty("sun.arch.data.model"));
		sb.append(p.getProperty("java.specification.vendor"));
		sb.append(p.getProperty("user.language"));
		sb.append(p.getProperty("awt.toolkit"));
		sb.append(p.getProperty("java.vm.info"));
		sb.append(p.getProperty("java.vendor"));
		sb.append(p.getProperty("sun.cpu.endian"));
		sb.append(p.getProperty("sun.io.unicode.encoding"));
		sb.append(p.getProperty("sun.cpu.isalist"));

		String prop = sb.toString();

		byte[] seedKey = null;
		try
		{
			// MD Util을 사용해서 해시값 구함.
			MDUtil md = new MDUtil("MD5");
			md.update(prop.getBytes());
			seedKey = md.digest();
		}
		catch(Exception e)
		{
			return null;
		}

		// 기본 알고리즘의 대칭키 Cipher 생성
		CipherUtil cu = new CipherUtil();

		// OldDefaultSeedOp이면 고정된 기본 세션키를 사용한다.
		byte[] encBytes = null;
		try{
			if(OldDefaultSeedOp){ 
				seedKey = null;
				seedKey = "0123456789012345".getBytes();
			}         

			encBytes = Base64Util.decode(enc);
			cu.decryptInit(seedKey);
			encBytes = cu.decryptUpdate(encBytes);

			cu = null;

		}catch(InvalidBase64Exception ivb64e){
			return null;	          		   	         		
		}catch(Exception e){
			return null;
		}

		if(encBytes == null)
			return null;

		return new String(encBytes);
	}

	/**     
	 * 특정 문자열을 시스템 정보구해서 암호화해주는 함수
	 * 
	 * @param s 암호화할 문자열
	 * 
	 * @return 암호화된 문자열
	 */       
	public static String envEncrypt(String s) throws Exception {
		// 시스템 정보 구하기
		String unique = getSysteminfo();

		// 해쉬 생성
		MDUtil mu = new MDUtil();
		mu.update(unique.getBytes());

		// 기본 알고리즘의 대칭키 Cipher 생성
		CipherUtil cu = new CipherUtil();

		// 해쉬값의 앞 16byte를 키로 사용한다.
		byte[] keyBytes = new byte[16];
		System.arraycopy(mu.digest(), 0, keyBytes, 0, keyBytes.length);

		byte[] key = keyBytes;

		cu.encryptInitBySeed(key);

		byte[] enc = cu.encryptUpdate(s.getBytes());

		cu = null;
		return Base64Util.encode(enc);
	}

	/**     
	 * 특정 문자열을 시스템 정보구해서 복호화 해주는 함수
	 * 
	 * @param s 복호화할 문자열
	 * 
	 * @return 복호화된 문자열
	 */  
	public static String envDecrypt(String s) throws Exception {
		// 시스템 정보 구하기
		String unique = getSysteminfo();

		// 해쉬 생성
		MDUtil mu = new MDUtil();
		mu.update(unique.getBytes());

		// 기본 알고리즘의 대칭키 Cipher 생성
		CipherUtil cu = new CipherUtil();

		// 해쉬값의 앞 16byte를 키로 사용한다.
		byte[] keyBytes = new byte[16];
		System.arraycopy(mu.digest(), 0, keyBytes, 0, keyBytes.length);

		byte[] key = keyBytes;      

		cu.decryptInit(key);

		byte[] dec = cu.decryptUpdate(Base64Util.decode(s));

		cu = null;
		return new String(dec);
	}

	/**     
	 * 시스템 정보 구하는 함수
	 * 
	 * 
	 * @return 시스템 unique 한 정보 
	 */
	private static String getSysteminfo() {
		if(uniqueinfo.equals("zenvetia_unique")){
			// java.util.Properties 로 부터 System Property 구하기
			Properties p = System.getProperties();
			String vender = p.getProperty("java.vm.vendor");
			String os     = p.getProperty("os.arch");
			Runtime rt = Runtime.getRuntime(); 
			Process proc = null;
			String cmd = null; 

			try{
				if((os.equals("x86") == false) && vender.indexOf("Sun") >= 0 || vender.indexOf("IBM") >= 0){
					cmd = "hostid";
					try{
						proc = rt.exec(cmd);
					}catch(Exception e){
						cmd = "EncPasswdEX.exe";
						proc = rt.exec(cmd);
					}
				}else if(vender.indexOf("Hewlett") >= 0)  {
					cmd = "uname -i";
					try{
						proc = rt.exec(cmd);
					}catch(Exception e){
						cmd = "uname -a";
						proc = rt.exec(cmd);
					}
				}else if(vender.indexOf("Compaq") >= 0)   {
					cmd = "uname -a";
					proc = rt.exec(cmd);
				}else{
					cmd = "EncPasswdEX.exe";
					try{
						proc = rt.exec(cmd);
					}catch(Exception e){
						cmd = "hostid";
						proc = rt.exec(cmd);
					}
				}
				// 명령 출력의 마지막으로 읽은 조각을 시스템 정보로 사용한다.
				InputStream in = proc.getInputStream();
				byte[] temp = new byte[1024];
				int n = 0;
				byte[] r = null;
				while((n = in.read(temp)) != -1) {
					r = new byte[n];
					System.arraycopy(temp,0,r,0,r.length);
				}
				in.close();
				proc.destroy();
				uniqueinfo = new String(r);
			}catch(Exception e){
				uniqueinfo = "zenvetia_unique";
				return uniqueinfo;
			}
			return uniqueinfo;
		}else{
			return uniqueinfo;
		}
	}

	/**     
	 * error 메시지를 language mode에 따라서 출력
	 * 
	 * @param langMode "1"-korean, "2"-english
	 * 
	 * @return 기본 error 메시지 출력
	 */ 
	public String getErrorMsg(String langMode)
	{
		CommonLog commonLog = new CommonLog();
		if (langMode.equals("1"))
			return errorMsg;
		else if (langMode.equals("2")){
			return commonLog.convertLogLang(errorCode, langMode);
		}
		else
			return "language mode Error. 1: Korean Error Message return, 2: English Error Message return.";
	}

	/**     
	 * 기본 error 메시지를 출력
	 * 
	 * 
	 * @return 기본 error 메시지 출력
	 */ 
	public String getErrorMsg()
	{
		return errorMsg;
	}

	/**     
	 * Error 스택 추적 메시지를 출력    <br>
	 * 
	 * @return  스택 추적 메시지 출력
	 */ 
	public String getStackTraceMsg()
	{
		return stackTraceMsg;
	}

	public CipherUtil()
	{
		this("SEED/CBC/PKCS5");
		debug = new Debug();
	}

	/****************************************************************************************************
	 *
	 * 생성자
	 *
	 ****************************************************************************************************
	 */

	/**     
	 * 암호 알고리즘을 입력받아 세션키 Cipher 인스턴스를 생성한다.       <br>	    
	 * @param algorithm 대칭키 알고리즘 적용정보                       <br>
	 *                   예) AES/ECB/PKCS5,AES/CBC/PKCS5               <br>
	 *                       SEED/ECB/PKCS5,SEED/CBC/PKCS5             <br>
	 *                       ...                                       <br>
	 */
	public CipherUtil( String algorithm) 
	{	    
		if(algorithm.equals("RSA")) {
			kmRSACipher = new KMRSACipher(algorithm);
			this.algorithm = algorithm;
			isSYMMETRY = false;
		} else if(algorithm.equals("ARIA")) {
			this.algorithm = "ARIA/CBC/PKCS5";
			kmCipher = new KMCipher(algorithm);
		} else {
			kmCipher = new KMCipher(algorithm);
			this.algorithm = algorithm;
		}

		StringTokenizer st = new StringTokenizer(algorithm, "/");
		algName = st.nextToken();
		debug = new Debug();
	}

	public void init(int mode, KMSecretKey key) throws KMCryptoException 
	{
		kmCipher.init( mode, key );
	}

	public void init(int mode, byte[] byteCertificate) throws KMCryptoException 
	{
		kmRSACipher.init( mode, byteCertificate );
	}

	public void init(int mode, KMPrivateKey pkey) throws KMCryptoException 
	{
		kmRSACipher.init( mode, pkey );
	}

	public byte[] update( byte[] byteData ) 
	{
		if (isSYMMETRY) 
			return kmCipher.update(byteData);
		else 
			return kmRSACipher.update(byteData);
	}

	public byte[] update( byte[] byteData, int offset, int length ) 
	{
		if (isSYMMETRY)
			return kmCipher.update(byteData, offset, length);
		else
			return kmRSACipher.update(byteData, offset, length);
	}

	public byte[] doFinal( byte[] byteData ) throws KMCryptoException 
	{
		if (isSYMMETRY)
			return kmCipher.doFinal(byteData);
		else
			return kmRSACipher.doFinal(byteData);
	}

	public byte[] doFinal( byte[] byteData, int offset, int length ) throws KMCryptoException 
	{
		if (isSYMMETRY)
			return kmCipher.doFinal(byteData, offset, length);
		else
			return kmRSACipher.doFinal(byteData, offset, length);
	}
}
