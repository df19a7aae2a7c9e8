package com.ellazo.km.api;

import com.ellazo.km.logging.KMLoggerFactory;
import com.sg.common.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import zenvetia.crypto.util.CertUtil;

/**
 * <p>RSA,RSA-OAEP 암호 라이브러리 </P>
 * <ul>
 * <li>지원 알고리즘 </li>
 * <ul>
 *     <li>RSA</li>
 *     <li>RSA-OAEP v2.1</li> 
 * </ul>
 * </ul>
 */

public class KMRSACipher implements KMConstants {
    
	public static Logger log = KMLoggerFactory.getInstance().getLogger(KMRSACipher.class);

	Cipher cipher = null;
	String algorithm = null;
	boolean encrypting = false;
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	CertStore store;
	
	/**
	 * 생성자
	 */
	public KMRSACipher() {
		store = CertStore.getInstance();
		this.algorithm = "RSA";
	}
	
	/**
	 * 생성자
	 * @param algorithm 알고리즘
	 */
	public KMRSACipher(String algorithm) {
		store = CertStore.getInstance();
		this.algorithm = algorithm;
		
	}

	/**
	 * 암호화 엔진을 초기화
	 * @param mode 암호/복호 선택 (KMPrivateKey 는 DECRYPT_MODE 만 지원)
	 * @param privateKey private key
	 */
	public void init(int mode, KMPrivateKey privateKey )
		throws KMCryptoException {
        // The key is resolved before the mode is checked.
        PrivateKey privKey = store.transform(privateKey);
		// A private key supports decryption only. The mode check throws IllegalArgumentException
		// directly, not KMCryptoException.
		if(mode==ENCRYPT_MODE)
			throw new IllegalArgumentException("Encrypting is not supported with PrivateKey");
		try{
			cipher = Cipher.getInstance(algorithm, PROVIDER_NAME);
			// The provider's "RSA-OAEPv2_1" is RSA with OAEP padding; any other name keeps its
			// default padding for that algorithm.
			cipher.init(mode, privKey);			
		}
		catch(NoSuchAlgorithmException ne) {
			Object [] exArgs = new Object[]{ algorithm };
			throw new KMCryptoException(ne);
		}
		catch(NoSuchProviderException pe) {
			throw new KMCryptoException(pe);
		}
		catch(NoSuchPaddingException pe2) {
			throw new KMCryptoException(pe2);
		}
		catch(InvalidKeyException ie) {
			throw new KMCryptoException(ie);
		}
		catch(Exception e) {
			throw new KMCryptoException(e);
		}
	}
	
	/**
	 * 암호화 엔진을 초기화
	 * @param mode 암호/복호 선택 (인증서는 ENCRYPT_MODE 만 지원)
	 * @param certBytes 인증서 바이트 배열
	 */
	public void init(int mode, byte [] certBytes )
		throws KMCryptoException {
		// A certificate supports encryption only. This check is outside the try block, so the
		// IllegalArgumentException is not wrapped.
		if(mode==DECRYPT_MODE)
			throw new IllegalArgumentException("Decrypting is not supported with Certificate");
		try{
			cipher = Cipher.getInstance(algorithm, PROVIDER_NAME);
			// Certificate parsing failures reach the generic catch and become KMCryptoException.
			cipher.init(mode, new CertUtil(certBytes).getPublicKey());
		}
		catch(NoSuchAlgorithmException ne) {
			throw new KMCryptoException(ne);
		}
		catch(NoSuchProviderException pe) {
			throw new KMCryptoException(pe);
		}
		catch(NoSuchPaddingException pe2) {
			throw new KMCryptoException(pe2);
		}
		catch(InvalidKeyException ie) {
			throw new KMCryptoException(ie);
		}
		catch(Exception e) {
			throw new KMCryptoException(e);
		}
	}
	
	
	/**
	 * 암호화 업데이트
	 * @param input 입력 
	 * @param offset 시작위치
	 * @param len 길이
	 * @return 출력
	 */
	public byte[] update(byte[] input, int offset,int len) {
		// There is no init check; before init this throws NullPointerException.
		return cipher.update(input, offset, len);
	}

	public byte[] update(byte[] input){
		return update(input, 0, input.length);
	}

	/**
	 * 최종 암호
	 * @return 출력
	 */	
	public byte[] doFinal() throws KMCryptoException {
		try {
			// An empty final block completes whatever update has buffered.
			return cipher.doFinal(new byte[0]);
		}
		catch(IllegalStateException ie) {
			throw new KMCryptoException(ie);
		}
		catch(IllegalBlockSizeException ibe) {
			throw new KMCryptoException(ibe);
		}
		catch(BadPaddingException bpe) {
			throw new KMCryptoException(bpe);
		}
	}
	
	/**
	 * 암호화 수행
	 * @param input 입력 
	 * @return 출력
	 */
	public byte[] doFinal(byte [] input  ) throws KMCryptoException {
		return doFinal(input, 0, input.length);
	}

	
	/**
	 * 암호화 수행
	 * @param input 입력 
	 * @param offset 시작위치
	 * @param len 길이
	 * @return 출력
	 */
	public byte[] doFinal(byte [] input, int offset ,int len) throws KMCryptoException {
		try{
			// Only these three exception types are converted to KMCryptoException; anything else
			// propagates unchanged.
			return cipher.doFinal(input, offset, len);
		}
		catch(IllegalStateException ie) {
			throw new KMCryptoException(ie);
		}
		catch(IllegalBlockSizeException ibe) {
			throw new KMCryptoException(ibe);
		}
		catch(BadPaddingException bpe) {
			throw new KMCryptoException(bpe);
		}
	}

}
