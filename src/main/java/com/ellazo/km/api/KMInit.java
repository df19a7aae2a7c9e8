package com.ellazo.km.api;

import com.ellazo.km.logging.KMLoggerFactory;
import com.sg.common.configuration.ConfigureException;
import com.sg.common.configuration.ConfigureLoader;

import java.io.IOException;

import zenvetia.core.provider.ZenveTia;
import zenvetia.crypto.util.Base64Util;

/**
 * KM 초기화
 * 설정, 로그 및 인증서 저장소를 초기화한다 .
 */
public class KMInit {
	
	private static boolean initialized;
	
	static {
		// Registers the ZenveTia provider once, at class load, even if init is never called.
		ZenveTia.addProvider();
		initialized = false;
	}
	
	/**
	 * 초기화
	 * @param homedir 
	 * @throws IOException
	 * @throws ConfigureException
	 * @throws KMCryptoException
	 */
	public synchronized static void init(String homedir) throws IOException, ConfigureException, KMCryptoException {
		// Repeat calls return at once, even with a different homedir. If loading throws,
		// initialized stays false and a later call retries.
		if(initialized)
			return;
		ConfigureLoader loader = ConfigureLoader.getInstance("SG_KM");
		loader.setLogEnable(false);
		loader.load(homedir);
		KMLoggerFactory.getInstance().setConfig(loader.getConfigUtils());
		CertStore.initStore(loader.getConfigUtils());
		initialized = true;
	}
	
	/**
	 * KMnterface 테스트 메인
	 * @param args
	 */
	public static void main(String[] args) throws Exception {
			KMInit.init(".");
			KMSecretKey key = KMSecretKeyFactory.getInstance().generateSecretKey();
			KMCipher kmciph = new KMCipher("ARIA/CBC/PKCS5");
			kmciph.init(KMConstants.ENCRYPT_MODE, key);
			byte [] enc = kmciph.doFinal("123456".getBytes());
			System.out.println(Base64Util.encode(enc));
			
			// Re-init with the same key switches the same object to decryption.
			kmciph.init(KMConstants.DECRYPT_MODE, key);
			byte [] dec = kmciph.doFinal(enc);
			System.out.println(new String(dec));
	}
}
