/*
 * Shared base for this package's PKCS#7 helpers. The static block loads the ZenveTia providers and
 * adds KCDSA signature, key factory and parameter names to the one called ZenveTia_advance, so
 * later lookups by those names resolve there. Instances carry an error message, an error code and
 * stack trace text, which methods such as decPassword set on failure and getErrorMsg reads back.
 * Static helpers tell PEM from DER by the header, wrap bytes in Base64 between the PKCS7 header
 * and footer, and copy streams. Instance helpers cut algorithm names down to their encryption
 * part.
 */
package zenvetia.crypto.util.impl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Provider;
import java.security.Security;

import zenvetia.core.provider.ZenveTia;
import zenvetia.crypto.util.CipherUtil;
import zenvetia.crypto.util.CommonLog;
import zenvetia.crypto.util.Debug;
import zenvetia.crypto.util.KicaUtil;
import zenvetia.io.Base64OutputStream;

public class P7Common {
	protected static final String P7_HEADER = "-----BEGIN PKCS7-----";
	protected static final String p7_FOOTER = "-----END PKCS7-----";

	/** PEM(BASE64 Encoding)으로 반환. */
	public static final int PEM = 0;
	/** DER(BINARY)로 반환. */
	public static final int DER = 1;
	/** DOCSIS(AUTH Message format)으로 반환. */
	public static final int DOCSIS_TYPE = 3;
	public static final int NORMAL_TYPE = 4;
	
	public static final int SIGN = 0;
	public static final int KM = 1;

	// 에러메세지
	/** 에러메세지, 에러메세지코드(code, 1: Korean, 2: English) */
	protected String errorMsg = "";
	protected String errorCode = "Error";
	protected String stackTraceMsg;

	protected Debug 	debug = new Debug();

    static {
       ZenveTia.addProvider();

       // 등록된 provider 중 ZenveTia_advance를 찾음
       Provider[] providerlist = Security.getProviders();
       Provider zenvetiaProvider = null;
       // The search takes the first provider whose uppercased description contains
       // ZENVETIA_ADVANCE. If none matches, zenvetiaProvider stays null, the first put below
       // throws, and class initialization fails.
       for(int i = 0 ; i < providerlist.length; i++){
    	   if(providerlist[i].toString().toUpperCase().indexOf("ZENVETIA_ADVANCE")  > -1) {
    		   zenvetiaProvider = providerlist[i];
    		   break;
    	   }
       }

	   // KCDSA 서명 알고리즘과 별칭을 provider에 등록
	   zenvetiaProvider.put("Signature.SHA1withKCDSA", "zenvetia.provider.kcdsa.KCDSAwithSHA1");
	   // Each alias maps another spelling or word order onto SHA1withKCDSA, so getInstance with,
	   // for example, KCDSA/SHA1 reaches the same implementation class.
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

	   // The KeyFactory and AlgorithmParameters entries map each name directly to its implementing
	   // class.
	   zenvetiaProvider.put("KeyFactory.KCDSA1","zenvetia.provider.kcdsa.KCDSAKeyFactory");

	   zenvetiaProvider.put("AlgorithmParameters.DSAwithHAS160AndSEED-CBC","zenvetia.provider.kcdsa.KCDSAParameters");
	   zenvetiaProvider.put("AlgorithmParameters.KCDSA1","zenvetia.provider.kcdsa.KCDSAAlgorithmParameters");
	   zenvetiaProvider.put("AlgorithmParameters.KCDSAPublicKey","zenvetia.provider.kcdsa.KCDSASignParameters");

    }

    /** 자세한 에러내용 */
	public String getStackTraceMsg() {
		return stackTraceMsg;
	}

	protected P7Common() {
	}

	public String getErrorMsg(String langMode)
	{
		CommonLog commonLog = new CommonLog();

		// Mode 1 returns the stored message unchanged. Mode 2 rebuilds it from errorCode. A null
		// mode throws.
		if(langMode.equals("1"))
		{
			return errorMsg;
		}
		else if(langMode.equals("2"))
		{
			return commonLog.convertLogLang(errorCode, langMode);
		}
		else
		{
			// Any other mode returns a fixed hint about the accepted values instead of an error
			// message.
			return "1: Korean, 2: English Error Message return. language mode check.";
		}
	}

	public String getErrorMsg() {
		return errorMsg;
	}

    /**
     * DER 인지 검증
     */
    static boolean isDER(byte[] pkcs7Bytes){
        // Only as many leading bytes as the PEM header string has are compared. Anything that does
        // not start with that header counts as DER. Input shorter than the header makes arraycopy
        // throw.
        byte[] headerBytes = new byte[P7_HEADER.length()];
        System.arraycopy(pkcs7Bytes, 0, headerBytes, 0, headerBytes.length);
        if(KicaUtil.equalsBinData(headerBytes, P7_HEADER.getBytes())) return false;
        return true;
    }

	/**
	 * byte[]을 PEM String으로 반환
	 */
	static String toPemString(byte[] encoded)
		throws IOException {
			return new String(toPemData(encoded));
	}

	/**
	 * byte[]을 PEM byte[]으로 반환
	 */
	static byte[] toPemData(byte[] encoded)
		throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Base64OutputStream b64Stream = new Base64OutputStream(out, P7_HEADER, p7_FOOTER);
			// out is read only after b64Stream is closed in the finally block, so anything the
			// Base64 stream writes on close is part of the result; a failure while closing is
			// ignored.
			try {
				b64Stream.write(encoded);
			} finally {
				if(b64Stream != null) {
					try { b64Stream.close(); } catch(IOException ex) { }
				}
			}
			return out.toByteArray();
	}

	/**
	 * InputStream → OutputStream 복사
	 *
	 * @param is
	 * @param out
	 * @throws IOException
	 */
	static int copyStream(InputStream is, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int totalLength = 0, readLength = 0;
		// Reads until read returns -1, and a zero-length read just continues the loop. The total
		// counts every byte written to out, so 2500 input bytes arriving as reads of 1024, 1024
		// and 452 return 2500.
		while((readLength = is.read(buffer)) >= 0) {
			totalLength += readLength;
			out.write(buffer, 0, readLength);
		}
		out.flush();
		return totalLength;
	}

	String getEncryptionNameWithSignName(String signAlgorithm) {
		final String WITH = "WITH";
		// The name is uppercased first, so the result is always uppercase. For SHA256withRSA, WITH
		// is found at index 6 and RSA is returned.
		signAlgorithm = signAlgorithm.toUpperCase();
		int idx = signAlgorithm.indexOf(WITH);
		if (idx > 0)
			return signAlgorithm.substring(idx + WITH.length());
		else {
			// SHA1/RSA or HAS160/RSA
			idx = signAlgorithm.lastIndexOf("/");
			// Without WITH, the text after the last slash is taken, so SHA1/RSA gives RSA. A name
			// with no slash past its first character comes back whole, apart from the uppercasing.
			if (idx > 0)
				return signAlgorithm.substring(idx + "/".length());
			else
				return signAlgorithm;
		}
	}

	String decPassword(String encpass)
	{
		CipherUtil cipherutil = new CipherUtil("RSA");
		String passwd = "";
		try
		{
			// Decryption goes through the static envDecrypt. An exception and an empty result both
			// set Error_00112 with its message and return null, so callers must check for null.
			passwd = CipherUtil.envDecrypt(encpass);
		}
		catch(Exception e)
		{
			errorMsg = "패스워드 복호화에 실패하였습니다.";
			errorCode = "Error_00112";
            Debug.logException(e);
            return null;
		}

		if(passwd.equals(""))
		{
			errorMsg = "패스워드 복호화에 실패하였습니다.";
			errorCode = "Error_00112";
			return null;
		}

		return passwd;
	}

	/**
	 * Full Name을 입력받아 Encryption 이름을 반환한다.
	 *
	 * @param fullName
	 */
	String getEncryptionName(String fullName)
	{
		final String slash = "/";
		// Keeps the text before the first slash, so ARIA/CBC/PKCS5 gives ARIA. A name with no
		// slash, or one that starts with a slash, is returned unchanged.
		int idx = fullName.indexOf(slash);
		if (idx > 0)
			return fullName.substring(0, idx);
		else
			return fullName;
	}
}
