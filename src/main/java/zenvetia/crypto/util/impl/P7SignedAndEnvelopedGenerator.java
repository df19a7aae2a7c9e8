/*
 * Builds PKCS#7 SignedAndEnvelopedData messages: the content is signed with the signer's private
 * key and encrypted under a fresh symmetric session key, and that session key is RSA-encrypted for
 * each recipient certificate. The public overloads only adapt inputs (encrypted password, one
 * certificate or a CertUtil array, byte array or file) and outputs (PEM string, DER bytes or a
 * file). All of them lead into the stream-based genSignedAndEnvelopedData taking a PrivateKey,
 * except the alias-based pair, which signs through the KM key store and encrypts in memory.
 * Algorithm choices come from inherited fields (signAlgorithm, encAlgorithm, hashOid,
 * hashAlgorithm) and from isSignAttrEncrytion, so settings made on an instance carry into every
 * later call on it. Failures surface either as a null ContentInfo with the inherited errorMsg,
 * errorCode and stackTraceMsg filled in, or as exceptions, which the wrapper methods raise when
 * they see null.
 */
package zenvetia.crypto.util.impl;

import com.ellazo.km.api.KMKeyFactory;
import com.ellazo.km.api.KMPrivateKey;
import com.ellazo.km.api.KMSignature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashSet;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import zenvetia.core.provider.random.PrimeRandom;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.UTCTime;
import zenvetia.crypto.pkcs7.ContentInfo;
import zenvetia.crypto.pkcs7.ContentType;
import zenvetia.crypto.pkcs7.EncryptedContentInfo;
import zenvetia.crypto.pkcs7.IssuerAndSerialNumber;
import zenvetia.crypto.pkcs7.MessageDigest;
import zenvetia.crypto.pkcs7.RecipientInfo;
import zenvetia.crypto.pkcs7.SignedAndEnvelopedData;
import zenvetia.crypto.pkcs7.SignedAttributes;
import zenvetia.crypto.pkcs7.SignerInfo;
import zenvetia.crypto.pkcs7.SigningTime;
import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.CipherUtil;
import zenvetia.crypto.util.Debug;
import zenvetia.crypto.util.FileUtil;
import zenvetia.crypto.util.KeyUtil;
import zenvetia.crypto.util.RandomUtil;
import zenvetia.crypto.util.SignUtil;
import zenvetia.crypto.x509.AlgorithmId;
import zenvetia.io.Base64OutputStream;

public class P7SignedAndEnvelopedGenerator extends P7SignedDataGenerator {

    /**
     * Instance-wide switch read only in the signed-attribute branches: when true, the signature
     * bytes are encrypted with the same session key and IV as the content before going into
     * SignerInfo. It defaults to false and stays set for later calls until changed.
     */
    private boolean isSignAttrEncrytion = false;
	public void setisSignAttrEncrytion(boolean isEnc)
	{
		this.isSignAttrEncrytion = isEnc;
	}

	/**
	 * decPassword turns the encrypted password into the plain one; a null result is reported as
	 * false here, while the byte[] and String returning variants below throw a bare Exception
	 * instead.
	 */
	public boolean genEncPassSignedAndEnvelopedData(byte[] signPrivKey, String encpass, byte[] signCert, CertUtil[] recipCertUtil, String sourceFileName, String destFileName, int type, boolean isSignAttr) throws Exception{
		String passwd = decPassword( encpass );
		if (passwd == null) return false;
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, sourceFileName, destFileName, type, isSignAttr);
	}

	public boolean genEncPassSignedAndEnvelopedData(byte[] signPrivKey, String encpass, byte[] signCert, byte[] recipCert, String sourceFileName, String destFileName, int type, boolean isSignAttr) throws Exception{
		String passwd = decPassword( encpass );
		if (passwd == null) return false;
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, sourceFileName, destFileName, type, isSignAttr);
	}

	/**
	 * DER-returning variant: a failed password recovery throws rather than returning false, since
	 * there is no boolean result to carry it.
	 */
	public byte[] genEncPassSignedAndEnvelopedDataDer(byte[] signPrivKey, String encpass, byte[] signCert, CertUtil[] recipCertUtil, byte[] data, boolean isSignAttr) throws Exception{
		String passwd = decPassword( encpass );
		if (passwd == null) { throw new Exception(); }
		return genSignedAndEnvelopedDataDer(signPrivKey,  passwd, signCert, recipCertUtil, data, isSignAttr);
	}

	public byte[] genEncPassSignedAndEnvelopedDataDer(byte[] signPrivKey, String encpass, byte[] signCert, byte[] recipCert, byte[] data, boolean isSignAttr) throws Exception{
		String passwd = decPassword( encpass );
		if (passwd == null) { throw new Exception(); }
		return genSignedAndEnvelopedDataDer(signPrivKey,  passwd, signCert, recipCert, data, isSignAttr);
	}

	public String genEncPassSignedAndEnvelopedData(byte[] signPrivKey, String encpass, byte[] signCert, CertUtil[] recipCertUtil, byte[] data, boolean isSignAttr) throws Exception{
		String passwd = decPassword( encpass );
		if (passwd == null) { throw new Exception(); }
		return genSignedAndEnvelopedData(signPrivKey,  passwd, signCert, recipCertUtil, data, isSignAttr);
	}

	public String genEncPassSignedAndEnvelopedData(byte[] signPrivKey, String encpass, byte[] signCert, byte[] recipCert, byte[] data, boolean isSignAttr) throws Exception{
		String passwd = decPassword( encpass );
		if (passwd == null) { throw new Exception(); }
		return genSignedAndEnvelopedData(signPrivKey,  passwd, signCert, recipCert, data, isSignAttr);
	}
	
	/**
	 * Defaults isSignAttr to true, so the signature covers the signed attributes rather than the
	 * raw content.
	 */
	public String genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, byte[] data) throws Exception{
		return genSignedAndEnvelopedData(signPrivKey,  passwd, signCert, recipCert, data, true);
	}
	
	/**
	 * A null ContentInfo means the builder has already filled in the inherited error fields; it
	 * becomes an exception here, and a non-null one is DER encoded and then wrapped as PEM text by
	 * P7Common.
	 */
	public String genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, byte[] data, boolean isSignAttr) throws Exception{
		ContentInfo p7se = signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, data, isSignAttr);
		if (p7se==null) throw new Exception();
		return P7Common.toPemString(p7se.encode());
	}

	public String genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, CertUtil[] recipCertUtil, byte[] data) throws Exception{
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, data, true);
	}
	
	public String genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, CertUtil[] recipCertUtil, byte[] data, boolean isSignAttr) throws Exception{
		ContentInfo p7se = signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, data, isSignAttr);
		if (p7se==null) throw new Exception();
		return P7Common.toPemString(p7se.encode());
	}
	
	public byte[] genSignedAndEnvelopedDataDer(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, byte[] data) throws Exception{
		return genSignedAndEnvelopedDataDer(signPrivKey,  passwd, signCert, recipCert, data, true);
	}
	
	/**
	 * Same as the PEM variant but returns the DER encoding unchanged.
	 */
	public byte[] genSignedAndEnvelopedDataDer(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, byte[] data, boolean isSignAttr) throws Exception{
		ContentInfo p7se = signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, data, isSignAttr);
		if (p7se==null) throw new Exception();
		return p7se.encode();
	}
	
	public byte[] genSignedAndEnvelopedDataDer(byte[] signPrivKey, String passwd, byte[] signCert, CertUtil[] recipCertUtil, byte[] data) throws Exception{
		return genSignedAndEnvelopedDataDer(signPrivKey,  passwd, signCert, recipCertUtil, data, true);
	}
	
	public byte[] genSignedAndEnvelopedDataDer(byte[] signPrivKey, String passwd, byte[] signCert, CertUtil[] recipCertUtil, byte[] data, boolean isSignAttr) throws Exception{
		ContentInfo p7se = signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, data, isSignAttr);
		if (p7se==null) throw new Exception();
		return p7se.encode();
	}
	
	/**
	 * <pre>
	 * PKCS7 SignedAndEnvelopedData Msg를 생성한다.
	 * </pre>
	 * 
	 * @param signPrivKey byte[] (암호화된) PrivateKey
	 * @param passwd java.lang.String       PrivateKey 복호화 Password
	 * @param signCert java.lang.byte[]     서명용 인증서
	 * @param recipCert  java.lang.byte[] 암호화용 인증서
	 * @param sourceFileName java.lang.String 원본파일 경로명
	 * @param destFileName java.lang.String 저장될 파일명
	 * @param type int Base64 인코딩 결과 형식(0 : PEM format, 1 : DER format)
	 * @return 성공유무( true / false )
	 */
	public boolean genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, 
			byte[] recipCert, String sourceFileName, String destFileName, int type) throws Exception{
		return genSignedAndEnvelopedData( signPrivKey, passwd, signCert, recipCert, sourceFileName, destFileName, type, true);
	}

	/**
	 * <pre>
	 * PKCS7 SignedAndEnvelopedData Msg를 생성한다.
	 * </pre>
	 * 
	 * @param signPrivKey byte[] (암호화된) PrivateKey
	 * @param passwd java.lang.String       PrivateKey 복호화 Password
	 * @param signCert java.lang.byte[]     서명용 인증서
	 * @param recipCert  java.lang.byte[] 암호화용 인증서
	 * @param sourceFileName java.lang.String 원본파일 경로명
	 * @param destFileName java.lang.String 저장될 파일명
	 * @param type int Base64 인코딩 결과 형식(0 : PEM format, 1 : DER format)
	 * @param isSignAttr 서명시 Attr 사용 유무(true, false)
	 * @return 성공유무( true / false )
	 */
	public boolean genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, 
			byte[] recipCert, String sourceFileName, String destFileName, int type, boolean isSignAttr) throws Exception{
		
    	// Wraps the single recipient certificate in a one-element CertUtil array so the
    	// multi-recipient path does the work; a certificate CertUtil cannot parse fails here,
    	// before the source file is opened.
    	CertUtil[] recipCertUtil = new CertUtil[1];
    	recipCertUtil[0] = new CertUtil(recipCert);
    	return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, sourceFileName, destFileName, type, isSignAttr);
	}
	
	/**
	 * <pre>
	 * PKCS7 Detached SignedAndEnvelopedData Msg를 생성한다.
	 * </pre>
	 * 
	 * @param signPrivKey byte[] (암호화된) PrivateKey
	 * @param passwd java.lang.String       PrivateKey 복호화 Password
	 * @param signCert java.lang.byte[]     서명용 인증서
	 * @param recipCert  java.lang.byte[] 암호화용 인증서
	 * @param sourceFileName java.lang.String 원본파일 경로명
	 * @param encFileName java.lang.String 암호화된 데이터를 저장할 파일 경로명
	 * @param destFileName java.lang.String 저장될 파일명
	 * @param type int Base64 인코딩 결과 형식(0 : PEM format, 1 : DER format)
	 * @return 성공유무( true / false )
	 */
	public boolean genDetachedSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, 
			byte[] recipCert, String sourceFileName, String encFileName, String destFileName, int type, boolean isSignAttr) throws Exception{
		
    	// Detached form: the encrypted content is streamed into encFileName and the message
    	// written to destFileName carries no content, so a receiver needs both files.
    	CertUtil[] recipCertUtil = new CertUtil[1];
    	recipCertUtil[0] = new CertUtil(recipCert);
		ContentInfo p7e = null;
		java.io.FileInputStream contentStream = null;
		java.io.FileOutputStream cipherStream = null;
		try {
			try {
				// A missing source file records the error fields and rethrows, so callers get both
				// the exception and the message.
				contentStream = new java.io.FileInputStream(sourceFileName);
			} catch ( FileNotFoundException ex ) {
		        super.errorMsg 		= "전자 서명할 파일을 찾을 수 없습니다.";
		        super.errorCode 	= "Error_00162";
		        super.stackTraceMsg = Debug.logException(ex);
				throw ex;
			}
			try {
				// Error_00162 is shared with the source-file case; only errorMsg tells which file
				// failed.
				cipherStream = new java.io.FileOutputStream(encFileName);
			} catch ( FileNotFoundException ex ) {
		        super.errorMsg 		= "암호데이터를 저장할 파일을 만들 수 없습니다.";
		        super.errorCode 	= "Error_00162";
		        super.stackTraceMsg = Debug.logException(ex);
				throw ex;
			}
			// Passing a non-null output stream makes the builder write ciphertext straight to
			// encFileName instead of buffering it; signPrivKey is first decrypted with passwd
			// through KeyUtil.
			p7e = genSignedAndEnvelopedData(new KeyUtil(signPrivKey).getPrivateKey(passwd), signCert, recipCertUtil, contentStream, cipherStream, isSignAttr);
			if (p7e == null) throw new Exception(); 
		} finally {
			// Both streams are closed even when signing throws; close errors are swallowed so they
			// cannot replace the original exception.
			if (contentStream != null){ try{contentStream.close(); }catch (java.io.IOException ex){} }
			if (cipherStream != null){ try{cipherStream.close(); }catch (java.io.IOException ex){} }
		}
		try {
			// type 0 selects PEM via P7Common.toPemData; any other value writes the raw DER bytes.
			FileUtil.writeBytesToFile(
				(type == 0) ? P7Common.toPemData(p7e.encode()) : p7e.encode(), destFileName);
			return true;
		} catch ( java.io.IOException ex ){
			super.errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			super.errorCode = "Error_00160";
			super.stackTraceMsg = Debug.logException(ex);
			throw ex;
        } 
	}

	public boolean genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, 
			CertUtil[] recipCertUtil, String sourceFileName, String destFileName, int type) throws Exception{
		return genSignedAndEnvelopedData( signPrivKey, passwd, signCert, recipCertUtil, sourceFileName, destFileName, type, true);
	}

	public boolean genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, 
			CertUtil[] recipCertUtil, String sourceFileName, String destFileName, int type, boolean isSignAttr) throws Exception{
		
		ContentInfo p7e = null;
		java.io.FileInputStream contentStream = null;
		try {
			try {
				contentStream = new java.io.FileInputStream(sourceFileName);
			} catch ( FileNotFoundException ex ) {
		        super.errorMsg 		= "전자 서명할 파일을 찾을 수 없습니다.";
		        super.errorCode 	= "Error_00162";
		        super.stackTraceMsg = Debug.logException(ex);
				throw ex;
			}
			// A null output stream selects attached mode: the builder buffers the ciphertext in
			// memory and embeds it in the message.
			p7e = genSignedAndEnvelopedData(new KeyUtil(signPrivKey).getPrivateKey(passwd), signCert, recipCertUtil, contentStream, null, isSignAttr);
			if (p7e == null) throw new Exception(); 
		} finally {
			if (contentStream != null){ try{contentStream.close(); }catch (java.io.IOException ex){} }
		}
		
		try {
			FileUtil.writeBytesToFile(
				(type == 0) ? P7Common.toPemData(p7e.encode()) : p7e.encode(), destFileName);
			return true;
		} catch ( java.io.IOException ex ){
			super.errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			super.errorCode = "Error_00160";
			super.stackTraceMsg = Debug.logException(ex);
			throw ex;
        } 
	}
	
	/*
	 * 전자서명을 생성하고 SignedAndEnvelopedData 형식의 PKCS7 메시지를 생성한다.
	 */
	protected ContentInfo signedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, 
			byte[] recipCert, byte[] data, boolean isSignAttr) throws Exception
	{
		// Wraps the recipient certificate and the byte array as an in-memory stream; the null
		// output stream keeps the ciphertext inside the returned message.
		CertUtil[] cu = new CertUtil[1]; cu[0] = new CertUtil(recipCert);
		return genSignedAndEnvelopedData(new KeyUtil(signPrivKey).getPrivateKey(passwd), signCert, cu, new ByteArrayInputStream(data), null, isSignAttr);
	}
	
	/*
	 * 전자서명을 생성하고 SignedAndEnvelopedData 형식의 PKCS7 메시지를 생성한다.
	 */
	protected ContentInfo signedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, 
			CertUtil[] recipCertUtil, byte[] data, boolean isSignAttr) throws Exception
	{
		return genSignedAndEnvelopedData(new KeyUtil(signPrivKey).getPrivateKey(passwd), signCert, recipCertUtil, new ByteArrayInputStream(data), null, isSignAttr);
	}
	
	/**
	 * Builds the message in one pass over contentStream. With isSignAttr the plaintext is hashed
	 * while being encrypted and the signature covers the encoded signed attributes; without it a
	 * streaming signature covers the plaintext and is always encrypted with the session key. A
	 * non-null outputStream receives the ciphertext and the returned message omits it, while null
	 * buffers and embeds it. Returns null after setting the error fields when a certificate,
	 * cipher, signature or RSA step fails; stream I/O errors propagate.
	 */
	public ContentInfo genSignedAndEnvelopedData(PrivateKey signPrivKey, byte[] signCert, 
			CertUtil[] recipCerts, InputStream contentStream, OutputStream outputStream, boolean isSignAttr) throws Exception
	{
		CertUtil cu = null;
		try{
			cu = new CertUtil( signCert );
		}catch(Exception e){
			super.errorMsg = "서명용 인증서 초기화에 실패했습니다.";
			super.errorCode = "Error_00164";
			super.stackTraceMsg = Debug.logException(e);
			return null;
		}
		
		// The signature algorithm falls back to the signer certificate's own algorithm only when
		// unset, and the fallback is stored in the inherited field, so it sticks for later calls
		// on this instance.
		if ( signAlgorithm == null || signAlgorithm.length()==0 ) signAlgorithm = cu.getSigAlgName();
		// hashOid and hashAlgorithm are read only after this call, which takes the signature
		// algorithm name.
		setConvertHashIdentifiers(signAlgorithm); //해쉬 알고리즘 변경
		
		AlgorithmId hashAlgorithmId = new AlgorithmId(hashOid);
		// The single digest algorithm and the signer certificate go into sets because
		// SignedAndEnvelopedData takes collections.
		HashSet digestAlgos = new HashSet(); digestAlgos.add(hashAlgorithmId);
		HashSet certs = new HashSet(); certs.add(cu.getX509Certificate());
		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(cu.getX509Certificate());
		//세션키 생성
		byte[] keyData = null;
		byte[] ivData = null;
		Cipher cipher = null;
		try{
			// Cipher and key generator both come from the ZenveTia_advance provider; the generator
			// takes the bare name from getEncryptionName while the cipher takes the full
			// encAlgorithm transformation.
			cipher = Cipher.getInstance(encAlgorithm, "ZenveTia_advance");
			String cipherName = getEncryptionName(encAlgorithm);
			KeyGenerator kg = KeyGenerator.getInstance(cipherName,"ZenveTia_advance");
			kg.init(java.security.SecureRandom.getInstance("SHA1PRNG"));
			SecretKey secretKey = kg.generateKey(); 

			// The raw session key bytes are kept because they are reused to encrypt the signature
			// and to wrap the key for each recipient.
			keyData = secretKey.getEncoded();
			// IV length follows the cipher block size, so a 16-byte block gives a 16-byte IV; a
			// block size of 0 falls back to 16 bytes.
			ivData = P7EnvelopedDataGenerator.generateRandom(cipher.getBlockSize() > 0 ? cipher.getBlockSize() : 16);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(ivData));
		}catch(Exception e){
			e.printStackTrace();
			super.errorMsg = e.getMessage();
			super.stackTraceMsg = Debug.logException(e);
			return null;
		}
		
		// With no caller stream the ciphertext is collected in memory; isAttached remembers this
		// for building EncryptedContentInfo at the end.
		boolean isAttached = false;
		if(outputStream == null){
			isAttached = true;
			outputStream = new ByteArrayOutputStream();
		}
		// Everything written below passes through this cipher stream, so only ciphertext reaches
		// outputStream.
		CipherOutputStream cipherStream = new CipherOutputStream( outputStream, cipher );
		SignerInfo signerInfo = null;
		if(isSignAttr)
		{
			// The digest stream sits in front of the cipher stream, so each 8 KiB chunk is hashed
			// as plaintext and then encrypted in the same write.
			DigestOutputStream digestStream = new DigestOutputStream( cipherStream, getMessageDigest(hashAlgorithm));
			
			byte[] readBuffer = new byte[8 * 1024];
	        int readLength = 0;
	    
			// read returns -1 at end of stream, ending the loop; an empty stream gives the digest
			// of zero bytes.
			while((readLength = contentStream.read(readBuffer)) > 0){
				digestStream.write(readBuffer, 0, readLength);
			}
			// Closing ends the write chain before the digest is taken from the stream's own
			// MessageDigest.
			digestStream.close();
			HashSet signedAttr = new HashSet();
			// Content type, message digest and signing time form the signed attributes; the
			// content type OID matches the one given to EncryptedContentInfo below.
			signedAttr.add(new ContentType("1.2.840.113549.1.7.1"));
			signedAttr.add(new MessageDigest( digestStream.getMessageDigest().digest() ) );
			signedAttr.add( new SigningTime(new UTCTime(0)) );
			SignedAttributes signedAttributes = new SignedAttributes(signedAttr);
			SignUtil su = new SignUtil(signAlgorithm, false);
			byte[] signature = null;
			try{ 
				su.signInit(signPrivKey);
				// Only the encoded attribute set is signed, not the content; the content is bound
				// through the message-digest attribute.
				su.signUpdate(signedAttributes.encode());
				signature = su.signFinal();
			}
			catch(Exception e){
				super.errorMsg 		= su.getErrorMsg();
				super.stackTraceMsg = Debug.logException(e);
				return null;
		   	}
			if(isSignAttrEncrytion)
			{
	 			CipherUtil signcipher = new CipherUtil(encAlgorithm);
	 			try
	 			{
	 				// The signature is encrypted with the same key and IV as the content, so a
	 				// receiver must decrypt it with the recovered session key before verifying.
	 				signcipher.encryptInit(keyData, ivData);
	 				// 서명값 암호화
	 				signature = signcipher.encryptUpdate(signature);
	 				signcipher.encryptFinal();
	 			}
	 			catch(Exception e)
	 			{
	 				super.errorMsg 		= signcipher.getErrorMsg();
	 			    super.stackTraceMsg = Debug.logException(e);
	 			    return null;
	 			}
			}
			// The signer's algorithm entry comes from getEncryptionNameWithSignName, not the full
			// signature algorithm name.
			signerInfo = new SignerInfo(issuer, hashAlgorithmId, signedAttr, getEncryptionNameWithSignName(signAlgorithm), signature);
		}
		else
		{
			// The sign stream feeds each chunk both to the signature and on to the cipher stream,
			// so signing and encryption share one read of the content.
			SignOutputStream signStream = new SignOutputStream( getSignature( signAlgorithm, signPrivKey ), cipherStream );
			byte[] readBuffer = new byte[8 * 1024];
	        int readLength = 0;
			while((readLength = contentStream.read(readBuffer)) > 0){
				signStream.write(readBuffer, 0, readLength);
			}
			// The cipher stream is finished before sign() and before the buffered ciphertext is
			// read, so the last block is written out first.
			signStream.flush();			
			cipherStream.finish();
			byte[] signature = signStream.sign();		
 			
			// In this branch the signature is encrypted whatever isSignAttrEncrytion holds.
			CipherUtil signcipher = new CipherUtil(encAlgorithm);
 			try
 			{
 				signcipher.encryptInit(keyData, ivData);
 				// 서명값 암호화
 				signature = signcipher.encryptUpdate(signature);
 				signcipher.encryptFinal();
 			}
 			catch(Exception e)
 			{
 				super.errorMsg 		= signcipher.getErrorMsg();
 			    super.stackTraceMsg = Debug.logException(e);
 			    return null;
 			}
			// No signed attributes are passed, so this SignerInfo carries only the encrypted
			// signature over the content.
			signerInfo = new SignerInfo(issuer, hashAlgorithmId, null, getEncryptionNameWithSignName(signAlgorithm), signature);
		}
		// Only one signer is ever added; the content algorithm identifier built next carries the
		// IV so a receiver can set up decryption.
		HashSet signers = new HashSet(); signers.add(signerInfo);
		//암호화용 인증서로 세션키 암호화
		AlgorithmId algoId = P7EnvelopedDataGenerator.getAlgorithmId(encAlgorithm, ivData);
		
		HashSet recpts = new HashSet();
		
    	// One RSA cipher is reused; encryptInit runs again for each recipient certificate before
    	// its copy of the key is wrapped.
    	CipherUtil rsaCipher = new CipherUtil("RSA");
		// Each recipient gets its own RecipientInfo holding the same session key encrypted under
		// its public key; an empty array yields a message with no recipients.
		for ( int i=0; i < recipCerts.length; ++i)
		{
	        IssuerAndSerialNumber recipientId = new IssuerAndSerialNumber( recipCerts[i].getX509Certificate() );
	        AlgorithmId encAlgo = new AlgorithmId("1.2.840.113549.1.1.1");
	        rsaCipher.encryptInit(recipCerts[i]);
	        byte[] encSeedKey = rsaCipher.encryptUpdate(keyData);
	        // A null result aborts the whole message, so one unusable recipient certificate stops
	        // all of them.
	        if (encSeedKey == null){
				super.stackTraceMsg = rsaCipher.getStackTraceMsg();
				super.errorMsg 	= rsaCipher.getErrorMsg();
				return null;
	       	}
	       	rsaCipher.encryptFinal();
	        recpts.add(new RecipientInfo(recipientId, encAlgo, encSeedKey));	
		}
		EncryptedContentInfo eci = null;
		// Attached mode copies the buffered ciphertext into the message; detached mode leaves the
		// content out because it went to the caller's stream.
		if(isAttached){
			eci = new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId, ((ByteArrayOutputStream)outputStream).toByteArray());	
		} else {
			eci = new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId);	
		}

		// The outer ContentInfo tags the structure with the SignedAndEnvelopedData content type.
		return new ContentInfo("1.2.840.113549.1.7.4", 
			 	new SignedAndEnvelopedData(recpts, digestAlgos, eci, certs, null, signers)); 
	}
	
	/**
	 * <pre>
	 * PKCS7 SignedAndEnvelopedData Msg를 생성한다.</pre>
	 * 
	 * @param String alias 전자서명을 위한 PrivateKey의 인증서 매체번호
	 * @param int cert_index 전자서명을 위한 PrivateKey의 인증서 위치 번호
	 * @param recipCert  java.lang.byte[] 암호화용 인증서
	 * @param data byte[] 원본 데이터
	 * @return java.lang.String ( PEM 형식의 PKCS#7 인코딩 string )
	 */
	public String genSignedAndEnvelopedData(String alias,int cert_index, byte[] recipCert, byte[] data) throws Exception{
		// Uses the key store path with signed attributes always on, then Base64-encodes the DER
		// bytes between PKCS7 begin and end lines.
		ContentInfo p7se = signedAndEnvelopedData(alias, cert_index, recipCert, data, true);
		if (p7se==null) throw new Exception();
		String resultData = "";
		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		try{
			baos = new ByteArrayOutputStream();
        	bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----","-----END PKCS7-----");
        	bos.write(p7se.encode());
        	bos.flush();
			// The text is taken after flush; any error while encoding becomes a bare Exception
			// with no error fields set.
			resultData = baos.toString();
			bos.close();
        	baos.close();
		} catch (Exception e) {
			throw new Exception();			
		} finally{
			if(bos!=null) bos.close();
			if(baos!=null) baos.close();
		}
		return resultData;
	}
	
	/**
	 * <pre>
	 * PKCS7 SignedAndEnvelopedData Msg를 생성한다.</pre>
	 * 
	 * @param alias 전자서명을 위한 PrivateKey의 인증서 매체번호
	 * @param cert_index 전자서명을 위한 PrivateKey의 인증서 위치 번호
	 * @param recipCert  java.lang.byte[] 암호화용 인증서
	 * @param data byte[] 원본 데이터
	 * @param isSignAttr 서명시 Attr 사용 유무(true, false)
	 * @throws Exception
	 */
	protected ContentInfo signedAndEnvelopedData(String alias,int cert_index, byte[] recipCert, byte[] data, boolean isSignAttr) throws Exception{
		// Signs through the KM key store entry named by alias and cert_index and encrypts the
		// whole data array in memory for the one recipCert; unlike the stream path it fixes the
		// session key and IV at 16 bytes and maps encAlgorithm to an identifier itself.
		ContentInfo cInfo = new ContentInfo("1.2.840.113549.1.7.1", new OctetString( data ) );
		CertUtil cu = null;
		
		try{
			cu = new CertUtil(KMKeyFactory.getInstance().getCertificate(alias,cert_index));
		}catch(Exception e){
			super.errorMsg = "서명용 인증서 초기화에 실패했습니다.";
			super.errorCode = "Error_00164";
            super.stackTraceMsg = Debug.logException(e);
			return null;
		}
		// Here the hash identifiers always follow the signer certificate's algorithm, even when
		// signAlgorithm is already set.
		setConvertHashIdentifiers(cu.getSigAlgName());
		
		HashSet digestAlgos = new HashSet();
		AlgorithmId ai = new AlgorithmId(hashOid); 
		digestAlgos.add(ai);
		
		X509Certificate sigX509Cert = cu.getX509Certificate();
		
		HashSet certs = new HashSet(); 
		certs.add(sigX509Cert); 
		HashSet signers = new HashSet();
		
		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert); 
		
        //SEED 세션키 생성
        byte[] seedKey = null;
        
        try{
            // A 16-byte session key comes from RandomUtil, falling back to PrimeRandom.genSeed
            // when that throws.
            seedKey = RandomUtil.genRand(16);
        }catch(Exception e) {
            seedKey = PrimeRandom.genSeed(16);
        }
        // The IV is fixed at 16 bytes here, not taken from a cipher block size.
        byte[] iv = P7EnvelopedDataGenerator.generateRandom(16);
 
        //SignedAttribute(Content-Type, Message-Digest, Signing-Time) 생성
        SignerInfo signerInfo = null;
		if(isSignAttr)
		{
			HashSet signedAttr = new HashSet();
			ContentType  cType = new ContentType("1.2.840.113549.1.7.1");
			UTCTime      time = new UTCTime(0);
			SigningTime  sTime = new SigningTime(time);
			
	        // The hash is computed over the whole data array at once, using hashAlgorithm from the
	        // ZenveTia_advance provider.
	        java.security.MessageDigest md = java.security.MessageDigest.getInstance(hashAlgorithm,"ZenveTia_advance");
	        byte[] hashValue = md.digest(data);
	        MessageDigest mdAttr = new MessageDigest(hashValue);
	        signedAttr.add( cType );
	        signedAttr.add( mdAttr );
	        signedAttr.add( sTime ); 
	        
			SignedAttributes signedAttributes = new SignedAttributes(signedAttr);
			if ( signAlgorithm == null || signAlgorithm.length()==0 ) signAlgorithm = cu.getSigAlgName();
			// Private key and signer come from the KM key store; a null signature is reported with
			// only errorMsg set.
			KMPrivateKey key = KMKeyFactory.getInstance().getPrivateKey(alias,cert_index);
			KMSignature signer = new KMSignature(signAlgorithm);
			signer.init(key);
			byte[] signature = signer.sign(signedAttributes.encode());
			if (signature==null){
				super.errorMsg = "전자서명 생성에 실패하였습니다. 인증서 설정을 확인하세요.";
				return null;
			}
			
			if ( isSignAttrEncrytion )
			{
	 			CipherUtil signcipher = new CipherUtil(encAlgorithm);
	 			try
	 			{
	 				signcipher.encryptInit(seedKey, iv);
	 				// 서명값 암호화
	 				signature = signcipher.encryptUpdate(signature);
	 				signcipher.encryptFinal();
	 			}
	 			catch(Exception e)
	 			{
	 				super.errorMsg 		= signcipher.getErrorMsg();
	 			    super.stackTraceMsg = Debug.logException(e);
	 			    return null;
	 			}
			}
			
			signerInfo = new SignerInfo(issuer, ai, signedAttr, signAlgorithm, signature);	
		} else {

			if ( signAlgorithm == null || signAlgorithm.length()==0 ) signAlgorithm = cu.getSigAlgName();
			KMPrivateKey key = KMKeyFactory.getInstance().getPrivateKey(alias,cert_index);
			KMSignature signer = new KMSignature(signAlgorithm);
			signer.init(key);
			// Without attributes the raw data is signed, and the signature is always encrypted
			// with the session key below.
			byte[] signature = signer.sign(data);
			if (signature==null){
				super.errorMsg = "전자서명 생성에 실패하였습니다. 인증서 설정을 확인하세요.";
				return null;
			}
			
 			CipherUtil signcipher = new CipherUtil(encAlgorithm);
 			try
 			{
 				signcipher.encryptInit(seedKey, iv);
 				// 서명값 암호화
 				signature = signcipher.encryptUpdate(signature);
 				signcipher.encryptFinal();
 			}
 			catch(Exception e)
 			{
 				super.errorMsg 		= signcipher.getErrorMsg();
 			    super.stackTraceMsg = Debug.logException(e);
 			    return null;
 			}
			
			
			signerInfo = new SignerInfo(issuer, ai, null, signAlgorithm, signature);
		}
        
        signers.add(signerInfo);
        
		//암호화용 인증서로 암호화
		X509Certificate x509Cert = null;
		
		try{
			// cu now holds the recipient certificate, so the RSA wrap below uses the recipient's
			// key rather than the signer's.
			cu = new CertUtil( recipCert );
			x509Cert = cu.getX509Certificate();
		}catch(Exception e){
			super.errorMsg = "암호화용 인증서 초기화에 실패했습니다.";
			super.errorCode = "Error_00163";
            super.stackTraceMsg = Debug.logException(e);
			return null;
		}
		 
		CipherUtil cipher = new CipherUtil(encAlgorithm);

		byte[] encData = null;
		try{
			// The whole data is encrypted in one update, so it must fit in memory.
			cipher.encryptInit(seedKey, iv);
			encData = cipher.encryptUpdate(data);
			cipher.encryptFinal();
		}catch(Exception e){
			super.errorMsg 		= cipher.getErrorMsg();
			super.stackTraceMsg = Debug.logException(e);
			return null;
		}

		AlgorithmId algoId = null;
		
		// Only three encAlgorithm strings map to an identifier, and both ARIA names share one OID;
		// any other name returns null with errorMsg set.
		if ( encAlgorithm.equals("SEED/CBC/PKCS5") ){ 
			algoId = new AlgorithmId("1.2.410.200004.1.4", iv);
		}
		else if ( encAlgorithm.equals("ARIA/CBC/PKCS5") ){ 
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		}
		else if ( encAlgorithm.equals("ARIA")  ){
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		}		
		else {
			super.errorMsg = encAlgorithm + " 해당 알고리즘 식별자를 지원하지 않습니다.";
 			return null;
		}

		EncryptedContentInfo eci = new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId, encData);
        
        IssuerAndSerialNumber recipientId = new IssuerAndSerialNumber( x509Cert );
        AlgorithmId encAlgo = new AlgorithmId("1.2.840.113549.1.1.1");
        
		byte[] encSeedKey = null;
		// A fresh RSA CipherUtil wraps the session key; its encryptInit reports failure through a
		// false return rather than an exception.
		cipher = new CipherUtil("RSA");

		if (!cipher.encryptInit(cu)){
			super.errorMsg  = cipher.getErrorMsg();
			super.stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		} 
		
		encSeedKey = cipher.encryptUpdate(seedKey); 
		if (encSeedKey == null) {
			super.errorMsg 		= cipher.getErrorMsg();
			super.stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}
		cipher.encryptFinal();
				
        RecipientInfo recp = new RecipientInfo(recipientId, encAlgo, encSeedKey);
        HashSet recpts = new HashSet(); 
        recpts.add(recp);
		
		// Exactly one recipient and one signer go into this message, with the ciphertext embedded.
		SignedAndEnvelopedData se   = new SignedAndEnvelopedData(recpts, digestAlgos, eci, certs, null, signers);
		ContentInfo p7se = new ContentInfo("1.2.840.113549.1.7.4", se);
		
		return p7se;
	}
}
