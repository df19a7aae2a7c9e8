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
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 암호화 라이브러리
 * 보조적인 대칭키 암호화 암호화시에 사용한다 .
 */

class InnerCipher implements KMConstants{

	private static Logger log = KMLoggerFactory.getInstance().getLogger(InnerCipher.class);
	
	/**
	 * The text before the first '/' names the key algorithm for SecretKeySpec and
	 * SecretKeyFactory, for example "ARIA" from "ARIA/CBC/PKCS5".
	 */
	private String algorithm = "ARIA/CBC/PKCS5";
	
	private Cipher cipher = null;

	/**
	 * 생성자
	 */
	public InnerCipher() {
		this.algorithm = "ARIA/CBC/PKCS5";
		
	}
	
	/**
	 * 생성자
	 * @param alorithm 알고리즘
	 */
	public InnerCipher(String alorithm) {
		this.algorithm = alorithm;
	}

	/**
	 * 암호화 엔진을 초기화
	 * @param mode 암호/복호 선택 (ENCRYPT_MODE / DECRYPT_MODE)
	 * @param param 키/IV 정보
	 */
	public void init(int mode, CipherParameter param )
		throws KMCryptoException {
			
		// This runs outside the try block. An algorithm with no token throws
		// NoSuchElementException unwrapped.
		StringTokenizer st = new StringTokenizer(algorithm,"/");
		String algName = st.nextToken();
		
		try {
			// Each init builds a fresh Cipher, so re-initialising replaces all earlier state.
			cipher = Cipher.getInstance(algorithm, PROVIDER_NAME);
			
			KeySpec keySpec = new SecretKeySpec(param.getKey(), algName);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(algName, PROVIDER_NAME);
			SecretKey secretKey = keyFactory.generateSecret(keySpec);
			
			// With no IV, the provider chooses the IV; read it back with getIV().
			if(param.getIv()==null) {
				cipher.init(mode, secretKey);
			} else {
				IvParameterSpec ivp = new IvParameterSpec(param.getIv());
				cipher.init(mode, secretKey, ivp);
			}
		} catch(NoSuchAlgorithmException ne) {
			throw new KMCryptoException(ne);
		} catch(NoSuchProviderException pe) {
			throw new KMCryptoException(pe);
		} catch(InvalidKeySpecException ke) {
			throw new KMCryptoException(ke);
		} catch(NoSuchPaddingException pe2) {
			throw new KMCryptoException(pe2);
		} catch(Exception e) {
			throw new KMCryptoException(e);
		}		
	}
	
	/**
	 * 암호화를 수행
	 * @param input 입력 
	 * @return 출력
	 */
	public byte[] update(byte[] input){
		// A null input throws NullPointerException here.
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
		// Every method except getAlgorithm and reset throws IllegalStateException until init has
		// run.
		checkState();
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
		checkState();
		
		byte[] resultbytes = null;
		try {
			resultbytes = cipher.doFinal(input, offset, len);
		}
		catch(IllegalBlockSizeException ie) {
			throw new KMCryptoException(ie);
		}
		catch(BadPaddingException be) {
			throw new KMCryptoException(be);
		}
		catch(Exception e) {
			throw new KMCryptoException(e);
		}
		return resultbytes;
	}
	
	/**
	 * 최종 암호화
	 * @return 출력 
	 */
	public byte[] doFinal() throws KMCryptoException {
		checkState();
		
		byte[] resultbytes = null;

		try {	
			// Finishing with an empty array flushes bytes buffered by update and applies padding.
			resultbytes = cipher.doFinal(new byte[0]);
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
		return resultbytes;
	}
	
	/**
	 * reset
	 */
	public void reset() {
		// Does nothing before init, and any exception during the reset is ignored.
		try {
			if(cipher!=null) 
				cipher.doFinal();
		} catch(Exception e) {}
	}
	
	/**
	 * getBlockSize
	 * @return size
	 */
	public int getBlockSize(){
		checkState();
		return cipher.getBlockSize();
	}

	/**
	 * getOutputSize
	 * @param input_len
	 * @return output size
	 */
	public int getOutputSize(int input_len){
		checkState();
		return cipher.getOutputSize(input_len);
	}
	
	/**
	 * getIV
	 * @return iv byte
	 */
	public byte[] getIV(){
		checkState();
		return cipher.getIV();
	}
	
	/**
	 * getAlgorithm
	 * @return algorithm
	 */
	public String getAlgorithm() {
		return algorithm;
	}

	private void checkState() {
		if(this.cipher==null) {
			throw new IllegalStateException("not initialized!!");
		}
	}
	
}
