package com.ellazo.km.api;

import com.ellazo.km.logging.KMLoggerFactory;
import com.sg.common.logging.Logger;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.StringTokenizer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>대칭키 암호 라이브러리 </P>
 * <ul>
 * <li>지원 알고리즘 </li>
 * <ul>
 *     <li>SEED</li>
 *     <li>ARIA</li>
 * </ul>
 * <li> 지원 운영 모드 </li>
 * <ul>
 * 	  <li>CBC</li>
 *     <li>CFB</li>
 *     <li>OFB</li>
 *     <li>CTR(추가된 특수한 항목)</li>
 * 	   </ul>
 * <li> 지원 패딩값 </li>
 * <ul>
 *     <li>PKCS5</li>
 *     <li>NoPadding(알고리즘/모드/NoPadding으로 지정해야 함)</li>
 * </ul>
 * </ul>
 */
public class KMCipher implements KMConstants {

	public static Logger log = KMLoggerFactory.getInstance().getLogger(KMCipher.class);
	
	Cipher cipher = null;
	String algorithm = null;
	CertStore store;

	/**
	 * 생성자
	 */
	public KMCipher() {
		store = CertStore.getInstance();
		this.algorithm = "ARIA/CBC/PKCS5";
	}
	
	/**
	 * 생성자
	 * @param algorithm 알고리즘
	 */
	public KMCipher(String algorithm) {
		store = CertStore.getInstance();
		this.algorithm = algorithm;
	}

	/**
	 * 암호화 엔진을 초기화
	 * @param mode 암호/복호 선택 (ENCRYPT_MODE / DECRYPT_MODE)
	 * @param key 키 정보
	 */
	public void init(int mode, KMSecretKey key ) throws KMCryptoException {
		String algName="";
		SecretKey secretKey;
		// The tokenizer runs before the try block, so an algorithm string with no token escapes as
		// NoSuchElementException.
		StringTokenizer st = new StringTokenizer(algorithm,"/");
		algName = st.nextToken();
		try{
			// A new Cipher per init lets one KMCipher encrypt and then decrypt with the same key,
			// as KMInit.main does.
			cipher = Cipher.getInstance(algorithm, PROVIDER_NAME);

			CipherParameter param = store.transform(key);
			KeySpec keySpec = new SecretKeySpec(param.getKey(), algName);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName, PROVIDER_NAME);
			secretKey = keyFactory.generateSecret(keySpec);
			
			if(cipher==null) {
				throw new KMCryptoException("initialize failure!!");
			}
			// The IV always comes from the key's CipherParameter. Unlike InnerCipher, there is no
			// path without an IV.
			IvParameterSpec ivp = new IvParameterSpec(param.getIv());
			cipher.init(mode, secretKey, ivp);
		}
		catch(NoSuchAlgorithmException ne) {
			throw new KMCryptoException(ne);
		}
		catch(NoSuchProviderException pe) {
			throw new KMCryptoException(pe);
		}
		catch(InvalidKeySpecException ke) {
			throw new KMCryptoException(ke);
		}
		catch(NoSuchPaddingException pe2) {
			throw new KMCryptoException(pe2);
		}
		catch(Exception e) {
			throw new KMCryptoException(e);
		}		
	}

	/**
	 * 암호화를 수행
	 * @param input 입력 
	 * @return 출력
	 */
	public byte[] update(byte[] input) {
		return update(input, 0, input.length);
	}
	
	/**
	 * 암호화를 수행
	 * @param input 입력 
	 * @param offset 시작위치
	 * @param len 길이 
	 * @return 출력
	 */
	public byte[] update(byte[] input, int offset, int len) {
		// update and doFinal do not check for init; before init, cipher is null and they throw
		// NullPointerException.
		return cipher.update(input, offset, len);
	}

	 
	/**
	 * 최종 암호화를 수행
	 * @param input 입력 
	 * @return 출력
	 */
	public byte[] doFinal(byte[] input) throws KMCryptoException {
		return doFinal(input, 0, input.length);
	}
	
	/**
	 * 최종 암호화를 수행
	 * @param input 입력 
	 * @param offset 시작위치
	 * @param len 길이 
	 * @return 출력
	 * @throws KMCryptoException
	 */
	public byte[] doFinal(byte[] input, int offset, int len) throws KMCryptoException {
		try {
			// Only state, block-size and padding errors are converted to KMCryptoException; any
			// other exception propagates unchanged.
			return cipher.doFinal(input, offset, len);
		}
		catch(IllegalStateException ie) {
			throw new KMCryptoException(ie);
		}
		catch(IllegalBlockSizeException ib) {
			throw new KMCryptoException(ib);
		}
		catch(BadPaddingException be) {
			throw new KMCryptoException(be);
		}
	}

	/**
	 *  최종 암호화를 수행 
	 * @param input 입력
	 * @param inputOffset 입력 시작위치
	 * @param len 길이
	 * @param output 출력
	 * @param outputOffset 출력 시작위치
	 * @return outout Len
	 * @throws KMCryptoException
	 */
	public int doFinal(byte[] input, int inputOffset, int len, byte[] output, int outputOffset)
		throws KMCryptoException {
		try {
			// output must have room from outputOffset for the whole result, or
			// ShortBufferException is wrapped.
			return cipher.doFinal(input, inputOffset, len, output, outputOffset);
		}
		catch(IllegalStateException ie) {
			throw new KMCryptoException(ie);
		}
		catch(IllegalBlockSizeException ib) {
			throw new KMCryptoException(ib);
		}
		catch(BadPaddingException be) {
			throw new KMCryptoException(be);
		}
		catch(ShortBufferException se) {
			throw new KMCryptoException(se);
		}
	}
	
	/**
	 * 최종 암호화
	 * @return 출력 
	 */
	public byte[] doFinal()  throws KMCryptoException {
		// Finishing with an empty array flushes buffered input and padding.
		return doFinal(new byte[0]);
	}

}
