/*
 * Builds, countersigns, verifies and inspects PKCS#7 signed, enveloped and signed-and-enveloped
 * messages from byte arrays, strings, streams or files, as raw DER or as Base64 framed by the
 * PKCS7 header and footer. Public entry points decode or read the input, hand the work to a
 * protected builder (signedData, envelopedData, signedAndEnvelopedData) or to a verifyPKCS7
 * overload, then armour or write the result. Keys arrive as password-protected bytes, raw RSA CRT
 * bytes or a KMKeyFactory alias and index, and the EncPass methods decrypt the password first.
 * Signing calls rewrite hashAlgorithm and hashOid, and verification fills recvData and certSet, so
 * concurrent calls on one instance overwrite each other's state.
 */
package zenvetia.crypto.util;

import com.ellazo.km.api.KMCipher;
import com.ellazo.km.api.KMKeyFactory;
import com.ellazo.km.api.KMPrivateKey;
import com.ellazo.km.api.KMSecretKey;
import com.ellazo.km.api.KMSecretKeyFactory;
import com.ellazo.km.api.KMSignature;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Provider;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import javax.crypto.Cipher;

import zenvetia.core.provider.ZenveTia;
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
import zenvetia.crypto.x509.Attribute;
import zenvetia.io.Base64InputStream;
import zenvetia.io.Base64OutputStream;
import zenvetia.provider.rsa.RSAPrivateCrtKey;

/**
 * PKCS#7 메시지를 사용하기 위한 각종 처리 클래스
 * Utility class for PKCS#7 signed data
 * Builds, countersigns and verifies PKCS#7 signed data, either PEM-armoured with the header and
 * footer below or raw DER. On failure, errorMsg, errorCode and stackTraceMsg hold the details for
 * the caller.
 */
public class PKCS7Util {

	
	/**
	 * Also serves as the PEM detector. Several methods copy the first bytes of their input,
	 * exactly as many as this string's 21 characters, and compare them with it. That copy throws
	 * for inputs shorter than 21 bytes and for null, so the behaviour of those methods on tiny
	 * inputs depends on where the copy sits relative to their try blocks.
	 */
	protected static final String P7_HEADER = "-----BEGIN PKCS7-----";
	/**
	 * Passed together with P7_HEADER to every Base64InputStream and Base64OutputStream. Many
	 * methods below repeat both strings as literals instead of using these constants, so changing
	 * the armour text here alone would leave those methods producing and expecting the old lines.
	 */
	protected static final String p7_FOOTER = "-----END PKCS7-----";

	/**
	 * Written by the verifyPKCS7 overloads and by getSignedTimeCore, and read back through
	 * getRecvData and the verifyFromFile methods. Several branches assign it before any signature
	 * is checked, so after a false result it can still hold the unverified or decrypted message.
	 * The file-based verifyPKCS7 leaves it untouched for signed data and stores null when the
	 * decrypted content went to a file.
	 */
	protected byte recvData[];		//verify*** 성공 후 recvData 에 원문이 저장됩니다.

	/**
	 * Replaced with the certificate set of the last parsed SignedData or SignedAndEnvelopedData,
	 * both by verification and by getSignedTimeCore. getCertificate and the isValidCertificate
	 * overloads read it, and it stays null until one of those has run. The countersigning methods
	 * declare a local certSet of their own, so they never change this field.
	 */
	protected Set certSet;  								 //검증을 위한 인증서의 집합

	/**
	 * Value of the PEM_OR_DER argument that selects Base64 text between the PKCS7 header and
	 * footer. Methods that take a plain int type instead compare against the literal 0, which
	 * means the same thing.
	 */
	public static final int PEM = 0;

	/**
	 * Value of PEM_OR_DER that selects the raw DER encoding. It matches the literal 1 that the
	 * methods with a plain type parameter test for.
	 */
	public static final int DER = 1;

	/**
	 * signType value that builds the SignedData with an empty content, giving a detached
	 * signature. The signedData builders embed the data only when signType is 4, so any value
	 * other than 4 behaves exactly like this one.
	 */
	public static final int DOCSIS_TYPE = 3;

	/**
	 * signType value that embeds the signed bytes as an OctetString inside the content. That gives
	 * an attached signature whose content verifyPKCS7 later reads back with getSignedMessage.
	 */
	public static final int NORMAL_TYPE = 4;

	/**
	 * Korean text describing the last failure. Nothing in this class ever clears it, so after a
	 * successful call it may still describe an earlier failure. Some failure paths set only this
	 * field and leave errorCode holding whatever an earlier failure wrote.
	 */
	protected String errorMsg="";      						 //에러시에 에러 메시지를 저장하는 변수

	/**
	 * Code paired with errorMsg. getErrorMsg("2") looks up the English text through CommonLog
	 * using this code, so a stale code or the default "Error" yields the text for that value
	 * instead of the current failure.
	 */
	protected String errorCode = "Error";

	/**
	 * Digest name handed to MDUtil and to java.security.MessageDigest. It must always name the
	 * same algorithm as hashOid, which setConvertHashIdentifiers keeps true by writing both fields
	 * together on every call.
	 */
	protected String hashAlgorithm="SHA1"; 				 //해쉬 알고리즘 값을 저장하는 변수

	/**
	 * When empty, each signing path falls back to the signature algorithm name that
	 * CertUtil.getSigAlgName reports for the signer certificate. A non-empty value set by the
	 * constructor overrides that for every signer this instance creates, including countersigners.
	 */
	protected String signAlgorithm="";						 //서명 알고리즘 값을 저장하는 변수	 

	/**
	 * Content cipher used by the enveloping builders. Only "SEED/CBC/PKCS5", "ARIA/CBC/PKCS5" and
	 * "ARIA" map to an algorithm identifier. Any other name makes those builders return null with
	 * an errorMsg, and the callers then throw.
	 */
	protected String encAlgorithm = "SEED/CBC/PKCS5";
	
	/**
	 * Read only in the signed-attributes branch of the signedAndEnvelopedData builders. When it is
	 * true, the signature value is also encrypted with the content key. The branch without signed
	 * attributes encrypts the signature whatever this flag says.
	 */
	private boolean isSignAttrEncrytion = false;
	
	/**
	 * Object identifier written into digestAlgorithms and into each SignerInfo. The default value
	 * pairs with the default SHA1 in hashAlgorithm.
	 */
	protected String hashOid = "1.3.14.3.2.26";

	/**
	 * Holds the text produced by Debug.logException, or the message copied from CipherUtil, when a
	 * step fails. Like errorMsg, it is never cleared, so a value here may come from an earlier
	 * call.
	 */
	protected String stackTraceMsg;
	
	protected Debug debug;

	public static final int SIGN = 0x00;

	public static final int KM   = 0x01;

	// Registers the KCDSA signature, key factory and parameter classes with the ZenveTia provider
	static {
		ZenveTia.addProvider();
		// Provider.toString() yields the provider name followed by its version, and upper-casing
		// makes the match ignore case. If no provider matches, zenvetiaProvider stays null and the
		// first put throws NullPointerException. The class then fails to load with
		// ExceptionInInitializerError, and any later use of PKCS7Util fails with
		// NoClassDefFoundError.
		Provider[] providerlist = Security.getProviders();
		Provider zenvetiaProvider = null;
		for (int i = 0; i < providerlist.length; i++) {
			if (providerlist[i].toString().toUpperCase().indexOf("ZENVETIA_ADVANCE") > -1) {
				zenvetiaProvider = providerlist[i];
				break;
			}
		}
		// Keys of the form Signature.X map an algorithm name to an implementation class. Keys of
		// the form Alg.Alias.Signature.Y map a spelling to that canonical name, so SHA1WITHKCDSA,
		// SHA1/KCDSA, KCDSAwithSHA1 and the others all resolve through the JCA lookup to the same
		// class. The SHA256 entries below follow the same pattern.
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
		zenvetiaProvider.put("KeyFactory.KCDSA1", "zenvetia.provider.kcdsa.KCDSAKeyFactory");
		zenvetiaProvider.put("AlgorithmParameters.DSAwithHAS160AndSEED-CBC", "zenvetia.provider.kcdsa.KCDSAParameters");
		zenvetiaProvider.put("AlgorithmParameters.KCDSA1", "zenvetia.provider.kcdsa.KCDSAAlgorithmParameters");
		zenvetiaProvider.put("AlgorithmParameters.KCDSAPublicKey", "zenvetia.provider.kcdsa.KCDSASignParameters");
	}

	public String getStackTraceMsg() {
		return stackTraceMsg;
	}
	
	/**
	 * Leaves signAlgorithm empty. Every signature made by this instance then uses the algorithm
	 * named in the signer certificate, together with the hash derived from that name.
	 */
	public PKCS7Util() {
		debug = new Debug();
	}

	/**
	 * setConvertHashIdentifiers runs here so that hashAlgorithm and hashOid match the algorithm
	 * right away, although every signing path derives them again on each call. A null algorithm
	 * throws NullPointerException from indexOf.
	 */
	public PKCS7Util(String algorithm) {
		signAlgorithm = algorithm;
		setConvertHashIdentifiers(algorithm);
		debug = new Debug();
	}

	/**
	 * Takes effect on the next enveloping call. The name is compared as an exact string, so it
	 * must be one of the three names the builders map to an algorithm identifier, or those
	 * builders return null.
	 */
	public void setEncryptionAlgorithm(String setEncAlgorithm) {
		this.encAlgorithm = setEncAlgorithm;
	}
	
	/**
	 * 서명시 서명속성 값에 대해서 암호화 유무 설정
	 * @param isEnc : true -> 암호화 적용
	 */
	public void setisSignAttrEncrytion(boolean isEnc) {
		this.isSignAttrEncrytion = isEnc;
	}
		
	/**
	 * 서명 알고리즘 이름으로 사용할 Hash 알고리즘과 Hash OID 를 결정한다.
	 * (SHA-256, SHA-384, SHA-512, SHA-224, 그 외에는 SHA1)
	 * @param signalgorithm
	 */
	private void setConvertHashIdentifiers(String signalgorithm) {

		// Matching is by case-sensitive substring, and the first test that hits wins.
		// SHA256withRSA contains SHA2 but not SHA224, giving SHA-256. SHA224withRSA also contains
		// SHA2, so the SHA224 exclusion is what lets it reach the fourth test. SHA384withRSA hits
		// SHA3 and SHA512withRSA hits SHA5. Lower-case names and SHA1withKCDSA fall through to the
		// SHA1 default.
		if(((signalgorithm.indexOf("SHA2") > -1) && (signalgorithm.indexOf("SHA224") < 0)) || (signalgorithm.indexOf("SHA-256") > -1)) {
			this.hashAlgorithm = "SHA-256";
			this.hashOid = "2.16.840.1.101.3.4.2.1";
		} else if((signalgorithm.indexOf("SHA3") > -1) || (signalgorithm.indexOf("SHA-384") > -1)) {
			this.hashAlgorithm = "SHA-384";
			this.hashOid = "2.16.840.1.101.3.4.2.2";
		} else if((signalgorithm.indexOf("SHA5") > -1) || (signalgorithm.indexOf("SHA-512") > -1)) {
			this.hashAlgorithm = "SHA-512";
			this.hashOid = "2.16.840.1.101.3.4.2.3";
		} else if((signalgorithm.indexOf("SHA224") > -1) || (signalgorithm.indexOf("SHA-224") > -1)) {
			this.hashAlgorithm = "SHA-224";
			this.hashOid = "2.16.840.1.101.3.4.2.4";
		} else {
			this.hashAlgorithm = "SHA1";
			this.hashOid = "1.3.14.3.2.26";
		}
	}

	/**
	 * 공동 서명자의 Hash OID 가 DigestAlgorithms 에 없으면 추가한다.
	 * @param digestAlgos
	 */
	private void addDigestAlgorithm(Set digestAlgos) {
		// Compares object identifiers as strings. A countersigner whose hash is already listed
		// leaves the set unchanged, and a new hash adds exactly one entry. The method reads
		// hashOid, so callers run setConvertHashIdentifiers first. The set is modified in place,
		// and the callers then pass that same set to the rebuilt SignedData.
		for (Iterator it = digestAlgos.iterator(); it.hasNext(); )
			if (hashOid.equals(((AlgorithmId) it.next()).getOid()))
				return;
		digestAlgos.add(new AlgorithmId(hashOid));
	}
	
	/**
	 * PKCS7 전자서명을 생성한다. 
	 * @param signPrivKey(EncryptedPrivateKeyInfo 형식)
	 * @param passwd 
	 * @param signCert
	 * @param data
	 * @return
	 */
	public String genSignedData(byte[] signPrivKey, String passwd, byte[] signCert, byte[] data) throws Exception {
			
		// NORMAL_TYPE makes signedData embed the data, so the message carries its own content. A
		// null result means signedData has already filled errorMsg and errorCode. The bare
		// Exception thrown here carries no message of its own.
		ContentInfo p7s = signedData(signPrivKey, passwd, signCert, data, NORMAL_TYPE);

		if (p7s == null)
			throw new Exception();
		
		String resultData = "";

		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		
		try {
			baos = new ByteArrayOutputStream();
			// The DER goes into a Base64OutputStream that wraps a byte buffer and is given the
			// header and footer lines. The text is taken after flush and before close, and it is
			// converted with the platform default charset.
			bos = new Base64OutputStream(baos, P7_HEADER, p7_FOOTER);
	
			bos.write(p7s.encode());
			bos.flush();
			
			resultData = baos.toString();
	
			bos.close();
			baos.close();
		} catch (Exception e) {

		} finally {

			if(bos != null)
				bos.close();
			if(baos != null)
				baos.close();
		}

		// If encoding throws, the empty catch keeps the empty string set earlier, so the caller
		// gets "" instead of an exception.
		return resultData;
	}
	
	
	/**
	 * PKCS7 분리 전자서명을 생성한다.(Base64Encoded RAW data가 반환됨 )
	 * @param signPrivKey
	 * @param passwd
	 * @param signCert
	 * @param data
	 * @return
	 * @throws Exception 
	 */
	public String genDetachedSignedData(byte[] signPrivKey,String passwd, byte[] signCert, byte[] data)
		throws Exception {

		// Null or empty data fails here with Error_00174 before the certificate or the key is
		// loaded.
		if (data == null || data.length == 0) {
			errorMsg = "PKCS7 전자서명 할 원문 데이터를 입력하세요.";
			errorCode = "Error_00174";
			throw new Exception();
		}
			
		// DOCSIS_TYPE leaves the content empty, so the message holds only a signature over
		// attributes that carry the digest of data. verifyDetached later needs the very same bytes
		// to check that signature.
		ContentInfo p7s = signedData(signPrivKey, passwd, signCert, data, DOCSIS_TYPE);
		if (p7s == null)
			throw new Exception();
		
		String resultData = "";
		
		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;

		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, P7_HEADER, p7_FOOTER);
	
			bos.write(p7s.encode());
			bos.flush();
			
			resultData = baos.toString();
	
			bos.close();
			baos.close();
		} catch (Exception e) {

		} finally {

			if(bos != null)
				bos.close();
			if(baos != null)
				baos.close();
		}

		return resultData;
	}

	
	/**
	 * Applies the same input checks and the same detached build as genDetachedSignedData, but
	 * returns the encode result directly as raw DER, without Base64 armour.
	 */
	public byte[] genDetachedSignedDataDer(byte[] signPrivKey,String passwd, byte[] signCert, byte[] data)
	throws Exception {

		if (data == null || data.length == 0) {
			errorMsg = "PKCS7 전자서명 할 원문 데이터를 입력하세요.";
			errorCode = "Error_00174";
			throw new Exception();
		}

		ContentInfo p7s = signedData(
		signPrivKey, passwd, signCert, data, DOCSIS_TYPE);
		if (p7s == null)
			throw new Exception();

		return p7s.encode();
	}
	
	/**
	 * PKCS7 분리 전자서명을 생성한다.(Base64Encoded Raw data를 Contents File)<br>
	 * @param signPrivKey
	 * @param passwd
	 * @param signCert
	 * @param sourceFileName
	 * @param destFileName
	 * @param PEM_OR_DER 인코딩 타입 0x00 PEM Base64 인코딩(-----BEGIN....-----End) 0x01 DER 인코딩
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public boolean genDetachedSignedData(byte[] signPrivKey, String passwd,byte[] signCert, 
												String sourceFileName, String destFileName, int PEM_OR_DER) 
												throws FileNotFoundException, IOException, Exception {

		// The source file is read through a stream and hashed by signedData(InputStream), so the
		// file is never loaded into memory as a whole. That overload always builds a detached
		// message, with empty content.
		FileInputStream fileis = null;
		try {
			fileis = new FileInputStream(sourceFileName);
		} catch(FileNotFoundException fnfe) {
			errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
			errorCode = "Error_00159";
			// The original exception is logged into stackTraceMsg, and a new FileNotFoundException
			// without a message is thrown. Callers therefore read the reason from errorMsg and
			// errorCode.
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		}

		if (fileis == null) {
			errorMsg = "PKCS7 전자서명 할 원문 파일에 데이터가 null입니다. 데이터가 존재하는 파일을 입력하세요.";
			errorCode = "Error_00174";			
			throw new Exception();			
		}
		
		ContentInfo p7s;
		// The finally block closes the source stream whether signing succeeds, returns null or
		// throws.
		try {
			p7s = signedData(signPrivKey, passwd, signCert, fileis);
		} finally {
			fileis.close();
		}

		if (p7s == null) 
			throw new Exception();
			
		byte[] p7sBytes = null;
		
		// PEM produces armoured text bytes and DER produces the encoding itself. Any other
		// PEM_OR_DER value leaves p7sBytes null, and that null is what reaches
		// FileUtil.writeBytesToFile.
		if (PEM_OR_DER == PEM) {

			ByteArrayOutputStream baos = null;
			Base64OutputStream bos = null;

			try {
				baos = new ByteArrayOutputStream();
				bos = new Base64OutputStream(baos, P7_HEADER, p7_FOOTER);
		
				bos.write(p7s.encode());
				bos.flush();
				
				p7sBytes = baos.toString().getBytes();

				bos.close();
				baos.close();
			} catch (Exception e) {

			} finally {

				if(bos != null)
					bos.close();
				if(baos != null)
					baos.close();
			}
	
		}
		
		else if (PEM_OR_DER == DER) 
			p7sBytes = p7s.encode();
		
		try {
			// A write failure is reported as Error_00160 and rethrown as a new IOException without
			// a message. true is returned only after the write has succeeded.
			FileUtil.writeBytesToFile(p7sBytes, destFileName);
		} catch (IOException ioe) {
			errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode = "Error_00160";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}
		return true;
	}


	
	/**
	 * String.getBytes uses the platform default charset. These bytes must equal the bytes the
	 * earlier signers hashed; otherwise their verification fails and null is returned.
	 */
	public String addDetachedSign(String data, byte[] p7sBytes, byte[] signPrivKey,
		String passwd, byte[] signCert) throws Exception {

		return addDetachedSign(
			data.getBytes(), p7sBytes, 
			signPrivKey, passwd, signCert);
	}

	public String addDetachedSign(byte[] data, byte[] p7sBytes,
		byte[] signPrivKey, String passwd, byte[] signCert)
		throws Exception {

		// p7sBytes is always treated as PEM here, whereas addSign checks isDER first and also
		// accepts DER. The decoded buffer is sized by available() and filled by a single read, so
		// the stream must report and deliver the whole DER in that one call.
		InputStream inStream = new ByteArrayInputStream(p7sBytes);
		Base64InputStream bis = new Base64InputStream(
			inStream, P7_HEADER, p7_FOOTER);
	
		byte[] encoded = new byte[bis.available()];
		
		bis.read(encoded);
		
		ContentInfo cInfo = new ContentInfo(encoded);
		
		cInfo.getContentType();

		// The content is re-encoded and parsed as SignedData. The casts below require the getters
		// to return HashSet instances; any other Set type raises ClassCastException, which reaches
		// the caller.
		SignedData sd = new SignedData(cInfo.getContent().encode());
		
		HashSet digestAlgosSet = (HashSet)sd.getDigestAlgorithm();
		HashSet certSet = (HashSet)sd.getCertificates();
		HashSet signerSet = (HashSet)sd.getSignerInfos();
		Set crls = null;
				
		byte[] recvData =  data;
		
		// Every existing signer must verify against the caller's data before a new signature is
		// added. The first failure prints the stack trace and returns null without setting
		// errorMsg or errorCode.
		Iterator signerIterator = signerSet.iterator();
		
		while(signerIterator.hasNext()) {
		
			SignerInfo si = (SignerInfo) signerIterator.next();
		
			try {
				Signer signer = new Signer(si, certSet);
				
				signer.verify(recvData);
			
			} catch(Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		
		// The original ContentInfo is reused as it is, so a detached message stays detached after
		// the new signer is added.
		ContentInfo contentInfo = sd.getContentInfo();
		CertUtil cu = new CertUtil(signCert);
		X509Certificate sigX509Cert = cu.getX509Certificate();
		 
		// certs is the same set object that was parsed from the message, so the add also changes
		// sd's set. A HashSet ignores the add when an equal certificate is already present, so
		// signing twice with one certificate does not duplicate it.
		HashSet certs = certSet;
		certs.add(sigX509Cert);

		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);

		HashSet signedAttr = new HashSet();

		ContentType cType = new ContentType("1.2.840.113549.1.7.1");
		UTCTime time = new UTCTime(0);
		SigningTime signingTime = new SigningTime(time);

		// The hash follows the signature algorithm: the constructor's, else the signer certificate's.
		String local_signAlgorithm = signAlgorithm.equals("") ? cu.getSigAlgName() : signAlgorithm;
		// The hash is chosen per signer. For example, a countersigner using SHA256withRSA on a
		// message signed with SHA1 adds the SHA-256 identifier to digestAlgorithms, while the
		// earlier SignerInfos keep theirs.
		setConvertHashIdentifiers(local_signAlgorithm);
		addDigestAlgorithm(digestAlgosSet);
		
		// The message-digest attribute is computed over the caller's detached data, which are the
		// same bytes just verified for the existing signers.
		MDUtil mu = new MDUtil(hashAlgorithm, false);
		mu.update(recvData);

		byte[] hashValue = mu.digest();
		MessageDigest mdAttr = new MessageDigest(hashValue);

		signedAttr.add(cType);
		signedAttr.add(mdAttr);
		signedAttr.add(signingTime);
		
		SignedAttributes signedAttributes = new SignedAttributes(signedAttr);
		
		// The signature covers the DER of the signed attributes, not the data itself. The data is
		// bound only through the message-digest attribute inside them.
		SignUtil su = new SignUtil(local_signAlgorithm, false);
		
		su.signInit(signPrivKey,passwd);
		
		su.signUpdate(signedAttributes.encode());

		byte[] signature = su.signFinal();

		// Unlike signedData, this passes the algorithm name into the SignerInfo unchanged, without
		// reducing names that contain RSA to plain RSA.
		SignerInfo signerInfo = new SignerInfo(
			issuer, new AlgorithmId(hashOid),
			signedAttr, local_signAlgorithm, signature);

		// Adding to the parsed signer set keeps the earlier SignerInfos as they were. The result
		// therefore holds all previous signatures plus this one.
		signerSet.add(signerInfo);

		SignedData signedData = new SignedData(
			digestAlgosSet, contentInfo, 
			certs, crls, signerSet);

		// Wraps the rebuilt SignedData under the signed-data content type identifier, the same
		// identifier that verifyPKCS7 and getPKCS7Type test for.
		ContentInfo p7ss = new ContentInfo(
			"1.2.840.113549.1.7.2", signedData);

		String resultData = "";

		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		
		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, P7_HEADER, p7_FOOTER);
	
			bos.write(p7ss.encode());
			bos.flush();
			
			resultData = baos.toString();
	
			bos.close();
			baos.close();
		} catch (Exception e) {

		} finally {

			if(bos != null)
				bos.close();
			if(baos != null)
				baos.close();
		}

		return resultData;	
		
	}

	/**
	 * sourceFileName holds the existing PKCS#7 message and datafileName holds the detached data.
	 * The message is read into memory as a whole, while the data is only streamed, once per
	 * existing signer and once more for the new digest.
	 */
	public boolean addDetachedSign(byte[] signPrivKey, String passwd,
		byte[] signCert, String datafileName, 
		String sourceFileName, String destFileName, int PEM_OR_DER)
		throws FileNotFoundException, IOException, Exception {

		FileInputStream fileis2 = null;
		
		byte[] fileBytes = null;

		try {
			// A missing message file is reported as Error_00159, and a missing data file below as
			// Error_00166. Both are rethrown as new FileNotFoundException objects without
			// messages.
			fileBytes = FileUtil.readBytesFromFileName(sourceFileName);
		} catch(FileNotFoundException fnfe) {
			errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
			errorCode = "Error_00159";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		}

		try {
			// fileis2 stays open until the outer finally closes it. That finally runs on every
			// path from here on, including the early false return after a failed verification.
			fileis2 = new FileInputStream(datafileName);

			if (fileis2 == null)
				new FileNotFoundException();

		} catch(FileNotFoundException fnfe) {
			errorMsg = "전자 서명할 원문 파일을 찾을 수 없습니다.";
			
			errorCode = "Error_00166";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		}
		
		ContentInfo cInfo = null;
		byte[] p7ssBytes = null;
		
		try {
		// PEM or DER is detected from the first bytes, so this file variant accepts both
		// encodings, while addDetachedSign(byte[]...) accepts only PEM.
		if (!isDER(fileBytes)) {
			InputStream inStream = new ByteArrayInputStream(fileBytes);
			Base64InputStream bis = new Base64InputStream(
					inStream, P7_HEADER, p7_FOOTER);

			byte[] encoded = new byte[bis.available()];
			bis.read(encoded);
			
			cInfo = new ContentInfo(encoded);
		} else {
			cInfo = new ContentInfo(fileBytes);
		}
		
		cInfo.getContentType();
		SignedData sd = new SignedData(cInfo.getContent().encode());

		HashSet digestAlgosSet = (HashSet)sd.getDigestAlgorithm();
		HashSet certSet = (HashSet)sd.getCertificates();
		HashSet signerSet = (HashSet)sd.getSignerInfos();
		Set crls = null;

		Iterator signerIterator = signerSet.iterator();

		while(signerIterator.hasNext()) {
			SignerInfo si = (SignerInfo) signerIterator.next();
	
			try {
				Signer signer = new Signer(si, certSet);

				// A fresh stream is opened for each existing signer because verification consumes
				// it, and fileis2 is left unread for the new digest. Any failure sets Error_00165
				// and returns false.
				FileInputStream datais = new FileInputStream(datafileName);
				try {
					signer.verify(datais);
				} finally {
					datais.close();
				}

			} catch(Exception e) {
				errorMsg = "PKCS#7 메시지의 서명 검증에 실패했습니다.";
				errorCode = "Error_00165";
				stackTraceMsg = Debug.logException(e);
				return false;
			}
		}
		
		ContentInfo contentInfo = sd.getContentInfo();
		CertUtil cu = new CertUtil(signCert);
		X509Certificate sigX509Cert = cu.getX509Certificate();

		HashSet certs = certSet;
		certs.add(sigX509Cert);

		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);

		HashSet signedAttr = new HashSet();

		ContentType cType = new ContentType("1.2.840.113549.1.7.1");
		UTCTime time = new UTCTime(0);
		SigningTime signingTime = new SigningTime(time);

		String local_signAlgorithm = signAlgorithm.equals("") ? cu.getSigAlgName() : signAlgorithm;
		setConvertHashIdentifiers(local_signAlgorithm);
		addDigestAlgorithm(digestAlgosSet);
		
		MDUtil mu = new MDUtil(hashAlgorithm, false);

		int length = 1024 ;

		int readLength = 0 ;

		byte readBuffer[] = new byte[length] ;

		// Reads the data in 1024-byte chunks until read returns -1. Passing readLength stops a
		// short final chunk from hashing stale buffer bytes; a 2500-byte file, for example, is
		// hashed as 1024, 1024 and 452 bytes.
		while((readLength = fileis2.read(readBuffer)) > 0) {
			
			mu.update(readBuffer, 0, readLength);
			
			}

			byte[] hashValue = mu.digest();
			MessageDigest mdAttr = new MessageDigest(hashValue);
			signedAttr.add(cType);
			signedAttr.add(mdAttr);
			signedAttr.add(signingTime);
			SignedAttributes signedAttributes = new SignedAttributes(signedAttr);
			
			SignUtil su = new SignUtil(local_signAlgorithm, false);
			su.signInit(signPrivKey,passwd);

			su.signUpdate(signedAttributes.encode());

			byte[] signature = su.signFinal();

			SignerInfo signerInfo = new SignerInfo(
				issuer, new AlgorithmId(hashOid), 
				signedAttr, local_signAlgorithm, signature);

			signerSet.add(signerInfo);

			SignedData signedData = new SignedData(
				digestAlgosSet, contentInfo, 
				certs, crls, signerSet);

			ContentInfo p7ss = new ContentInfo(
				"1.2.840.113549.1.7.2", signedData);

			// PEM writes armoured text bytes, and every other PEM_OR_DER value gives raw DER here,
			// not just DER itself.
			if (PEM_OR_DER == PEM) {
				ByteArrayOutputStream baos = null;
				Base64OutputStream bos = null;
	
				try {
					baos = new ByteArrayOutputStream();
					bos = new Base64OutputStream(baos, P7_HEADER, p7_FOOTER);
			
					bos.write(p7ss.encode());
					bos.flush();
					
					p7ssBytes = baos.toString().getBytes();
	
					bos.close();
					baos.close();
				} catch (Exception e) {

				} finally {

					if(bos != null)
						bos.close();
					if(baos != null)
						baos.close();
			}
		
		} else
				p7ssBytes = p7ss.encode();
		} finally {
			// This close runs after the countersigned message has been built or the method has
			// returned. The file write below therefore never overlaps an open data stream.
			fileis2.close();
		}
		
		try {
			FileUtil.writeBytesToFile(p7ssBytes, destFileName);
		} catch (IOException ioe) {
			errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode = "Error_00160";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}
	
		return true;	
	}

	
	public boolean verifyDetached(byte[] data, byte[] p7Data) {
		// Signed messages need no private key, so null is passed for both the key and the
		// password. They would be used only if the message turns out to be enveloped.
		return verifyDetached(data, p7Data, null, null);
	}

	public boolean verifyDetached(byte[] data, byte[] p7Data, byte[] encPrivKey, String passwd) {

		boolean withHeader = false;
		// Missing data fails with Error_00174 before p7Data is inspected at all.
		if (data == null || data.length == 0) {
			errorMsg = "PKCS7 전자서명을 검증할  원문 데이터를 입력하세요.";
			errorCode = "Error_00174";
			return false;
		}
		
		//헤더 태크 확인
		
		byte[] header = new byte[P7_HEADER.length()];
		
		// The PEM check copies 21 bytes outside the try. A p7Data shorter than the header throws
		// IndexOutOfBoundsException, and a null one throws NullPointerException; both reach the
		// caller instead of producing false.
		System.arraycopy(p7Data, 0, header, 0, header.length);
		if (KicaUtil.equalsBinData(header, P7_HEADER.getBytes()))
			withHeader = true;

		boolean result;

		try {
			if (withHeader) {
				InputStream inStream = new ByteArrayInputStream(p7Data);
				Base64InputStream bis =
						new Base64InputStream(inStream, P7_HEADER, p7_FOOTER);
				
				byte[] encoded = new byte[bis.available()];
				bis.read(encoded);
				
				// The data is checked against the decoded DER. Both branches end in
				// verifyPKCS7(byte[], byte[], ...), which stores data itself in recvData when the
				// message is signed data.
				result = verifyPKCS7(data, encoded, encPrivKey, passwd);
			} else {
				result = verifyPKCS7(data, p7Data, encPrivKey, passwd);
			}
		} catch (Exception e) {
			// Any exception becomes a false result with stackTraceMsg set. errorMsg keeps whatever
			// the failing step wrote, which may be nothing new.
			stackTraceMsg = Debug.logException(e);
			return false;
		}
		return result;

	}

	public boolean verifyDetachedFromFile(
		String datafileName, String p7fileName, int PEM_OR_DER)
		throws FileNotFoundException, IOException {
		// Passes null for both the key and the password, so only signed messages can verify
		// through this overload.
		return verifyDetachedFromFile(
			datafileName, p7fileName, null, null, PEM_OR_DER);
	}

	public boolean verifyDetachedFromFile(String datafileName, String p7fileName,
		byte[] encPrivKey, String passwd, int PEM_OR_DER)
		throws FileNotFoundException, IOException {
		
		// decFileName is null here. It is consulted only when an enveloped message carries no
		// ciphertext of its own.
		return verifyDetachedFromFile(
				datafileName, null, p7fileName, encPrivKey, passwd, PEM_OR_DER);
	}

	protected ContentInfo signedAndEnvelopedData(byte[] signPrivKey,String passwd,byte[] signCert,CertUtil[] recipCertUtil,byte[] data,boolean isSignAttr) throws Exception {	
		//PKCS#7 컨탠츠 생성/////////////////////////////////////////////////////////////////////////////////////
		ContentInfo ci = new ContentInfo("1.2.840.113549.1.7.1",new OctetString(data));
	
		//서명에 필요한 인증서 초기화/////////////////////////////////////////////////////////////////////////////////////
		CertUtil cu = null;
		// Builds one signer and any number of recipients. A single random 16-byte content key
		// encrypts the data, and sometimes the signature too, and that key is RSA-encrypted once
		// per recipient certificate. Failures set errorMsg and return null, which the
		// genSignedAndEnvelopedData wrappers turn into an exception.
		try {
			cu = new CertUtil(signCert);
		} catch(Exception e) {
			errorMsg = "서명용 인증서 초기화에 실패했습니다.";
			errorCode = "Error_00164";			
			stackTraceMsg = Debug.logException(e);
			return null;
		} 
		// The hash follows signAlgorithm, or else the certificate's algorithm name; SHA256withRSA,
		// for example, gives SHA-256. The resulting hashOid fills both digestAlgorithms and the
		// SignerInfo.
		String local_signAlgorithm = signAlgorithm.equals("") ? cu.getSigAlgName() : signAlgorithm;
		setConvertHashIdentifiers(local_signAlgorithm);
		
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
        // The same 16 bytes serve as the content key and, in the branches below, as the key that
        // encrypts the signature value. If RandomUtil throws, PrimeRandom.genSeed supplies the 16
        // bytes instead.
        try {
        	seedKey = RandomUtil.genRand(16);
        } catch (Exception e) {
        	seedKey = PrimeRandom.genSeed(16);
        }               
        
        SignerInfo signerInfo = null;
        String digestEncryptionAlgorithm = "";
        // Names containing RSA are recorded as plain RSA, so SHA256withRSA becomes RSA, while a
        // name such as SHA256withKCDSA is kept whole.
        if(local_signAlgorithm.indexOf("RSA") > -1){
            digestEncryptionAlgorithm = "RSA";
        }else{
        	digestEncryptionAlgorithm = local_signAlgorithm;
        }
        // With signed attributes, the signature covers the DER of the content type, message digest
        // and signing time attributes. It is encrypted with the content key only when
        // isSignAttrEncrytion is set.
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
            SignUtil su = new SignUtil(local_signAlgorithm,false);           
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
            // The encrypted value replaces the plain signature in the SignerInfo, so a verifier
            // must open it with the same content key that opens the data.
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
        	// Without attributes, the raw data is signed, and the signature is always encrypted
        	// with the content key. signInit and signFinal sit outside any try here, so their
        	// exceptions reach the caller instead of becoming null.
        	SignUtil su = new SignUtil(local_signAlgorithm,false);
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
		// The same content key encrypts the data. The cipher reference is then dropped, and a new
		// RSA cipher is created for the recipients.
		cipher.encryptInitBySeed(seedKey);
		byte[] encData = cipher.encryptUpdate(data);
		cipher = null;		

		// The AlgorithmId carries these 16 ASCII bytes as its IV parameter, and the verify paths
		// read them back with getIV.
		byte[] iv = "0123456789012345".getBytes();
		AlgorithmId algoId  = null;
		// The "ARIA" and "ARIA/CBC/PKCS5" spellings share one identifier. Any other encAlgorithm
		// fails here, after the data has already been encrypted, with errorMsg set and errorCode
		// unchanged.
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
		// Each recipient gets its own RecipientInfo that holds the same content key under that
		// certificate's RSA key. An empty array yields a message with no recipients, and the first
		// null encryption aborts the whole build.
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

		// The flag ends up true only when the first 21 bytes equal the PEM header, and that branch
		// is the one that strips the armour. The copy happens outside the try, so short or null
		// input throws instead of returning false.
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
				// Exceptions while decoding are swallowed. encoded may then be null or only partly
				// filled, and it is handed to verifyPKCS7 as it is.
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
				// The three-argument verifyPKCS7 takes the content from inside the PKCS#7 itself.
				// This entry point therefore suits attached signatures and envelopes, not detached
				// signatures.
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
			// A missing file becomes Error_00106 and any other read error Error_00107. Each is
			// rethrown as a new exception without a message.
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
			
			// type chooses the decoding without inspecting the bytes. 0 strips the PEM armour, 1
			// takes the bytes raw, and any other value leaves encoded null for verifyPKCS7.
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

		// Only a successful verification writes recvData to outFileName. For signed data that is
		// the embedded message, and for enveloped types it is the decrypted content.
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

		// getByteData removes the PEM armour when present. A parse failure returns 0, while a
		// ContentInfo that parses but has another type, such as plain data, stays at -1.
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
			// Read failures return -1 with the error fields set. A -1 from this method can
			// therefore mean either an unreadable file or an unknown content type.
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
		// Applies the same header test as verify. When the header does not match, the input is
		// returned unchanged as DER. Decoding exceptions inside are swallowed, and only the outer
		// catch records stackTraceMsg.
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
		
		// Parses the ContentInfo and branches on its content type. Every branch returns at its
		// first failure, leaving errorMsg set and sometimes errorCode.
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
			// certSet and recvData are replaced before any signature is checked. Both therefore
			// describe this message even when the method returns false.
			certSet = sdVrf.getCertificates();
			recvData = sdVrf.getSignedMessage();
			Set signers = sdVrf.getSignerInfos();
			// A SignedData without signers is rejected here; the loop below would otherwise run
			// zero times and return true with nothing checked.
			if (signers.isEmpty()) {
				errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
				errorCode = "Error_00111";
				return false;
			}

			Iterator si_list = signers.iterator();

			while (si_list.hasNext()) {
				SignerInfo si = (SignerInfo)si_list.next();
				try {
					// Each Signer receives certSet and is verified over recvData. Every signer
					// must pass, and the message of the first exception becomes errorMsg.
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
			// One RSA cipher is re-initialised with the same private key for each recipient. An
			// exception from any attempt returns false at once; only a null result moves on to the
			// next RecipientInfo, and the first non-null key wins.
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
				// The content cipher follows the algorithm identifier. The SEED and ARIA
				// identifiers the builders write map to their CBC/PKCS5 ciphers, and any other
				// identifier is tried as SEED.
				String tempoid = ec.getContentEncryptionAlgorithm().getOid();
				if(tempoid.equals("1.2.410.200004.1.4")){
					cipher = new CipherUtil("SEED/CBC/PKCS5");
				}else if(tempoid.equals("1.2.410.200004.5.2.100.2")){
					cipher = new CipherUtil("ARIA/CBC/PKCS5");
				}else{
					cipher = new CipherUtil("SEED/CBC/PKCS5");
				}
				
				// An IV stored in the message is used when present; otherwise decryptInit runs
				// with the key alone.
				if(iv == null){
					cipher.decryptInit(decryptKey);
				}else{
					cipher.decryptInit(decryptKey,iv);
				}
				content = cipher.decryptUpdate(vrfEncContent);
				if(content == null){
					errorMsg = cipher.getErrorMsg();
					return false;
				}
			} catch (Exception e) {
				errorMsg = cipher.getErrorMsg();
				stackTraceMsg = Debug.logException(e);
				return false;
			}
			
			// The content comes from decryptUpdate. decryptFinal here sits outside the try, so an
			// exception from it reaches the caller instead of becoming false.
			cipher.decryptFinal();
			
			recvData = content; 
			return true;	
				
		} else if (contentType.equals("1.2.840.113549.1.7.4")) {
			
			SignedAndEnvelopedData sdVrf = new SignedAndEnvelopedData(cInfo.getContent().encode());
			Set recipts = sdVrf.getRecipientInfos();
			certSet = sdVrf.getCertificates();
			EncryptedContentInfo ec = sdVrf.getEncryptedContentInfo();
			
			String tempoid = ec.getContentEncryptionAlgorithm().getOid();
			// cipheralgo only drives the key-length check in the loop below. The decrypting cipher
			// is chosen again from tempoid further down.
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
				  
				// A recipient whose key decrypts to null is skipped, and so is one whose key has
				// the wrong length: ARIA accepts 16, 24 or 32 bytes, every other identifier
				// exactly 16. A 32-byte result under the SEED identifier is therefore discarded,
				// and the next recipient is tried.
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

			// recvData is set to the decrypted content before the signers are checked, so it holds
			// the plaintext even when a signature fails.
			recvData = content;  
			while (si_list.hasNext()) {
				SignerInfo si = (SignerInfo)si_list.next();
				try {
					Signer signer = new Signer(si, certSet);
					// The content key, IV and cipher name go to Signer.verify along with the
					// content. The builders in this class may have encrypted the signature value
					// with that same content key.
					signer.verify(content,decryptKey, iv,tempencAlgo);
				} catch (Exception e) {
					errorMsg = e.getMessage();
					stackTraceMsg = Debug.logException(e);
					return false;
				} 
			} 
			return true;		
		} else {
			// Other content types fail with this message and leave errorCode unchanged.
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
		// The String is turned into bytes with the default charset and verified with a null key
		// and password. That is enough for signed messages, whose check needs no private key.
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
	    
	  // Converts with the default charset, then runs the same header detection and dispatch as the
	  // byte[] overload.
	  return verify(p7Data.getBytes(), encPrivKey, passwd);
	}

	// PEM 헤더가 없으면 DER 형식으로 판단
	protected boolean isDER(byte[] pkcs7Bytes) {

		// Returns true for any input whose first 21 bytes are not the PEM header, so malformed
		// text also counts as DER. Input shorter than 21 bytes makes the copy throw.
		byte[] headerBytes = new byte["-----BEGIN PKCS7-----".length()];

		System.arraycopy(pkcs7Bytes,0,headerBytes,0,headerBytes.length);
		
		if(!KicaUtil.equalsBinData(headerBytes,"-----BEGIN PKCS7-----".getBytes()))
			return true;

		return false;
	}	

	public boolean addSign(byte[] signPrivKey, String passwd, byte[] signCert, String sourceFileName, String destFileName, int type) throws FileNotFoundException, IOException, Exception {

        byte[] fileBytes;
        
    	try {
    		// sourceFileName must hold a PKCS#7 message. This method checks and countersigns the
    		// content embedded in that message, whereas addDetachedSign takes the content
    		// separately.
    		fileBytes = FileUtil.readBytesFromFileName(sourceFileName);
    	} catch (FileNotFoundException fnfe) {
    		errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
    		errorCode = "Error_00159";
    		
    		stackTraceMsg = Debug.logException(fnfe);
    		
    		throw new FileNotFoundException();
    	}
        
        ContentInfo cInfo = null;

        // P7Format type is BASE64 -> convert ContentInfo from BASE64 format
        if (!isDER(fileBytes)) {
            byte[] encoded = null;
            InputStream inStream = null;
            Base64InputStream bis = null;

            try {
                inStream = new ByteArrayInputStream(fileBytes);
                bis = new Base64InputStream(inStream, "-----BEGIN PKCS7-----",
                        "-----END PKCS7-----");
                encoded = new byte[bis.available()];
                bis.read(encoded);
                bis.close();
                inStream.close();
            } catch (Exception ex) {
            } finally {
                if (bis != null)
                    bis.close();
                if (inStream != null)
                    inStream.close();
            }
            cInfo = new ContentInfo(encoded);
        } else {
            // P7Format type is DER -> convert ContentInfo from DER format
            cInfo = new ContentInfo(fileBytes);
        }

        cInfo.getContentType();
        SignedData sd = new SignedData(cInfo.getContent().encode());

        HashSet digestAlgosSet = (HashSet) sd.getDigestAlgorithm();
        HashSet certSet = (HashSet) sd.getCertificates();
        HashSet signerSet = (HashSet) sd.getSignerInfos();
        Set crls = null;

        // The content to check and to countersign is taken from inside the message itself.
        byte[] recvData = sd.getSignedMessage();


        Iterator signerIterator = signerSet.iterator();
        while (signerIterator.hasNext()) {
            SignerInfo si = (SignerInfo) signerIterator.next();
            try {
                Signer signer = new Signer(si, certSet);
                signer.verify(recvData);
            } catch (Exception e) {
                errorMsg = "PKCS#7 메시지의 서명 검증에 실패했습니다.";
                errorCode = "Error_00165";

                stackTraceMsg = Debug.logException(e);
                
                return false;
            }
        }

        ContentInfo contentInfo = sd.getContentInfo();
        CertUtil cu = new CertUtil(signCert);
        X509Certificate sigX509Cert = cu.getX509Certificate();

        // The parsed set is extended in place with the new signer's certificate before it is
        // passed to the rebuilt SignedData.
        certSet.add(sigX509Cert);

        String local_signAlgorithm = signAlgorithm.equals("") ? cu.getSigAlgName() : signAlgorithm;
        setConvertHashIdentifiers(local_signAlgorithm);
        addDigestAlgorithm(digestAlgosSet);

        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);

        HashSet signedAttr = new HashSet();
        ContentType cType = new ContentType("1.2.840.113549.1.7.1");
        UTCTime time = new UTCTime(0);
        SigningTime signingTime = new SigningTime(time);

        // 원문 해시값 계산
        MDUtil mu = new MDUtil(this.hashAlgorithm, false);
        mu.update(recvData);
        byte[] hashValue = mu.digest();

        MessageDigest mdAttr = new MessageDigest(hashValue);

        signedAttr.add(cType);
        signedAttr.add(mdAttr);
        signedAttr.add(signingTime);

        SignedAttributes signedAttributes = new SignedAttributes(signedAttr);

        // 서명 속성에 대한 서명 생성
        SignUtil su = new SignUtil(local_signAlgorithm, false);
        su.signInit(signPrivKey, passwd);
        su.signUpdate(signedAttributes.encode());

        byte[] signature = su.signFinal();

        SignerInfo signerInfo = new SignerInfo(issuer,
                new AlgorithmId(hashOid), signedAttr, local_signAlgorithm,
                signature);


        signerSet.add(signerInfo);

        SignedData signedData = new SignedData(digestAlgosSet, contentInfo,
                certSet, crls, signerSet);

        ContentInfo p7ss = new ContentInfo("1.2.840.113549.1.7.2", signedData);
        byte[] p7ssBytes = null;

        // type 0 gives PEM text, and every other value gives raw DER.
        if (type == 0) {
            ByteArrayOutputStream baos = null;
            Base64OutputStream bos = null;

            try {
                baos = new ByteArrayOutputStream();
                bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----",
                        "-----END PKCS7-----");
                bos.write(p7ss.encode());
                bos.flush();

                p7ssBytes = baos.toString().getBytes();
                bos.close();
                baos.close();
            } catch (Exception ex) {

            } finally {
                if (bos != null)
                    bos.close();
                if (baos != null)
                    baos.close();
            }
        } else {
            p7ssBytes = p7ss.encode();
        }

 
        // true is returned only from inside the try, after the write has succeeded. A write
        // failure becomes Error_00160.
        try {
        	FileUtil.writeBytesToFile(p7ssBytes, destFileName);
        	
        	return true;

        } catch (IOException ioe) {
            errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
            errorCode = "Error_00160";
            
            stackTraceMsg = Debug.logException(ioe);
            
            throw new IOException();
        } 
    }

	public boolean addDOCSSign(byte[] pkey, byte[] signCert, String sourceFileName, String p7sFileName, String destFileName, int type) throws FileNotFoundException, IOException, Exception {

        byte[] fileBytes;
        
    	try {
    		// Countersigns with a raw RSA private key. p7sFileName holds the existing message,
    		// sourceFileName holds the data, and pkey is parsed by RSAPrivateCrtKey without any
    		// password.
    		fileBytes = FileUtil.readBytesFromFileName(p7sFileName);
    	} catch (FileNotFoundException fnfe) {
    		errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
    		errorCode = "Error_00159";
    		
    		stackTraceMsg = Debug.logException(fnfe);
    		
    		throw new FileNotFoundException();
    	}
    	
        byte[] sourceFileBytes;
        
    	try {
    		sourceFileBytes = FileUtil.readBytesFromFileName(sourceFileName);
    	} catch (FileNotFoundException fnfe) {
    		errorMsg = "전자 서명할 원문 파일을 찾을 수 없습니다.";
    		errorCode = "Error_00166";
    		
    		stackTraceMsg = Debug.logException(fnfe);
    		
    		throw new FileNotFoundException();
    	}        
        
        ContentInfo cInfo = null;

        // P7Format type is BASE64 -> convert ContentInfo from BASE64 format
        if (!isDER(fileBytes)) {
            byte[] encoded = null;
            InputStream inStream = null;
            Base64InputStream bis = null;

            try {
                inStream = new ByteArrayInputStream(fileBytes);
                bis = new Base64InputStream(inStream, "-----BEGIN PKCS7-----",
                        "-----END PKCS7-----");
                encoded = new byte[bis.available()];
                bis.read(encoded);
                bis.close();
                inStream.close();
            } catch (Exception ex) {
            } finally {
                if (bis != null)
                    bis.close();
                if (inStream != null)
                    inStream.close();
            }
            cInfo = new ContentInfo(encoded);
        } else {
            // P7Format type is DER -> convert ContentInfo from DER format
            cInfo = new ContentInfo(fileBytes);
        }

        cInfo.getContentType();
        SignedData sd = new SignedData(cInfo.getContent().encode());

        HashSet digestAlgosSet = (HashSet) sd.getDigestAlgorithm();
        HashSet certSet = (HashSet) sd.getCertificates();
        HashSet signerSet = (HashSet) sd.getSignerInfos();
        Set crls = null;

        // The existing signatures are checked against the bytes of sourceFileName, not against
        // content inside the message.
        byte[] recvData = sourceFileBytes;

        Iterator signerIterator = signerSet.iterator();
        while (signerIterator.hasNext()) {
            SignerInfo si = (SignerInfo) signerIterator.next();
            try {
                Signer signer = new Signer(si, certSet);
                signer.verify(recvData);
            } catch (Exception e) {
                errorMsg = "PKCS#7 메시지의 서명 검증에 실패했습니다.";
                errorCode = "Error_00165";

                stackTraceMsg = Debug.logException(e);
                
                return false;
            }
        }

        ContentInfo contentInfo = sd.getContentInfo();
        CertUtil cu = new CertUtil(signCert);
        X509Certificate sigX509Cert = cu.getX509Certificate();

        certSet.add(sigX509Cert);

        String local_signAlgorithm = signAlgorithm.equals("") ? cu.getSigAlgName() : signAlgorithm;
        setConvertHashIdentifiers(local_signAlgorithm);
        addDigestAlgorithm(digestAlgosSet);

        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);

        HashSet signedAttr = new HashSet();
        ContentType cType = new ContentType("1.2.840.113549.1.7.1");
        UTCTime time = new UTCTime(0);
        SigningTime signingTime = new SigningTime(time);

        // 원문 해시값 계산
        MDUtil mu = new MDUtil(this.hashAlgorithm, false);
        mu.update(recvData);
        byte[] hashValue = mu.digest();

        MessageDigest mdAttr = new MessageDigest(hashValue);

        signedAttr.add(cType);
        signedAttr.add(mdAttr);
        signedAttr.add(signingTime);

        SignedAttributes signedAttributes = new SignedAttributes(signedAttr);

        // 서명 속성에 대한 서명 생성
        SignUtil su = new SignUtil(local_signAlgorithm, false);
        // The key bytes are parsed outside any try, so malformed key data throws to the caller.
        RSAPrivateCrtKey rsaPkey = new RSAPrivateCrtKey(pkey);
        
        su.signInit(rsaPkey);
        su.signUpdate(signedAttributes.encode());

        byte[] signature = su.signFinal();

        SignerInfo signerInfo = new SignerInfo(issuer,
                new AlgorithmId(hashOid), signedAttr, local_signAlgorithm,
                signature);


        signerSet.add(signerInfo);

        SignedData signedData = new SignedData(digestAlgosSet, contentInfo,
                certSet, crls, signerSet);

        ContentInfo p7ss = new ContentInfo("1.2.840.113549.1.7.2", signedData);
        byte[] p7ssBytes = null;

        if (type == 0) {
            ByteArrayOutputStream baos = null;
            Base64OutputStream bos = null;

            try {
                baos = new ByteArrayOutputStream();
                bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----",
                        "-----END PKCS7-----");
                bos.write(p7ss.encode());
                bos.flush();

                p7ssBytes = baos.toString().getBytes();
                bos.close();
                baos.close();
            } catch (Exception ex) {

            } finally {
                if (bos != null)
                    bos.close();
                if (baos != null)
                    baos.close();
            }
        } else {
            p7ssBytes = p7ss.encode();
        }

 
        try {
        	FileUtil.writeBytesToFile(p7ssBytes, destFileName);
        	
        	return true;

        } catch (IOException ioe) {
            errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
            errorCode = "Error_00160";
            
            stackTraceMsg = Debug.logException(ioe);
            
            throw new IOException();
        }
    }        

    public String addSign(byte[] p7sBytes, byte[] signPrivKey, String passwd, byte[] signCert) throws Exception {
        // Accepts PEM or DER, countersigns the embedded content and always returns PEM text. A
        // null result means an existing signature failed, and in that case errorMsg is not
        // updated.
        InputStream inStream = null;
        Base64InputStream bis = null;
        byte[] encoded = null;
        ContentInfo cInfo = null;

        if (!isDER(p7sBytes)) {

            try {
                inStream = new ByteArrayInputStream(p7sBytes);
                bis = new Base64InputStream(inStream, "-----BEGIN PKCS7-----",
                        "-----END PKCS7-----");
                encoded = new byte[bis.available()];
                bis.read(encoded);
                bis.close();
                inStream.close();
            } catch (Exception ex) {
            } finally {
                if (bis != null)
                    bis.close();
                if (inStream != null)
                    inStream.close();
            }
            cInfo = new ContentInfo(encoded);
        } else {
            cInfo = new ContentInfo(p7sBytes);
        }

        cInfo.getContentType();
        SignedData sd = new SignedData(cInfo.getContent().encode());

        HashSet digestAlgosSet = (HashSet) sd.getDigestAlgorithm();
        HashSet certSet = (HashSet) sd.getCertificates();
        HashSet signerSet = (HashSet) sd.getSignerInfos();
        Set crls = null;

        byte[] recvData = sd.getSignedMessage();

        Iterator signerIterator = signerSet.iterator();
        while (signerIterator.hasNext()) {
            SignerInfo si = (SignerInfo) signerIterator.next();
            try {
                Signer signer = new Signer(si, certSet);
                signer.verify(recvData);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        ContentInfo contentInfo = sd.getContentInfo();
        CertUtil cu = new CertUtil(signCert);
        X509Certificate sigX509Cert = cu.getX509Certificate();

        // certSet here is a local set taken from the parsed message, so adding the certificate
        // does not touch the certSet field.
        certSet.add(sigX509Cert);

        String local_signAlgorithm = signAlgorithm.equals("") ? cu.getSigAlgName() : signAlgorithm;
        setConvertHashIdentifiers(local_signAlgorithm);
        addDigestAlgorithm(digestAlgosSet);

        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);

        HashSet signedAttr = new HashSet();
        ContentType cType = new ContentType("1.2.840.113549.1.7.1");
        UTCTime time = new UTCTime(0);
        SigningTime signingTime = new SigningTime(time);

        // 원문 해시값 계산
        MDUtil mu = new MDUtil(this.hashAlgorithm, false);
        mu.update(recvData);
        byte[] hashValue = mu.digest();

        MessageDigest mdAttr = new MessageDigest(hashValue);

        signedAttr.add(cType);
        signedAttr.add(mdAttr);
        signedAttr.add(signingTime);

        SignedAttributes signedAttributes = new SignedAttributes(signedAttr);

        // 서명 속성에 대한 서명 생성
        SignUtil su = new SignUtil(local_signAlgorithm, false);
        su.signInit(signPrivKey, passwd);
        su.signUpdate(signedAttributes.encode());

        byte[] signature = su.signFinal();

        SignerInfo signerInfo = new SignerInfo(issuer,
                new AlgorithmId(hashOid), signedAttr, local_signAlgorithm,
                signature);

        signerSet.add(signerInfo);

        SignedData signedData = new SignedData(digestAlgosSet, contentInfo,
                certSet, crls, signerSet);

        ContentInfo p7ss = new ContentInfo("1.2.840.113549.1.7.2", signedData);
        String resultData = "";
        ByteArrayOutputStream baos = null;
        Base64OutputStream bos = null;

        try {
            baos = new ByteArrayOutputStream();
            bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----",
                    "-----END PKCS7-----");
            bos.write(p7ss.encode());
            bos.flush();

            resultData = baos.toString();
            bos.close();
            baos.close();
        } catch (Exception ex) {

        } finally {
            if (bos != null)
                bos.close();
            if (baos != null)
                baos.close();
        }

        return resultData;
    }

    public String addSign(String p7s, byte[] signPrivKey, String passwd, byte[] signCert) throws Exception {
        // Converts with the default charset, which leaves PEM text unchanged.
        return addSign(p7s.getBytes(), signPrivKey, passwd, signCert);
    }

    public byte[] addSignDer(byte[] p7sBytes, byte[] signPrivKey, String passwd, byte[] signCert) throws Exception {
        // Builds the countersigned message as PEM through addSign and then strips the armour
        // again, so the DER returned is exactly what addSign encoded.
        String p7str = addSign(p7sBytes, signPrivKey, passwd, signCert);
        InputStream inStream = null;
        Base64InputStream bis = null;
        byte[] encoded = null;

        // 기존 서명 검증 실패
        if (p7str == null) {
            return null;
        }

        // addSign always produces PEM, so the decode branch normally runs. The else branch returns
        // the string's bytes unchanged.
        if (!isDER(p7str.getBytes())) {

            try {
                inStream = new ByteArrayInputStream(p7str.getBytes());
                bis = new Base64InputStream(inStream, "-----BEGIN PKCS7-----",
                        "-----END PKCS7-----");
                encoded = new byte[bis.available()];
                bis.read(encoded);
                bis.close();
                inStream.close();
            } catch (Exception ex) {
            } finally {
                if (bis != null)
                    bis.close();
                if (inStream != null)
                    inStream.close();
            }

            return encoded;
        } else {
            return p7str.getBytes();
        }
    }

    public byte[] getRecvData() {
        // Returns the stored array itself, not a copy, so changes the caller makes alter the
        // stored value. It is null before any verification has run.
        return recvData;
    }

    public Set getCertificateSet() {
        // Also returns the stored set itself. It is null until a verification or getSignedTime
        // call has parsed a message.
        return certSet;
    }

    public X509Certificate[] getCertificate() {
        // A null set is reported as Error_00167, while an empty set gives an empty array.
        if (certSet == null) {
            errorMsg = "인증서 Set이 초기화 되지 않았습니다.";
            errorCode = "Error_00167";
            return null;
        }

        X509Certificate[] certArray = new X509Certificate[certSet
                .size()];
        // The array follows the set's iteration order, which is also what "first certificate"
        // means in isValidCertificate(String, int, String[]).
        Iterator it = certSet.iterator();
        int i = 0;

        while (it.hasNext()) {
            certArray[i++] = (X509Certificate) it.next();
        }

        return certArray;
    }

    public boolean isValidCertificate(String userDN, int anyPolicy, String[] oids) {
        // Only the first certificate in iteration order is checked. With no certificates the
        // result is false, and no error message is set.
        X509Certificate[] certArray = getCertificate();
        boolean valid = false;

        // 인증서 포인터가 빈 값일 경우
        if (certArray == null) {
            return false;
        }

        CertUtil cu = null;

        if (certArray.length > 0) {
            // 첫번째 인증서를 기준으로 검증함.
            try {
                cu = new CertUtil(certArray[0].getEncoded());
            } catch (Exception ex) {
            	stackTraceMsg = Debug.logException(ex);
                return false;
            }

            // 첫번째 인증서의 DN이 일치하지 않을 경우
            if (!cu.getSubjectDN().equals(userDN)) {

                // The comparison is exact String equality with the text getSubjectDN returns, so
                // any difference in spacing or attribute order counts as a mismatch.
                errorMsg = "입력받은 사용자의 DN과 서명한 인증서의 DN이 일치하지 않습니다.";
                errorCode = "Error_00169";
                return false;
            }

            // Only anyPolicy 0 enforces the policy identifiers in oids; any other value skips that
            // check.
            if (anyPolicy == 0) {
                valid = cu.isValidPolicyOid(oids);

                if (valid == false) {
                    errorMsg = "해당 인증서의 등급을 확인 하시고 사용하여 주시기 바랍니다.";
                    errorCode = "Error_00168";
                    return false;
                }
            }

            // 첫번째 인증서로 검증
            valid = cu.isValid(true, null);

            if (valid == false) {
                errorMsg = cu.getErrorMsg();
                return false;
            } else {
                valid = true;
            }
        }

        return valid;
    }

    public boolean isValidCertificate(boolean fromZenveTia, String path) {
        // Every certificate must pass cu.isValid with the given arguments. Unlike the DN-based
        // overloads, an empty set returns true.
        X509Certificate[] certArray = getCertificate();

        // 인증서 포인터가 빈 값일 경우
        if (certArray == null) {
            return false;
        }

        CertUtil cu = null;

        for (int i=0; i<certArray.length; i++) {
            
            try {
                cu = new CertUtil(certArray[i].getEncoded());
            } catch (Exception ex) {
            	stackTraceMsg = Debug.logException(ex);
                return false;
            }
            
            boolean valid = cu.isValid(fromZenveTia, path);
            
            if (valid == false) {
                errorMsg = cu.getErrorMsg();
                return false;
            } 
        }

        return true;
    }    

    /**
     * Set에 들어있는 인증서들의 정책과 유효성을 검증한다.
     * do_verify가 false이면 입력받은 사용자의 DN과 일치하는 인증서만 검증하며,
     * 일치하는 인증서가 없으면 실패로 판단한다.
     *
     * @param do_verify  true일 경우 Set 내 모든 인증서를 검증
     * @param userDN     do_verify가 false일 경우 비교할 인증서 DN
     * @param anyPolicy  0일 경우에만 정책을 검증함.
     * @param oids       필수 정책 OID
     * @return           boolean
     */
    public boolean isValidCertificate(boolean do_verify, String userDN, int anyPolicy, String[] oids) {
        // For example, with two certificates and do_verify false, only the one whose subject DN
        // equals userDN is checked. If neither matches, the loop ends with ismember false and
        // Error_00169 is reported.
        X509Certificate[] certArray = getCertificate();
        boolean valid = false;
        boolean ismember = false;

        // 인증서 포인터가 빈 값일 경우
        if (certArray == null) {
            return false;
        }

        CertUtil cu = null;
        int len = certArray.length;

        
        /*************************************************
        * 1. 인증서 Set에 add되어 있는 인증서 전체에 대해 유효성 검증
        * 2. do_verify 값에 따라 내부 로직 분기
        *************************************************/
        for (int i=0; i<len; i++) {
            try {
                cu = new CertUtil(certArray[i].getEncoded());
            } catch (Exception ex) {
            	stackTraceMsg = Debug.logException(ex);
                return false;
            }

            // With do_verify true, every certificate must pass the policy check (when anyPolicy is
            // 0) and isValid(1), and userDN is ignored.
            if (do_verify) {

                if (anyPolicy == 0) {
                    valid = cu.isValidPolicyOid(oids);

                    if (valid == false) {
                        errorMsg = "해당 인증서의 등급을 확인 하시고 사용하여 주시기 바랍니다.";
                        errorCode = "Error_00168";
                        return false;
                    }
                }

                valid = cu.isValid(1);

                if (valid == false) {
                    errorMsg = cu.getErrorMsg();
                    return false;
                } else {
                    valid = true;
                    ismember = true;
                }

            } else {
                // 인증서의 DN이 일치하는 경우
                if (cu.getSubjectDN().equals(userDN)) {

                    if (anyPolicy == 0) {
                        valid = cu.isValidPolicyOid(oids);

                        if (valid == false) {
                            errorMsg = "해당 인증서의 등급을 확인 하시고 사용하여 주시기 바랍니다.";
                            errorCode = "Error_00168";

                            return false;
                        }
                    }

                    valid = cu.isValid(1);

                    if (valid == false) {
                        errorMsg = cu.getErrorMsg();
                        return false;
                    } else {
                        valid = true;
                        ismember = true;
                    }
                }
            }
        }

        // An empty set also ends here, because ismember is set only after a certificate has
        // passed.
        if (ismember == false) {
            errorMsg = "입력받은 사용자의 DN과 서명한 인증서의 DN이 일치하지 않습니다.";
            errorCode = "Error_00169";
            
            return false;
        }

        return valid;
    }

    public boolean isValidCertificate() {
        // Runs isValid(true, null) on every certificate through the two-argument overload.
        return isValidCertificate(true, null);
    }

	/** 
	 * 주어진 파일을 읽어 PKCS#7 내용을 검증하고 EnvelopedData일 경우 원문 파일을 해독하여 decFileName에 저장한다.
	 * @param datafileName 원문(또는 암호화된 원문) 파일명
	 * @param decFileName 해독시 출력물 파일명
	 * @param p7fileName 검증할 PKCS#7 파일명
	 * @param encPrivKey EnvelopedData 인 경우 복호화에 사용할 개인키
	 * @param passwd EnvelopedData 인 경우 개인키 패스워드
	 * @param type	 p7fileName pkcs7Type(BinaryType:1,Base64Type:0)
	 * @return 성공시 true  실패시 false, 검증 중 Exception 발생시 오류 정보가 stackTraceMsg에 저장되고 false가 리턴된다.
	 */
	public boolean verifyDetachedFromFile(String datafileName,String decFileName,String p7fileName, byte encPrivKey[], String passwd,
						int type) throws FileNotFoundException,IOException {

		byte strSign[] = null;

		try {
			// Only the PKCS#7 file is read as a whole. The data file is opened later by
			// verifyPKCS7 and streamed.
			strSign = FileUtil.readBytesFromFileName(p7fileName);	//P7파일 읽어들임
		} catch (java.io.FileNotFoundException fnfe) {
			this.errorMsg = "PKCS#7 서명을 검증할 파일을 찾을 수 없습니다.";
			this.errorCode = "Error_00106";
			this.stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		} catch (java.io.IOException ioe) {
			this.errorMsg = "PKCS#7 파일을 읽는 도중 에러가 발생했습니다.";
			this.errorCode = "Error_00107";
			this.stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}

		try {
			byte encoded[] = null;
			// type picks the decoding without looking at the bytes, and any value other than 0 or
			// 1 leaves encoded null.
			if (type == 0){			//Base64일 경우..
				// Base64 헤드 clean
				InputStream inStream = new ByteArrayInputStream(strSign);
				Base64InputStream bis = new Base64InputStream(inStream, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
				encoded = new byte[bis.available()];
				bis.read(encoded);
			}
			else if (type == 1)		//DER일 경우..
				encoded = strSign;
			
			boolean result = verifyPKCS7(datafileName,decFileName, encoded, encPrivKey, passwd);
			return result;
		} catch (java.lang.Exception e) {
			stackTraceMsg = Debug.logException(e);
			return false;
		}
	}

	protected boolean verifyPKCS7(byte[] data, byte[] encoded, byte encPrivKey[],
		String passwd) throws Exception {
				
		// This is the detached counterpart of verifyPKCS7(byte[], byte[], String): for signed data
		// it verifies the caller's bytes instead of any embedded content.
		ContentInfo cInfo = null;
		try {
			cInfo = new ContentInfo(encoded);		/* content info 생성*/
		} catch (Exception e) {
			this.errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
			this.errorCode = "Error_00111";
			this.stackTraceMsg = Debug.logException(e);
			return false;
		}

		String contentType = cInfo.getContentType();	/* 컨텐츠 타입에 따라 검증 방식 분기 */

		if ( contentType.equals("1.2.840.113549.1.7.2") == true ) {	//Signed일 경우

			SignedData sdVrf = new SignedData(cInfo.getContent().encode());
			certSet = sdVrf.getCertificates();
			// recvData becomes the caller's data before verification, so getRecvData returns the
			// input even when a signer fails.
			this.recvData = data;
			
			Set signers = sdVrf.getSignerInfos();
			if (signers.isEmpty()) {
				errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
				errorCode = "Error_00111";
				return false;
			}
			
			for (Iterator si_list = signers.iterator(); si_list.hasNext();) {

				SignerInfo si = (SignerInfo)si_list.next();
				try {
					Signer signer = new Signer(si, certSet);
					signer.verify(this.recvData);
				} catch (Exception e) {
					this.errorMsg = e.getMessage();
					this.stackTraceMsg = Debug.logException(e);
					return false;
				}
			}
			return true;

		} else if ( contentType.equals("1.2.840.113549.1.7.3") == true ) {	//Enveloped일 경우

			EnvelopedData edVrf = new EnvelopedData(cInfo.getContent().encode());
			Set recipts = edVrf.getRecipientInfos();
			Iterator comps = recipts.iterator();

			byte[] vrfEncKey = null;
			byte[] decryptKey = null;
			// Uses the same recipient loop as the attached verifier: an exception aborts, and a
			// null key moves on to the next recipient.
			CipherUtil cipher = new CipherUtil("RSA");
			
			while(comps.hasNext()) {		//수신자별 대칭키 복호화 시도

				RecipientInfo ri = (RecipientInfo)comps.next();
				vrfEncKey = ri.getEncryptedKey();
				try {
					cipher.decryptInit(encPrivKey, passwd);
					decryptKey = cipher.decryptUpdate(vrfEncKey);
					cipher.decryptFinal();
				} catch (Exception e) {
					this.errorMsg = cipher.getErrorMsg();
					this.stackTraceMsg = Debug.logException(e);
					return false;
				}
				
				if (decryptKey != null)
					break;
			}
			
			if (decryptKey == null) {
				this.errorMsg = "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시요.";
				this.errorCode = "Error_00112";
				return false;
			}

			EncryptedContentInfo ec = edVrf.getEncryptedContentInfo();
			byte[] iv = ec.getIV();
			byte[] vrfEncContent = ec.getEncryptedContent();
			byte content[] = null;

			try {
				// 대칭키 알고리즘 OID에 따라 SEED 또는 ARIA 사용 (기본 SEED)
				String tempoid = ec.getContentEncryptionAlgorithm().getOid();
				if(tempoid.equals("1.2.410.200004.1.4")) cipher = new CipherUtil("SEED/CBC/PKCS5");
				else if(tempoid.equals("1.2.410.200004.5.2.100.2")) cipher = new CipherUtil("ARIA/CBC/PKCS5");
				else cipher = new CipherUtil("SEED/CBC/PKCS5");

				if (iv == null)
					cipher.decryptInit(decryptKey);
				else
					cipher.decryptInit(decryptKey, iv);

				content = cipher.decryptUpdate(vrfEncContent);
				if (content == null) {
					this.errorMsg = cipher.getErrorMsg();
					return false;
				}
			} catch (Exception e) {
				this.errorMsg = cipher.getErrorMsg();
				this.stackTraceMsg = Debug.logException(e);
				return false;
			}

			cipher.decryptFinal();
			this.recvData = content;
			return true;

		} else if ( contentType.equals("1.2.840.113549.1.7.4") == true ) {
			// This branch has no key-length check, unlike verifyPKCS7(byte[], byte[], String); the
			// first non-null decryption is taken as the content key.
			SignedAndEnvelopedData sdVrf = new SignedAndEnvelopedData(cInfo.getContent().encode());
			
			Set recipts = sdVrf.getRecipientInfos();
			this.certSet = sdVrf.getCertificates();
			
			Iterator comps = recipts.iterator();

			byte[] vrfEncKey = null;
			byte[] decryptKey = null;
			CipherUtil cipher = new CipherUtil("RSA");
			
			while(comps.hasNext()) {		//수신자별 대칭키 복호화 시도

				RecipientInfo ri = (RecipientInfo)comps.next();
				vrfEncKey = ri.getEncryptedKey();
				try {
					cipher.decryptInit(encPrivKey, passwd);
					decryptKey = cipher.decryptUpdate(vrfEncKey);
					cipher.decryptFinal();
				} catch (Exception e) {
					this.errorMsg = cipher.getErrorMsg();
					this.stackTraceMsg = Debug.logException(e);
					return false;
				}
				
				if (decryptKey != null)
					break;
			}
			
			if (decryptKey == null) {
				this.errorMsg = "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시요.";
				this.errorCode = "Error_00112";
				return false;
			}
			
			EncryptedContentInfo ec = sdVrf.getEncryptedContentInfo();

			byte[] vrfEncContent = ec.getEncryptedContent();
			byte content[] = null;
			byte iv[] = ec.getIV();
			String tempoid = ec.getContentEncryptionAlgorithm().getOid();
			String tempencAlgo="SEED/CBC/PKCS5";

			// 대칭키 알고리즘 OID에 따라 SEED 또는 ARIA 사용 (기본 SEED)
			if(tempoid.equals("1.2.410.200004.1.4")){
				cipher = new CipherUtil(tempencAlgo);
			}else if(tempoid.equals("1.2.410.200004.5.2.100.2")){
				tempencAlgo="ARIA/CBC/PKCS5";
				cipher = new CipherUtil(tempencAlgo);
			}else {
				cipher = new CipherUtil(tempencAlgo);
			}

			try {
				if(iv==null)
					cipher.decryptInit(decryptKey);
				else
					cipher.decryptInit(decryptKey, iv);

				content = cipher.decryptUpdate(vrfEncContent);
				// decryptFinal sits inside the try here, so its failure becomes false with
				// errorMsg taken from the cipher.
				cipher.decryptFinal();
			} catch (Exception e) {
				this.errorMsg = cipher.getErrorMsg();
				this.stackTraceMsg = Debug.logException(e);
				return false;
			}
			
			Set signers = sdVrf.getSignerInfos();
			
			for (Iterator si_list = signers.iterator(); si_list.hasNext();) {
				SignerInfo si = (SignerInfo)si_list.next();
				try {
					Signer signer = new Signer(si, this.certSet);
					signer.verify(content, decryptKey, iv, tempencAlgo);
				} catch (Exception e) {
					this.errorMsg = e.getMessage();
					this.stackTraceMsg = Debug.logException(e);
					return false;
				}
			}

			// recvData is set only after every signer passes, so on failure it keeps its earlier
			// value.
			this.recvData = content;
			return true;

		}
		// Unrecognised content types end here with Error_00111, the same code that a parse failure
		// reports.
		this.errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
		this.errorCode = "Error_00111";
		return false;
	}

	protected boolean verifyPKCS7(String datafileName,String decFileName, byte[] encoded, byte encPrivKey[],
		String passwd) throws Exception {
				
		// File-based variant. Signed data is verified by streaming datafileName. For the enveloped
		// types, a message without ciphertext has datafileName decrypted into decFileName, which
		// is the layout genDetachedEnvelopedData and genDetachedSignedAndEnvelopedData produce.
		ContentInfo cInfo = null;
		try {
			cInfo = new ContentInfo(encoded);		/* content info 생성*/
		} catch (Exception e) {
			this.errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
			this.errorCode = "Error_00111";
			this.stackTraceMsg = Debug.logException(e);
			return false;
		}

		String contentType = cInfo.getContentType();	/* 컨텐츠 타입에 따라 검증 방식 분기 */

		if ( contentType.equals("1.2.840.113549.1.7.2") == true ) {	//Signed일 경우

			SignedData sdVrf = new SignedData(cInfo.getContent().encode());
			// recvData is not touched on the signed path, so getRecvData keeps its earlier value.
			certSet = sdVrf.getCertificates();
			Set signers = sdVrf.getSignerInfos();
			if (signers.isEmpty()) {
				errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
				errorCode = "Error_00111";
				return false;
			}
			
			for (Iterator si_list = signers.iterator(); si_list.hasNext();) {

				SignerInfo si = (SignerInfo)si_list.next();
				try {
					Signer signer = new Signer(si, certSet);
					
					// Each signer gets its own stream on datafileName, closed in the finally,
					// because verification consumes the stream.
					FileInputStream datais = new FileInputStream(datafileName);
					try {
						signer.verify(datais);
					} finally {
						datais.close();
					}
				} catch (Exception e) {
					this.errorMsg = e.getMessage();
					this.stackTraceMsg = Debug.logException(e);
					return false;
				}
			}
			return true;

		} else if ( contentType.equals("1.2.840.113549.1.7.3") == true ) {	//Enveloped일 경우

			EnvelopedData edVrf = new EnvelopedData(cInfo.getContent().encode());
			Set recipts = edVrf.getRecipientInfos();
			Iterator comps = recipts.iterator();

			byte[] vrfEncKey = null;
			byte[] decryptKey = null;
			CipherUtil cipher = new CipherUtil("RSA");
			
			while(comps.hasNext()) {		//수신자별 대칭키 복호화 시도

				RecipientInfo ri = (RecipientInfo)comps.next();
				vrfEncKey = ri.getEncryptedKey();
				try {
					cipher.decryptInit(encPrivKey, passwd);
					decryptKey = cipher.decryptUpdate(vrfEncKey);
					cipher.decryptFinal();
				} catch (Exception e) {
					this.errorMsg = cipher.getErrorMsg();
					this.stackTraceMsg = Debug.logException(e);
					return false;
				}
				
				if (decryptKey != null)
					break;
			}
			
			if (decryptKey == null) {
				this.errorMsg = "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시요.";
				this.errorCode = "Error_00112";
				return false;
			}
			
			EncryptedContentInfo ec = edVrf.getEncryptedContentInfo();

			byte[] iv = ec.getIV();
			byte[] vrfEncContent = ec.getEncryptedContent();
			byte content[] = null;

			try {
				// 대칭키 알고리즘 OID에 따라 SEED 또는 ARIA 사용 (기본 SEED)
				String tempoid = ec.getContentEncryptionAlgorithm().getOid();
				if(tempoid.equals("1.2.410.200004.1.4")) cipher = new CipherUtil("SEED/CBC/PKCS5");
				else if(tempoid.equals("1.2.410.200004.5.2.100.2")) cipher = new CipherUtil("ARIA/CBC/PKCS5");
				else cipher = new CipherUtil("SEED/CBC/PKCS5");

				if (iv == null)
					cipher.decryptInit(decryptKey);
				else
					cipher.decryptInit(decryptKey, iv);
				
				// 암호문이 메시지에 없으면 원문 파일을 복호화하여 decFileName에 저장
				boolean isdec = false;
				// A null ciphertext means the content lives in datafileName. That file is
				// decrypted straight into decFileName, and recvData then ends up null.
				if(vrfEncContent != null)
					content = cipher.decryptUpdate(vrfEncContent);
				else {
					isdec = cipher.decryptUpdate(new FileInputStream(datafileName),decFileName);
					if(isdec == false) {
						this.errorMsg = cipher.getErrorMsg();
						return false;
					}
				}
			} catch (Exception e) {
				this.errorMsg = cipher.getErrorMsg();
				this.stackTraceMsg = Debug.logException(e);
				return false;
			}

			cipher.decryptFinal();
			this.recvData = content;
			
			return true;

		} else if ( contentType.equals("1.2.840.113549.1.7.4") == true ) {
			SignedAndEnvelopedData sdVrf = new SignedAndEnvelopedData(cInfo.getContent().encode());
			
			Set recipts = sdVrf.getRecipientInfos();
			this.certSet = sdVrf.getCertificates();
			
			Iterator comps = recipts.iterator();

			byte[] vrfEncKey = null;
			byte[] decryptKey = null;
			CipherUtil cipher = new CipherUtil("RSA");
			
			while(comps.hasNext()) {		//수신자별 대칭키 복호화 시도

				RecipientInfo ri = (RecipientInfo)comps.next();
				vrfEncKey = ri.getEncryptedKey();
				try {
					cipher.decryptInit(encPrivKey, passwd);
					decryptKey = cipher.decryptUpdate(vrfEncKey);
					cipher.decryptFinal();
				} catch (Exception e) {
					this.errorMsg = cipher.getErrorMsg();
					this.stackTraceMsg = Debug.logException(e);
					return false;
				}
				
				if (decryptKey != null)
					break;
			}
			
			if (decryptKey == null) {
				this.errorMsg = "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시요.";
				this.errorCode = "Error_00112";
				return false;
			}

			EncryptedContentInfo ec = sdVrf.getEncryptedContentInfo();

			byte[] vrfEncContent = ec.getEncryptedContent();
			byte content[] = null;
			byte iv[] = ec.getIV();
			String tempoid = ec.getContentEncryptionAlgorithm().getOid();
			String tempencAlgo="SEED/CBC/PKCS5";

			// 대칭키 알고리즘 OID에 따라 SEED 또는 ARIA 사용 (기본 SEED)
			if(tempoid.equals("1.2.410.200004.1.4")){
				cipher = new CipherUtil(tempencAlgo);
			}else if(tempoid.equals("1.2.410.200004.5.2.100.2")){
				tempencAlgo="ARIA/CBC/PKCS5";
				cipher = new CipherUtil(tempencAlgo);
			}else {
				cipher = new CipherUtil(tempencAlgo);
			}

			try {
				if (iv == null)
					cipher.decryptInit(decryptKey);
				else
					cipher.decryptInit(decryptKey, iv);

				// 암호문이 메시지에 없으면 원문 파일을 복호화하여 decFileName에 저장
				boolean isdec = false;
				if(vrfEncContent != null)
					content = cipher.decryptUpdate(vrfEncContent);
				else {
					// As in the enveloped branch, the content is decrypted into decFileName when
					// the message holds no ciphertext, and the signer check below then reads that
					// file.
					isdec = cipher.decryptUpdate(new FileInputStream(datafileName),decFileName);
					if(isdec == false) {
						this.errorMsg = cipher.getErrorMsg();
						return false;
					}
				}
				cipher.decryptFinal();
			} catch (Exception e) {
				this.errorMsg = cipher.getErrorMsg();
				this.stackTraceMsg = Debug.logException(e);
				return false;
			}
			
			Set signers = sdVrf.getSignerInfos();
			
			for (Iterator si_list = signers.iterator(); si_list.hasNext();) {
				SignerInfo si = (SignerInfo)si_list.next();
				try {
					Signer signer = new Signer(si, this.certSet);
					if(content != null)
						signer.verify(content, decryptKey, iv, tempencAlgo);
					else {
						// The plaintext is read back from the decFileName written above, so that
						// file must already be complete before the signers are checked.
						signer.verify(new FileInputStream(decFileName), decryptKey, iv, tempencAlgo);
					}
				} catch (Exception e) {
					this.errorMsg = e.getMessage();
					this.stackTraceMsg = Debug.logException(e);
					return false;
				}
			}

			this.recvData = content;
			return true;

		}
		this.errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
		this.errorCode = "Error_00111";
		return false;
	}

	// 암호화된 패스워드 사용
	private static String decPasswd(String encpass) {
		// Decrypts through CipherUtil.envDecrypt. An exception or an empty result yields null and,
		// unlike decPassword, leaves errorMsg and errorCode untouched. addEncPassSign(byte[]...)
		// and addEncPassDetachedSign(byte[]...) use this method.
		CipherUtil cipher = new CipherUtil("RSA");
		String passwd = "";
		try {
			passwd = cipher.envDecrypt(encpass);
		} catch (java.lang.Exception e) {
			return null;
		}
		if (passwd.equals("") == true) {
			return null;
		}
		return passwd;
	}

	private String decPassword(String encpass) {
		// Performs the same decryption as decPasswd but records Error_00112 on failure. The
		// exception is logged but not stored in stackTraceMsg.
		CipherUtil cipher = new CipherUtil("RSA");
		String passwd = "";
		try {
			passwd = cipher.envDecrypt(encpass);
		} catch (java.lang.Exception e) {
			this.errorMsg = "패스워드 복호화에 실패하였습니다.";
			this.errorCode = "Error_00112";
			Debug.logException(e);
			return null;
		}
		if (passwd.equals("") == true) {
			this.errorMsg = "패스워드 복호화에 실패하였습니다.";
			this.errorCode = "Error_00112";
			return null;
		}
		return passwd;
	}

	/**
	 * 주어진 PKCS#7 서명값(p7s)에 서명을 추가한다. 개인키 패스워드는 암호화된 형태로 받는다.
	 * 
	 * @param p7s
	 *            서명을 추가할 PKCS#7 서명값
	 * @param signPrivKey
	 *            서명용 개인키
	 * @param encpass
	 *            암호화된 개인키 패스워드
	 * @param signCert
	 *            서명용 인증서
	 * @return 서명이 추가된 PKCS#7 서명값
	 */
	public String addEncPassSign(String p7s, byte signPrivKey[], String encpass, byte signCert[]) throws Exception {
		return addEncPassSign(p7s.getBytes(), signPrivKey, encpass, signCert);
	}

	/**
	 * 주어진 PKCS#7 서명값(p7sBytes)에 서명을 추가한다. 개인키 패스워드는 암호화된 형태로 받는다.
	 * 
	 * @param p7sBytes
	 *            서명을 추가할 PKCS#7 서명값
	 * @param signPrivKey
	 *            서명용 개인키
	 * @param encpass
	 *            암호화된 개인키 패스워드
	 * @param signCert
	 *            서명용 인증서
	 * @return 서명이 추가된 PKCS#7 서명값
	 */
	public String addEncPassSign(byte p7sBytes[], byte signPrivKey[], String encpass, byte signCert[]) throws Exception {
		String passwd = null;
		// A password that cannot be decrypted throws a bare Exception. Because decPasswd was used,
		// errorMsg says nothing about the failure.
		passwd = decPasswd(encpass);
		if (passwd == null) {
			throw new Exception();
		}
		return addSign(p7sBytes, signPrivKey, passwd, signCert);
	}

	/** 
	 * sourceFileName의 PKCS#7 서명값에 서명을 추가하고 그 결과를 destFileName에 저장한다.
	 * 개인키 패스워드는 암호화된 형태로 받는다.
	 * @param signPrivKey 서명용 개인키
	 * @param encpass 암호화된 개인키 패스워드
	 * @param signCert 서명용 인증서
	 * @param sourceFileName 원본 파일 명
	 * @param destFileName 결과 파일 명
	 * @param type	pkcs7Type(BinaryType:1,Base64Type:0)
	 * @return 성공시 true, 실패시 false
	 */
	public boolean addEncPassSign(byte signPrivKey[], String encpass, byte signCert[], String sourceFileName,
					String destFileName, int type) throws FileNotFoundException,IOException,java.lang.Exception {
		String passwd = null;
		
		// Decrypts with decPassword, so a failure leaves Error_00112 in the error fields before
		// the exception is thrown.
		passwd = decPassword(encpass);
		if (passwd == null) {
			throw new Exception();
		}
			
		return addSign(signPrivKey, passwd, signCert, sourceFileName, destFileName, type);
	}

	/** 
	 * PKCS#7 메시지를 검증한다. 개인키 패스워드는 암호화된 형태로 받아 복호화한 뒤 사용한다.
	 * @param   p7Data  PKCS#7 Data
	 * @param   encPrivKey PrivateKey
	 * @param   encpass 암호화된 개인키 패스워드
	 * @return  boolean  성공시 true 실패시 false, 패스워드 복호화 실패시 오류 정보가 errorCode 와 errorMsg에 저장되고 false가 리턴된다.
	 */
	public boolean verifyEncPass(String p7Data, byte[] encPrivKey,String encpass) {
		return verifyEncPass(p7Data.getBytes(), encPrivKey, encpass);
	}

	/** 
	 * PKCS#7 메시지를 검증한다. 개인키 패스워드는 암호화된 형태로 받아 복호화한 뒤 사용한다.
	 * @param   p7Data  PKCS#7 Data
	 * @param   encPrivKey PrivateKey
	 * @param   encpass 암호화된 개인키 패스워드
	 * @return  boolean  성공시 true 실패시 false, 패스워드 복호화 실패시 오류 정보가 errorCode 와 errorMsg에 저장되고 false가 리턴된다.
	 */
	public boolean verifyEncPass(byte[] p7Data, byte[] encPrivKey,String encpass) {
		String passwd = null;
		// A null encpass skips decryption and passes a null password, which is enough for signed
		// messages.
		if (encpass != null) {
			passwd = decPassword(encpass);
			if (passwd == null) {
				return false;
			}
		}
		return verify(p7Data, encPrivKey,passwd);
	}

	/** 
	 * 주어진 파일을 읽어 PKCS#7 내용을 검증한다. 개인키 패스워드는 암호화된 형태로 받아 복호화한 뒤 사용한다.
	 * @param fileName    검증 파일 명
	 * @param outFileName 출력 파일 명
	 * @param encPrivKey  복호화 키
	 * @param encpass 암호화된 개인키 패스워드
	 * @param type		 검증파일 Type(BinaryType:1,Base64Type:0)
	 * @return 성공시 true  실패시 false.
	 */
	public boolean verifyFromFileEncPass(String fileName, String outFileName, byte[] encPrivKey, String encpass, int type) 
			throws FileNotFoundException, IOException {
		
		String passwd = null;
		if (encpass != null) {
			passwd = decPassword(encpass);
			if (passwd == null) {
				return false;
			}
		}
		return verifyFromFile(fileName, outFileName, encPrivKey, passwd, type);
	}

	/**
	 * 암호화된 패스워드를 복호화한 뒤 입력 파일로 PKCS#7 SignedAndEnvelopedData를 생성하여 출력 파일에 저장한다.
	 * 
	 * @param signPrivKey
	 *            서명용 개인키
	 * @param encpass 암호화된 개인키 패스워드
	 * @param signCert
	 *            서명용 인증서
	 * @param recipCertUtil
	 *            수신자 인증서 리스트
	 * @param sourceFileName
	 *            원문파일 명
	 * @param destFileName
	 *            출력파일 명
	 * @param type
	 *            PKCS7Type(BinaryType:1,Base64Type:0)
	 * @param isSignAttr
	 *            서명 Attribute를 삽입할 것인지
	 * @return 성공시 true 실패시 false
	 */
	public boolean genEncPassSignedAndEnvelopedData(
		byte signPrivKey[], String encpass, byte signCert[], CertUtil recipCertUtil[],
		String sourceFileName, String destFileName, int type, boolean isSignAttr) throws java.lang.Exception {
		String passwd = decPassword(encpass);
		if (passwd == null) {
			// A failed password returns false here, while the siblings that return byte[] or
			// String throw a bare Exception instead.
			return false;
		}
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, sourceFileName,
				destFileName, type, isSignAttr);
	}

	/**
	 * 암호화된 패스워드를 복호화한 뒤 입력 파일로 PKCS#7 SignedAndEnvelopedData를 생성하여 출력 파일에 저장한다.
	 * 
	 * @param signPrivKey
	 *            서명용 개인키
	 * @param encpass 암호화된 개인키 패스워드
	 * @param signCert
	 *            서명용 인증서
	 * @param recipCert
	 *            수신자 인증서
	 * @param sourceFileName
	 *            원문파일 명
	 * @param destFileName
	 *            출력파일 명
	 * @param type
	 *            PKCS7Type(BinaryType:1,Base64Type:0)
	 * @param isSignAttr
	 *            서명 Attribute를 삽입할 것인지
	 * @return 성공시 true 실패시 false
	 */
    public boolean genEncPassSignedAndEnvelopedData(
		byte signPrivKey[], String encpass, byte signCert[], byte recipCert[],
		String sourceFileName, String destFileName, int type, boolean isSignAttr) throws java.lang.Exception {
		String passwd = decPassword(encpass);
		if (passwd == null) {
			return false;
		}
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, sourceFileName,
				destFileName, type, isSignAttr);
	}

	/**
	 * 암호화된 패스워드를 복호화한 뒤 data로 PKCS#7 SignedAndEnvelopedData(DER)를 생성한다.
	 * 
	 * @param signPrivKey
	 *            서명용 개인키
	 * @param encpass 암호화된 개인키 패스워드
	 * @param signCert
	 *            서명용 인증서
	 * @param recipCertUtil
	 *            수신자 인증서 리스트
	 * @param data
	 *            원문
	 * @param isSignAttr
	 *            서명 Attribute를 삽입할 것인지
	 * @return 생성된 PKCS#7 SignedAndEnvelopedData
	 */
	public byte[] genEncPassSignedAndEnvelopedDataDer(
		byte signPrivKey[], String encpass, byte signCert[], CertUtil recipCertUtil[], byte data[], boolean isSignAttr)
			throws java.lang.Exception {
				
		String passwd = decPassword(encpass);
		if (passwd == null) {
			// Throws instead of returning null, so callers see a failed password as an exception
			// with errorMsg already set by decPassword.
			throw new Exception();
		}
		return genSignedAndEnvelopedDataDer(signPrivKey, passwd, signCert, recipCertUtil, data,
				isSignAttr);
	}

	/**
	 * 암호화된 패스워드를 복호화한 뒤 data로 PKCS#7 SignedAndEnvelopedData(DER)를 생성한다.
	 * 
	 * @param signPrivKey
	 *            서명용 개인키
	 * @param encpass 암호화된 개인키 패스워드
	 * @param signCert
	 *            서명용 인증서
	 * @param recipCert
	 *            수신자 인증서
	 * @param data
	 *            원문
	 * @param isSignAttr
	 *            서명 Attribute를 삽입할 것인지
	 * @return 생성된 PKCS#7 SignedAndEnvelopedData
	 */
	public byte[] genEncPassSignedAndEnvelopedDataDer(byte signPrivKey[], String encpass,
			byte signCert[], byte recipCert[], byte data[], boolean isSignAttr)
			throws java.lang.Exception {
		String passwd = decPassword(encpass);
		if (passwd == null) {
			throw new Exception();
		}
		return genSignedAndEnvelopedDataDer(signPrivKey, passwd, signCert, recipCert, data, isSignAttr);
	}

	/**
	 * 암호화된 패스워드를 복호화한 뒤 data로 PKCS#7 SignedAndEnvelopedData를 생성한다.
	 * 
	 * @param signPrivKey
	 *            서명용 개인키
	 * @param encpass 암호화된 개인키 패스워드
	 * @param signCert
	 *            서명용 인증서
	 * @param recipCertUtil
	 *            수신자 인증서 리스트
	 * @param data
	 *            원문
	 * @param isSignAttr
	 *            서명 Attribute를 삽입할 것인지
	 * @return 생성된 PKCS#7 SignedAndEnvelopedData
	 */
	public String genEncPassSignedAndEnvelopedData(byte signPrivKey[], String encpass,byte signCert[], CertUtil recipCertUtil[], byte data[], boolean isSignAttr)
			throws java.lang.Exception {
		String passwd = decPassword(encpass);
		if (passwd == null) {
			throw new Exception();
		}
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, data, isSignAttr);
	}

    /**
	 * 암호화된 패스워드를 복호화한 뒤 data로 PKCS#7 SignedAndEnvelopedData를 생성한다.
	 * 
	 * @param signPrivKey
	 *            서명용 개인키
	 * @param encpass 암호화된 개인키 패스워드
	 * @param signCert
	 *            서명용 인증서
	 * @param recipCert
	 *            수신자 인증서
	 * @param data
	 *            원문
	 * @param isSignAttr
	 *            서명 Attribute를 삽입할 것인지
	 * @return 생성된 PKCS#7 SignedAndEnvelopedData
	 */
	public String genEncPassSignedAndEnvelopedData(byte signPrivKey[], String encpass, byte signCert[], byte recipCert[], byte data[], boolean isSignAttr)
			throws java.lang.Exception {
		String passwd = decPassword(encpass);
		if (passwd == null) {
			throw new Exception();
		}
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, data, isSignAttr);
	}
	// (END) 암호화된 패스워드 사용

    public boolean genEncPassDOCSSignedData(byte[] signPrivKey,String encpass,byte[] signCert,String sourceFileName,String destFileName, int type) throws FileNotFoundException,IOException, Exception{
        //decrypt passwd
        String passwd = decPassword(encpass);
        // Delegates to the password-protected genDOCSSignedData, which builds a detached message
        // from the source file.
        if(passwd == null)
            return false;
        return  genDOCSSignedData(signPrivKey,passwd,signCert,sourceFileName,destFileName,type );

    }

    public boolean genEncPassSignedData(byte[] signPrivKey,String encpass,byte[] signCert,String sourceFileName,String destFileName, int type) throws FileNotFoundException,IOException, Exception{
        //decrypt passwd
        String passwd = decPassword(encpass);
        if(passwd == null)
            return false;

        // Delegates to the file overload of genSignedData, which embeds the file's content in the
        // message.
        return  genSignedData(signPrivKey,passwd,signCert,sourceFileName,destFileName,type );
    }

    public byte[] genEncPassSignedDataDer(byte[] signPrivKey,String encpass,byte[] signCert,byte[] data)throws Exception{
        //decrypt passwd
        String passwd = decPassword(encpass);
        if(passwd == null)
            throw new Exception();
        return genSignedDataDer(signPrivKey,passwd,signCert,data);
    }

    public String genEncPassSignedData(byte[] signPrivKey,String encpass,byte[] signCert,byte[] data)throws Exception{
        //decrypt passwd
        String passwd = decPassword(encpass);
        if(passwd == null)
            throw new Exception();
        return genSignedData(signPrivKey,passwd,signCert,data);
    }

    public boolean addEncPassDetachedSign(byte[] signPrivKey,String encpass,byte[] signCert,String datafileName,String sourceFileName,String destFileName, int type) throws FileNotFoundException, IOException, Exception{
        String passwd = decPassword(encpass);
        if(passwd == null)
            return false;
        return addDetachedSign(signPrivKey, passwd, signCert, datafileName, sourceFileName, destFileName, type);

    }

    public String addEncPassDetachedSign(String data,byte[] p7sBytes,byte[] signPrivKey,String encpass,byte[] signCert)throws Exception{
        return addEncPassDetachedSign(data.getBytes(),p7sBytes,signPrivKey,encpass,signCert);
    }

    public String addEncPassDetachedSign(byte[] data,byte[] p7sBytes,byte[] signPrivKey,String encpass,byte[] signCert)throws Exception{
        //decrypt passwd
        String passwd = decPasswd(encpass);
        // This overload uses decPasswd, so a failed decryption throws without any errorMsg.
        if(passwd == null)
            throw new Exception();
        return addDetachedSign(data,p7sBytes, signPrivKey,passwd,signCert);
    }

    public boolean genEncPassDetachedSignedData(byte[] signPrivKey,String encpass,byte[] signCert,String sourceFileName,String destFileName, int type) throws FileNotFoundException,IOException,Exception{
        String passwd = decPassword(encpass);
        // Throws on a bad password even though the method returns boolean, whereas
        // genEncPassSignedData's file overload returns false instead.
        if(passwd == null)
            throw new Exception();

        return genDetachedSignedData(signPrivKey,passwd, signCert, sourceFileName, destFileName,type);
    }

    public byte[] genEncPassDetachedSignedDataDer(byte[] signPrivKey,String encpass,byte[] signCert,byte[] data)throws Exception{
        String passwd = decPassword(encpass);
        if(passwd == null)
            throw new Exception();

        return genDetachedSignedDataDer(signPrivKey, passwd, signCert, data);

    }

    public String genEncPassDetachedSignedData(byte[] signPrivKey,String encpass,byte[] signCert,byte[] data)throws Exception{
        String passwd = decPassword(encpass);
        if(passwd == null)
            throw new Exception();

        return genDetachedSignedData(signPrivKey, passwd, signCert, data);

    }

    public byte[] genSignedDataDer(byte[] signPrivKey,String passwd,byte[] signCert,byte[] data) throws Exception{
        ContentInfo p7s = null;
        // 4: content attached
        p7s = signedData(signPrivKey,passwd,signCert,data,4);

        if(p7s == null)
            throw new Exception();
        return p7s.encode();

    }

    public boolean genSignedData(byte[] signPrivKey,String passwd,byte[] signCert,String sourceFileName,String destFileName, int type) throws FileNotFoundException,IOException, Exception{

        byte[] fileBytes=null,p7sBytes=null;
        try{
            // The whole file is read into memory and embedded in the message, unlike the detached
            // file overload, which streams.
            fileBytes = FileUtil.readBytesFromFileName(sourceFileName);
        }catch(FileNotFoundException fnfe){
            errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
            errorCode = "Error_00159";
            stackTraceMsg = Debug.logException(fnfe);
            throw new FileNotFoundException();

        }

        ContentInfo p7s = null;
        p7s = signedData(signPrivKey,passwd,signCert,fileBytes,4);

        if(p7s == null)
            throw new Exception();

        // 0 gives PEM text and 1 gives DER. Any other type leaves p7sBytes null, and that null is
        // passed to writeBytesToFile.
        if(type == 0){//base64
            ByteArrayOutputStream baos = null;
            Base64OutputStream bos = null;
            try{
                baos = new ByteArrayOutputStream();
                bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----","-----END PKCS7-----");
                bos.write(p7s.encode());
                bos.flush();
                p7sBytes = baos.toString().getBytes();
                bos.close();
                baos.close();
            }catch(Exception e)
            {}
            finally{
                if(bos != null)
                    bos.close();
                if(baos != null)
                    baos.close();
            }
        }else if(type == 1)//der
            p7sBytes = p7s.encode();

        try{
            FileUtil.writeBytesToFile(p7sBytes, destFileName);
        }catch(IOException ioe)
        {
            errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
            errorCode = "Error_00160";
            stackTraceMsg = Debug.logException(ioe);

            throw new IOException();
        }

        return true;

    }

    public boolean genDOCSSignedData(byte[] pkey,byte[] signCert,String sourceFileName,String destFileName, int type) throws FileNotFoundException,IOException, Exception{

        byte[] fileBytes=null,p7sBytes=null;
        try{
            fileBytes = FileUtil.readBytesFromFileName(sourceFileName);
        }catch(FileNotFoundException fnfe){
            errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
            errorCode = "Error_00159";
            stackTraceMsg = Debug.logException(fnfe);
            throw new FileNotFoundException();

        }

        ContentInfo p7s = null;
        // signType 3 builds a detached message, and pkey is parsed as a raw RSA CRT private key
        // with no password.
        p7s = signedData(pkey,signCert,fileBytes,3);

        if(p7s == null)
            throw new Exception();

        if(type == 0){//base64
            ByteArrayOutputStream baos = null;
            Base64OutputStream bos = null;
            try{
                baos = new ByteArrayOutputStream();
                bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----","-----END PKCS7-----");
                bos.write(p7s.encode());
                bos.flush();
                p7sBytes = baos.toString().getBytes();
                bos.close();
                baos.close();
            }catch(Exception e)
            {}
            finally{
                if(bos != null)
                    bos.close();
                if(baos != null)
                    baos.close();
            }
        }else if(type == 1)//der
            p7sBytes = p7s.encode();

        try{
            FileUtil.writeBytesToFile(p7sBytes, destFileName);
        }catch(IOException ioe)
        {
            errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
            errorCode = "Error_00160";
            stackTraceMsg = Debug.logException(ioe);

            throw new IOException();
        }

        return true;

    }

    public boolean genDOCSSignedData(byte[] signPrivKey,String passwd,byte[] signCert,String sourceFileName,String destFileName, int type) throws FileNotFoundException,IOException, Exception{

        byte[] fileBytes=null,p7sBytes=null;
        try{
            fileBytes = FileUtil.readBytesFromFileName(sourceFileName);
        }catch(FileNotFoundException fnfe){
            errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
            errorCode = "Error_00159";
            stackTraceMsg = Debug.logException(fnfe);
            throw new FileNotFoundException();

        }

        ContentInfo p7s = null;
        // Performs the same detached build, but with the password-protected key form that
        // signInit(signPrivKey, passwd) accepts.
        p7s = signedData(signPrivKey,passwd,signCert,fileBytes,3);

        if(p7s == null)
            throw new Exception();

        if(type == 0){//base64
            ByteArrayOutputStream baos = null;
            Base64OutputStream bos = null;
            try{
                baos = new ByteArrayOutputStream();
                bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----","-----END PKCS7-----");
                bos.write(p7s.encode());
                bos.flush();
                p7sBytes = baos.toString().getBytes();
                bos.close();
                baos.close();
            }catch(Exception e)
            {}
            finally{
                if(bos != null)
                    bos.close();
                if(baos != null)
                    baos.close();
            }
        }else if(type == 1)//der
            p7sBytes = p7s.encode();

        try{
            FileUtil.writeBytesToFile(p7sBytes, destFileName);
        }catch(IOException ioe)
        {
            errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
            errorCode = "Error_00160";
            stackTraceMsg = Debug.logException(ioe);

            throw new IOException();
        }

        return true;

    }

    protected ContentInfo signedData(byte[] signPrivKey,String passwd,byte[] signCert,byte[] data,int signType) throws Exception
    {
        // Assembles a SignedData with one signer. The content type, message digest and signing
        // time form the signed attributes, their DER is signed, and the result is wrapped in a
        // signed-data ContentInfo. Returns null with errorMsg set when the certificate step or the
        // signing step fails.
        ContentInfo contentInfo=null;
        // Only 4 embeds the data. The digest below is computed over data in both cases, so a
        // detached message still commits to the same bytes.
        if(signType == 4) {
            contentInfo = new ContentInfo("1.2.840.113549.1.7.1", new OctetString(data));
        } else {
            contentInfo = new ContentInfo("1.2.840.113549.1.7.1", null);
        }


        HashSet certs=null;
        X509Certificate sigX509Cert = null;
        CertUtil cu=null;

        try{
            // The certificate is parsed once here. It supplies the certificate set, the
            // issuer-and-serial identifier and, when signAlgorithm is empty, the algorithm name.
            cu = new CertUtil(signCert);
            sigX509Cert = cu.getX509Certificate();
            certs = new HashSet();
            certs.add(sigX509Cert);
        }catch(Exception e){
            errorMsg = "서명용 인증서 초기화 실패했습니다.  인증서 상태를 확인하십시요";
            errorCode = "Error_00161";
            stackTraceMsg = Debug.logException(e);
            return null;
        }

        //서명자 구성 //signerinfo
        HashSet signers = new HashSet();

        //1. sid = IssuerAndSerialNumber;
        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);

        //2. [0] 에 해당하는 AuthenticatedAttributes
        // ContentType,messageDignet,SigningTime

        HashSet signedAttr = new HashSet();

        //ContnetType
        ContentType cType = new ContentType("1.2.840.113549.1.7.1");

        //SigningTime
        UTCTime time = new UTCTime(0);
        SigningTime signingTime = new SigningTime(time);


        //Hash Alg indentifier config-- 서명 알고리즘(없으면 인증서의 것)에 따라서 선택됨.
        String local_signAlgorithm = signAlgorithm.equals("") ? cu.getSigAlgName() : signAlgorithm;
        // For example, an empty signAlgorithm with a certificate for which getSigAlgName reports
        // SHA256withRSA yields SHA-256 and its OID for both digestAlgorithms and the SignerInfo.
        setConvertHashIdentifiers(local_signAlgorithm);

        HashSet digestAlgos = new HashSet(); // DigestAlgorithmIdentifies digest 알고리즘ID
        AlgorithmId algoID = new AlgorithmId(hashOid);
        digestAlgos.add(algoID);


        //MessageDigest 계산
        MDUtil mu = new MDUtil(hashAlgorithm,false);
        // The whole data array is hashed in one call, whatever signType is.
        mu.update(data);
        byte[] hashValue = mu.digest();
        MessageDigest mdAttr = new MessageDigest(hashValue);


        signedAttr.add(cType);
        signedAttr.add(mdAttr);
        signedAttr.add(signingTime);


        SignedAttributes signedAttributes = new SignedAttributes(signedAttr);

        SignUtil su = new SignUtil(local_signAlgorithm,false);
        byte[] signature=null;
        // signInit takes the encrypted private key and its password. A failure in any of the three
        // calls returns null with the signer's errorMsg.
        try{
            su.signInit(signPrivKey,passwd);
            su.signUpdate(signedAttributes.encode());
            signature = su.signFinal();
        }catch(Exception e){
            errorMsg = su.getErrorMsg();
            stackTraceMsg = Debug.logException(e);

            return null;
        }

        String digestEncryptionAlgorithm="";
        // RSA-family names are recorded as RSA (SHA1withRSA becomes RSA), while other names such
        // as SHA256withKCDSA are recorded unchanged.
        if(local_signAlgorithm.indexOf("RSA") > -1){
            digestEncryptionAlgorithm = "RSA";
        }
        else{
            digestEncryptionAlgorithm = local_signAlgorithm;
        }
        SignerInfo signerInfo = new SignerInfo(issuer,algoID,signedAttr,digestEncryptionAlgorithm,signature);
        signers.add(signerInfo);


        //signedData set crl null
        Set crls = null;
        SignedData signedData =new SignedData(digestAlgos,contentInfo,certs,crls,signers);

        //p7s 메시지 형식으로 완성
        ContentInfo p7s = new ContentInfo("1.2.840.113549.1.7.2",signedData);

        return  p7s;
    }

    protected ContentInfo signedData(byte[] signPrivKey, String passwd, byte[] signCert, InputStream is) throws Exception
    {
        // Stream variant that always builds a detached message. The content is left empty, and the
        // stream is only hashed, in 1024-byte chunks; it is left open for the caller to close.
        ContentInfo contentInfo = null;
        contentInfo = new ContentInfo("1.2.840.113549.1.7.1",null);

        HashSet certs = null;
        X509Certificate sigX509Cert = null;
        CertUtil cu = null;

        try {
            cu = new CertUtil(signCert);
            sigX509Cert = cu.getX509Certificate();
            certs = new HashSet();
            certs.add(sigX509Cert);
        } catch (Exception e) {
            errorMsg = "서명용 인증서 초기화 실패했습니다.  인증서 상태를 확인하십시요";
            errorCode = "Error_00161";
            stackTraceMsg = Debug.logException(e);

            return null;
        }

        //서명자 구성 //signerinfo
        HashSet signers = new HashSet();

        //1. sid = IssuerAndSerialNumber;
        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);


        //2. [0] 에 해당하는 AuthenticatedAttributes
        // ContentType,messageDignet,SigningTime
        HashSet signedAttr = new HashSet();

        //ContnetType
        ContentType cType = new ContentType("1.2.840.113549.1.7.1");

        //SigningTime
        UTCTime time = new UTCTime(0);
        SigningTime signingTime = new SigningTime(time);

        //Hash Alg indentifier config-- 서명 알고리즘(없으면 인증서의 것)에 따라서 선택됨.
        String local_signAlgorithm = signAlgorithm.equals("") ? cu.getSigAlgName() : signAlgorithm;
        setConvertHashIdentifiers(local_signAlgorithm);

        HashSet digestAlgos = new HashSet(); // DigestAlgorithmIdentifies digest 알고리즘ID
        AlgorithmId algoID = new AlgorithmId(hashOid);
        digestAlgos.add(algoID);


        //MessageDigest 계산
        MDUtil mu = new MDUtil(hashAlgorithm,false);
        int length = 1024;
        byte[] readBuffer = new byte[length];
        int readLength = 0;
        // The loop stops when read returns -1 at end of stream. Only readLength bytes are hashed
        // from each chunk, so a partial last read adds no stale bytes.
        while ((readLength = is.read(readBuffer)) > 0) {
            mu.update(readBuffer, 0, readLength);
        }
        byte[] hashValue = mu.digest();
        MessageDigest mdAttr = new MessageDigest(hashValue);


        signedAttr.add(cType);
        signedAttr.add(mdAttr);
        signedAttr.add(signingTime);


        SignedAttributes signedAttributes = new SignedAttributes(signedAttr);


        SignUtil su = new SignUtil(local_signAlgorithm,false);
        byte[] signature = null;
        try {
            su.signInit(signPrivKey, passwd);
            su.signUpdate(signedAttributes.encode());
            signature = su.signFinal();
        } catch (Exception e) {
            errorMsg = su.getErrorMsg();
            stackTraceMsg = Debug.logException(e);

            return null;
        }

        String digestEncryptionAlgorithm = "";
        if (local_signAlgorithm.indexOf("RSA") > -1) {
            digestEncryptionAlgorithm = "RSA";
        } else {
            digestEncryptionAlgorithm = local_signAlgorithm;
        }

        SignerInfo signerInfo = new SignerInfo(issuer, algoID, signedAttr, digestEncryptionAlgorithm, signature);
        signers.add(signerInfo);

        //signedData set crl null
        Set crls = null;
        SignedData signedData = new SignedData(digestAlgos, contentInfo, certs, crls, signers);

        //p7s 메시지 형식으로 완성
        ContentInfo p7s = new ContentInfo("1.2.840.113549.1.7.2", signedData);


        return p7s;
    }

    protected ContentInfo signedData(byte[] pkey,byte[] signCert,byte[] data,int signType) throws Exception
    {
        // Performs the same construction as the password overload, but the private key arrives as
        // raw bytes that are parsed into RSAPrivateCrtKey.
        ContentInfo contentInfo=null;
        if(signType == 4) {
            contentInfo = new ContentInfo("1.2.840.113549.1.7.1", new OctetString(data));
        } else {
            contentInfo = new ContentInfo("1.2.840.113549.1.7.1", null);
        }


        HashSet certs=null;
        X509Certificate sigX509Cert = null;
        CertUtil cu=null;

        try{
            cu = new CertUtil(signCert);
            sigX509Cert = cu.getX509Certificate();
            certs = new HashSet();
            certs.add(sigX509Cert);
        }catch(Exception e){
            errorMsg = "서명용 인증서 초기화 실패했습니다.  인증서 상태를 확인하십시요";
            errorCode = "Error_00161";
            stackTraceMsg = Debug.logException(e);

            return null;
        }


        //서명자 구성 //signerinfo
        HashSet signers = new HashSet();

        //1. sid = IssuerAndSerialNumber;
        IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);

        //2. [0] 에 해당하는 AuthenticatedAttributes
        // ContentType,messageDignet,SigningTime

        HashSet signedAttr = new HashSet();

        //ContnetType
        ContentType cType = new ContentType("1.2.840.113549.1.7.1");

        //SigningTime
        UTCTime time = new UTCTime(0);
        SigningTime signingTime = new SigningTime(time);


        //Hash Alg indentifier config-- 서명 알고리즘(없으면 인증서의 것)에 따라서 선택됨.
        String local_signAlgorithm = signAlgorithm.equals("") ? cu.getSigAlgName() : signAlgorithm;
        setConvertHashIdentifiers(local_signAlgorithm);

        HashSet digestAlgos = new HashSet(); // DigestAlgorithmIdentifies digest 알고리즘ID
        AlgorithmId algoID = new AlgorithmId(hashOid);
        digestAlgos.add(algoID);


        //MessageDigest 계산
        MDUtil mu = new MDUtil(hashAlgorithm,false);
        mu.update(data);
        byte[] hashValue = mu.digest();
        MessageDigest mdAttr = new MessageDigest(hashValue);


        signedAttr.add(cType);
        signedAttr.add(mdAttr);
        signedAttr.add(signingTime);


        SignedAttributes signedAttributes = new SignedAttributes(signedAttr);

        SignUtil su = new SignUtil(local_signAlgorithm,false);
        byte[] signature=null;
        RSAPrivateCrtKey rsaPkey = null;
        // The parse sits outside the try, so bad key bytes throw to the caller instead of
        // returning null.
        rsaPkey = new RSAPrivateCrtKey(pkey);

        try{
            su.signInit(rsaPkey);
            su.signUpdate(signedAttributes.encode());
            signature = su.signFinal();
        }catch(Exception e){
            errorMsg = su.getErrorMsg();
            stackTraceMsg = Debug.logException(e);

            return null;
        }


        String digestEncryptionAlgorithm="";
        if(local_signAlgorithm.indexOf("RSA") > -1){
            digestEncryptionAlgorithm = "RSA";
        }
        else{
            digestEncryptionAlgorithm = local_signAlgorithm;
        }
        SignerInfo signerInfo = new SignerInfo(issuer,algoID,signedAttr,digestEncryptionAlgorithm,signature);
        signers.add(signerInfo);


        Set crls = null;
        SignedData signedData =new SignedData(digestAlgos,contentInfo,certs,crls,signers);

        ContentInfo p7s = new ContentInfo("1.2.840.113549.1.7.2",signedData);


        return  p7s;
    }

    public String genEnvelopedData(byte[] recipCert,byte[] data) throws Exception{

        ContentInfo p7e = null;

        // Builds a single-recipient envelope and returns it as PEM text. Encoding errors are
        // swallowed and give an empty string.
        p7e = envelopedData(recipCert,data);

        if(p7e == null)
            throw new Exception();
        String resultData ="";

        ByteArrayOutputStream
        baos = null;
        Base64OutputStream bos = null;

        try{
            baos = new ByteArrayOutputStream();
            bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----","-----END PKCS7-----");
            bos.write(p7e.encode());
            bos.flush();

            resultData = baos.toString();

            bos.close();
            baos.close();
        }catch(Exception e)
        {}
        finally{
            if(bos != null)
                bos.close();
            if(baos != null)
                baos.close();
        }


        return resultData;
    }

    public String genEnvelopedData(CertUtil[] cu,byte[] data) throws Exception{

        ContentInfo p7e = null;

        // Builds the same envelope for several recipients, all sharing one content key.
        p7e = envelopedData(cu,data);

        if(p7e == null)
            throw new Exception();
        String resultData ="";

        ByteArrayOutputStream
                baos = null;
        Base64OutputStream bos = null;

        try{
            baos = new ByteArrayOutputStream();
            bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----","-----END PKCS7-----");
            bos.write(p7e.encode());
            bos.flush();

            resultData = baos.toString();


            bos.close();
            baos.close();
        }catch(Exception e)
        {}
        finally{
            if(bos != null)
                bos.close();
            if(baos != null)
                baos.close();
        }

        return resultData;
    }

    public byte[] genEnvelopedDataDer(byte[] recipCert,byte[] data) throws Exception{

        ContentInfo p7e = null;

        // Returns the envelope as raw DER, with no armour.
        p7e = envelopedData(recipCert,data);

        if(p7e == null)
            throw new Exception();

        return p7e.encode();
    }

    public byte[] genEnvelopedDataDer(CertUtil[] cu,byte[] data) throws Exception{

        ContentInfo p7e = null;

        p7e = envelopedData(cu,data);

        if(p7e == null)
            throw new Exception();

        return p7e.encode();
    }

	/* 전자 봉투화 처리기 */
	public boolean genEnvelopedData (byte[] recipCert, String sourceFileName, String destFileName, int type) throws Exception {
		byte[] fileBytes;
		try {
			// The file is read as a whole and enveloped in memory; genDetachedEnvelopedData is the
			// streaming alternative.
			fileBytes = FileUtil.readBytesFromFileName(sourceFileName);
		} catch (FileNotFoundException fnfe) {
			errorMsg = "암호화할 파일을 찾을 수 없습니다.";
			errorCode = "Error_00162";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		}
		
		ContentInfo p7e = envelopedData(recipCert, fileBytes);
		if (p7e == null) {
			throw new Exception();
		}
		
		byte[] p7eBytes = null;
		// 0 gives PEM, 1 gives DER, and any other value writes a null array.
		if (type == 0) {
			ByteArrayOutputStream baos = null;
			Base64OutputStream bos = null;
			try {
				baos = new ByteArrayOutputStream();
				bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
				bos.write(p7e.encode());
				bos.flush();
				p7eBytes = baos.toString().getBytes();
				bos.close();
				baos.close();
			} catch (Exception e) {
			} finally {
				if (bos != null) {
					bos.close();
				}
				if (baos != null) {
					baos.close();
				}
			}
		} else if (type == 1) {
			p7eBytes = p7e.encode();
		}
		
		try {
			FileUtil.writeBytesToFile(p7eBytes, destFileName);
			return true;
		} catch (IOException ioe) {
			errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode = "Error_00160";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}
	}

	// Detached
	public boolean genDetachedEnvelopedData(byte[] recipCert, String sourceFileName, String encFileName, String destFileName, int type) throws Exception {
    	FileInputStream fileis = null;
    	try {         	
            // envelopedData writes the ciphertext to encFileName, and the PKCS#7 written to
            // destFileName has no ciphertext of its own, so both files are needed to recover the
            // plaintext.
            fileis = new FileInputStream(sourceFileName);
    	} catch ( FileNotFoundException fnfe ) {
    		errorMsg = "암호화할 파일을 찾을 수 없습니다.";
    		errorCode = "Error_00162";
    		stackTraceMsg = Debug.logException(fnfe);
    		throw new FileNotFoundException();
    	}
	
        ContentInfo p7e = envelopedData(recipCert, fileis, encFileName);
        if (p7e == null) {
			throw new Exception();
        }
		
		byte[] p7eBytes = null;
		if (type == 0) {
			ByteArrayOutputStream baos = null;
			Base64OutputStream bos = null;
			try {
				baos = new ByteArrayOutputStream();
				bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
				bos.write(p7e.encode());
				bos.flush();
				p7eBytes = baos.toString().getBytes();
				bos.close();
				baos.close();
			} catch (Exception e) {
			} finally {
				if (bos != null) {
					bos.close();
				}
				if (baos != null) {
					baos.close();
				}
			}
		} else if (type == 1) {
			p7eBytes = p7e.encode();
		}

		try {
			FileUtil.writeBytesToFile(p7eBytes, destFileName);
			return true;
		} catch (IOException ioe) {
			errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode = "Error_00160";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}
    }

	public boolean genEnvelopedData (CertUtil[] cu, String sourceFileName, String destFileName, int type) throws Exception {
		byte[] fileBytes;
		try {
			fileBytes = FileUtil.readBytesFromFileName(sourceFileName);
		} catch (FileNotFoundException fnfe) {
			errorMsg = "암호화할 파일을 찾을 수 없습니다.";
			errorCode = "Error_00162";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		}
		
		ContentInfo p7e = envelopedData(cu, fileBytes);
		if (p7e == null) {
			throw new Exception();
		}
		
		byte[] p7eBytes = null;
		if (type == 0) {
			ByteArrayOutputStream baos = null;
			Base64OutputStream bos = null;
			try {
				baos = new ByteArrayOutputStream();
				bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
				bos.write(p7e.encode());
				bos.flush();
				p7eBytes = baos.toString().getBytes();
				bos.close();
				baos.close();
			} catch (Exception e) {
			} finally {
				if (bos != null) {
					bos.close();
				}
				if (baos != null) {
					baos.close();
				}
			}
		} else if (type == 1) {
			p7eBytes = p7e.encode();
		}
		
		try {
			FileUtil.writeBytesToFile(p7eBytes, destFileName);
			return true;
		} catch (IOException ioe) {
			errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode = "Error_00160";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}
	}

	protected ContentInfo envelopedData(byte[] recipCert, byte[] data) throws Exception {
		
		// Draws a random 16-byte content key, encrypts data with encAlgorithm and RSA-encrypts the
		// key under the recipient certificate, giving one RecipientInfo.
		CertUtil cu = null;
		byte[] seedKey = null;
		
		try {
			cu = new CertUtil(recipCert);
		} catch (Exception e) {
			errorMsg = "암호화용 인증서 초기화에 실패했습니다.";
			errorCode = "Error_00163";
			stackTraceMsg = Debug.logException(e);
			return null;
		}
		
		try {
			// If RandomUtil throws, the exception is caught and PrimeRandom.genSeed supplies the
			// 16 bytes instead.
			seedKey = RandomUtil.genRand(16);
		} catch (Exception e) {
			seedKey = PrimeRandom.genSeed(16);
		}

		CipherUtil cipher = new CipherUtil(encAlgorithm);
		
		cipher.encryptInitBySeed(seedKey);
			
		byte[] encData = cipher.encryptUpdate(data);
		cipher = null;
		
		byte[] iv = "0123456789012345".getBytes();
		AlgorithmId algoId = null;
		if (encAlgorithm.equals("SEED/CBC/PKCS5")) {
			algoId = new AlgorithmId("1.2.410.200004.1.4", iv);
		} else if (encAlgorithm.equals("ARIA/CBC/PKCS5")) {
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else if (encAlgorithm.equals("ARIA")) {
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else {
            errorMsg = encAlgorithm + " 해당 알고리즘 식별자를 지원하지 않습니다.";
            return null;
		}
		
		EncryptedContentInfo eci = new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId, encData);

		IssuerAndSerialNumber recipientId = new IssuerAndSerialNumber(cu.getX509Certificate());
		AlgorithmId encAlgo = new AlgorithmId("1.2.840.113549.1.1.1");
		
		cipher = new CipherUtil("RSA");
		
		// A false result from encryptInit copies the cipher's messages into errorMsg and
		// stackTraceMsg and returns null.
		if (! cipher.encryptInit(cu)) {
			errorMsg = cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}
		
		byte[] encSeedKey = cipher.encryptUpdate(seedKey);

		if (encSeedKey == null) {
			errorMsg = cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}
		cipher.encryptFinal();
		
		RecipientInfo recp = new RecipientInfo(recipientId, encAlgo, encSeedKey);
		HashSet recpts = new HashSet();
		recpts.add(recp);
		
		EnvelopedData envelopedData = new EnvelopedData(0, null, recpts, eci);

		// Uses the enveloped-data content type, which getPKCS7Type reports as 2.
		ContentInfo p7e = new ContentInfo("1.2.840.113549.1.7.3", envelopedData);
		
		return p7e;
	}

	protected ContentInfo envelopedData(byte[] recipCert, InputStream is, String encFileName) throws Exception {
		
		CertUtil cu = null;
		byte[] seedKey = null;
		
		try {
			cu = new CertUtil(recipCert);
		} catch (Exception e) {
			errorMsg = "암호화용 인증서 초기화에 실패했습니다.";
			errorCode = "Error_00163";
			stackTraceMsg = Debug.logException(e);
			return null;
		}
		
		try {
			seedKey = RandomUtil.genRand(16);
		} catch (Exception e) {
			seedKey = PrimeRandom.genSeed(16);
		}
		
		CipherUtil cipher = new CipherUtil(encAlgorithm);
			
		cipher.encryptInitBySeed(seedKey);
		// The plaintext is streamed from is and the ciphertext is written to encFileName. A false
		// result from encryptUpdate returns null.
		boolean isenc = cipher.encryptUpdate(is, encFileName);
		
		if ( isenc == false ) {
			errorMsg = cipher.getErrorMsg();
			return null;
		}
		cipher = null;
		
		byte[] iv = "0123456789012345".getBytes();
		AlgorithmId algoId = null;
		if (encAlgorithm.equals("SEED/CBC/PKCS5")) {
			algoId = new AlgorithmId("1.2.410.200004.1.4", iv);
		} else if (encAlgorithm.equals("ARIA/CBC/PKCS5")) {
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else if (encAlgorithm.equals("ARIA")) {
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else {
            errorMsg = encAlgorithm + " 해당 알고리즘 식별자를 지원하지 않습니다.";
            return null;
		}

		// No ciphertext is placed in this EncryptedContentInfo. The file-based verifyPKCS7 falls
		// back to decrypting its data file when a message has no ciphertext.
		EncryptedContentInfo eci = new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId);

		IssuerAndSerialNumber recipientId = new IssuerAndSerialNumber(cu.getX509Certificate());
		AlgorithmId encAlgo = new AlgorithmId("1.2.840.113549.1.1.1");

		cipher = new CipherUtil("RSA");
		
		if (! cipher.encryptInit(cu)) {
			errorMsg = cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}

		byte[] encSeedKey = cipher.encryptUpdate(seedKey);
		if (encSeedKey == null) {
			errorMsg = cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}
		cipher.encryptFinal();

		RecipientInfo recp = new RecipientInfo(recipientId, encAlgo, encSeedKey);
		HashSet recpts = new HashSet();
		recpts.add(recp);
		
		EnvelopedData envelopedData = new EnvelopedData(0, null, recpts, eci);

		ContentInfo p7e = new ContentInfo("1.2.840.113549.1.7.3", envelopedData);
		
		return p7e;
	}

	protected ContentInfo envelopedData(CertUtil[] cu, byte[] data) throws Exception {

		// Every recipient receives the same content key, encrypted under its own certificate, and
		// the data is encrypted only once.
		byte[] seedKey = null;

		try {
			seedKey = RandomUtil.genRand(16);
		} catch (Exception e) {
			seedKey = PrimeRandom.genSeed(16);
		}

		CipherUtil cipher = new CipherUtil(encAlgorithm);
	
		cipher.encryptInitBySeed(seedKey);
		
		byte[] encData = cipher.encryptUpdate(data);
		cipher.encryptFinal();
		
		byte[] iv = "0123456789012345".getBytes();
		AlgorithmId algoId = null;
		if (encAlgorithm.equals("SEED/CBC/PKCS5")) {
			algoId = new AlgorithmId("1.2.410.200004.1.4", iv);
		} else if (encAlgorithm.equals("ARIA/CBC/PKCS5")) {
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else if (encAlgorithm.equals("ARIA")) {
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else {
			errorMsg = encAlgorithm + " 해당 알고리즘 식별자를 지원하지 않습니다.";
			return null;
		}

		EncryptedContentInfo eci = new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId, encData);
		HashSet recpts = new HashSet();
		
		cipher = new CipherUtil("RSA");
		
		// An empty cu array yields an envelope with no RecipientInfo, while a null array throws at
		// the length check.
		for (int i = 0; i < cu.length; i++) {
			IssuerAndSerialNumber recipientId = 
				new IssuerAndSerialNumber(cu[i].getX509Certificate());
			AlgorithmId encAlgo = new AlgorithmId("1.2.840.113549.1.1.1");
			
			cipher.encryptInit(cu[i]);
			
			byte[] encSeedKey = cipher.encryptUpdate(seedKey);
			if (encSeedKey == null) {
				errorMsg = cipher.getErrorMsg();
				stackTraceMsg = cipher.getStackTraceMsg();
				return null;
			}
			cipher.encryptFinal();
			
			RecipientInfo recp = new RecipientInfo(recipientId, encAlgo, encSeedKey);
			recpts.add(recp);
		}
			
		EnvelopedData envelopedData = new EnvelopedData(0, null, recpts, eci);
		ContentInfo p7e = new ContentInfo("1.2.840.113549.1.7.3", envelopedData);
		
		return p7e;
	}

	/* 전자 서명후 전자 봉투화 결합 처리기 */
	public String genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, byte[] data) throws Exception {
		// Defaults isSignAttr to true, so the signature covers signed attributes rather than the
		// raw data.
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, data, true);
	}

	public String genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, byte[] data, boolean isSignAttr) throws Exception {
		// Unlike the signed-data builders, an encoding failure below is rethrown as an Exception
		// instead of returning an empty string.
		ContentInfo p7se = signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, data, isSignAttr);
		if (p7se == null) {
			throw new Exception();
		}
		
		String resultData = "";
		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		
		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
			bos.write(p7se.encode());
			bos.flush();
			resultData = baos.toString();
			bos.close();
			baos.close();
		} catch (Exception e) {
			throw new Exception();
		} finally {
			if (bos != null) {
				bos.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
		
		return resultData;
	}

	public String genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, CertUtil[] recipCertUtil, byte[] data) throws Exception {
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, data, true);
	}

	public String genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, CertUtil[] recipCertUtil, byte[] data, boolean isSignAttr) throws Exception {
		ContentInfo p7se = signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, data, isSignAttr);
		if (p7se == null) {
			throw new Exception();
		}
		
		String resultData = "";
		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		
		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
			bos.write(p7se.encode());
			bos.flush();
			resultData = baos.toString();
			bos.close();
			baos.close();
		} catch (Exception e) {
			throw new Exception();
		} finally {
			if (bos != null) {
				bos.close();
			}
			if (baos != null) {
				baos.close();
			}
		}
		
		return resultData;
	}

	public byte[] genSignedAndEnvelopedDataDer(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, byte[] data) throws Exception {
		return genSignedAndEnvelopedDataDer(signPrivKey, passwd, signCert, recipCert, data, true);
	}

	public byte[] genSignedAndEnvelopedDataDer(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, byte[] data, boolean isSignAttr) throws Exception {
		ContentInfo p7se = signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, data, isSignAttr);
		if (p7se == null) {
			throw new Exception();
		}
		
		return p7se.encode();	
	}

	public byte[] genSignedAndEnvelopedDataDer(byte[] signPrivKey, String passwd, byte[] signCert, CertUtil[] recipCertUtil, byte[] data) throws Exception {
		return genSignedAndEnvelopedDataDer(signPrivKey, passwd, signCert, recipCertUtil, data, true);
	}

	public byte[] genSignedAndEnvelopedDataDer(byte[] signPrivKey, String passwd, byte[] signCert, CertUtil[] recipCertUtil, byte[] data, boolean isSignAttr) throws Exception {
		ContentInfo p7se = signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, data, isSignAttr);
		if (p7se == null) {
			throw new Exception();
		}
		
		return p7se.encode();	
	}

	public boolean genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, String sourceFileName, String destFileName, int type) throws Exception {
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, sourceFileName, destFileName, type, true);
	}

	public boolean genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, String sourceFileName, String destFileName, int type, boolean isSignAttr) throws Exception {
		
		byte[] fileBytes;
		try {
			// Reads the whole file into memory; 0 gives PEM and 1 gives DER.
			fileBytes = FileUtil.readBytesFromFileName(sourceFileName);
		} catch (FileNotFoundException fnfe) {
			errorMsg = "전자 서명할 파일을 찾을 수 없습니다.";
			errorCode = "Error_00159";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		}
		
		ContentInfo p7se = signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, fileBytes, isSignAttr);
		if (p7se == null) {
			throw new Exception();
		}
		
		byte[] p7seBytes = null;
		if (type == 0) {
			ByteArrayOutputStream baos = null;
			Base64OutputStream bos = null;
			try {
				baos = new ByteArrayOutputStream();
				bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
				bos.write(p7se.encode());
				bos.flush();
				p7seBytes = baos.toString().getBytes();
				bos.close();
				baos.close();
			} catch (Exception e) {
				new Exception();
			} finally {
				if (bos != null) {
					bos.close();
				}
				if (baos != null) {
					baos.close();
				}
			}
		} else if (type == 1) {
			p7seBytes = p7se.encode();
		}
		
		try {
			FileUtil.writeBytesToFile(p7seBytes, destFileName);
			return true;
		} catch (IOException ioe) {
			errorMsg = "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode = "Error_00160";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}
	}

	/**
	 * 전자 서명, 암호화 대한 PKCS#7 SignedAndEnvelopedData 를 생성한다.
	 * 
	 * @param signPrivKey 서명용 개인키 (바이트 배열)
	 * @param passwd 서명용 개인키 패스워드
	 * @param signCert 서명용 인증서 (바이트 배열)
	 * @param recipCert 암호화용 인증서 (바이트 배열)
	 * @param sourceFileName 전자 서명, 암호화 할 파일명
	 * @param encFileName 암호화된 데이터를 저장할 파일명
	 * @param destFileName PKCS#7 메시지를 저장할 파일명
	 * @param type 인코딩 여부 (0 : base64 인코딩, 1: DER 인코딩)
	 * @param isSignAttr 인증받은 속성 사용 여부
	 * @return 성공여부
	 */
	public boolean genDetachedSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, String sourceFileName, String encFileName, String destFileName, int type, boolean isSignAttr) throws Exception {
		FileInputStream fileis = null;
		FileInputStream fileis2 = null;


		try {
			// The source is opened twice: one stream is consumed by hashing or signing, the other
			// by encryption into encFileName. Both are closed in the finally.
			fileis				= new FileInputStream(sourceFileName);
			fileis2				= new FileInputStream(sourceFileName);
		} catch(FileNotFoundException fnfe) {
			errorMsg	= "전자 서명할 파일을 찾을 수 없습니다.";
			errorCode	= "Error_00159";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		}

		ContentInfo p7se	= null;
		try {
			p7se			= signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCert, fileis, fileis2, encFileName, isSignAttr);
		} finally {
			fileis.close();
			fileis2.close();
		}

		if(p7se == null) {
			throw new Exception();
		}

		byte[] p7seBytes	= null;

		if(type == 0) {
			ByteArrayOutputStream baos = null;
			Base64OutputStream bos = null;

			try {
				baos				= new ByteArrayOutputStream();
				bos					= new Base64OutputStream(baos, new String("-----BEGIN PKCS7-----"), new String("-----END PKCS7-----"));

				bos.write(p7se.encode());
				bos.flush();

				p7seBytes			= baos.toString().getBytes();

				bos.close();
				baos.close();
			} catch(Exception e) {
				new Exception();
			} finally {
				if (bos != null) bos.close();
				if (baos != null) baos.close();
			}
		} else if(type == 1) {
			p7seBytes			= p7se.encode();
		}

		try {
			FileUtil.writeBytesToFile(p7seBytes, destFileName);
		} catch(IOException ioe) {
			errorMsg	= "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode	= "Error_00160";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}

		return true;
	}

	/**
	 * 전자 서명, 암호화 대한 PKCS#7 SignedAndEnvelopedData 를 생성한다.
	 * 
	 * @param signPrivKey 서명용 개인키 (바이트 배열)
	 * @param passwd 서명용 개인키 패스워드
	 * @param signCert 서명용 인증서 (바이트 배열)
	 * @param recipCertUtil 암호화용 인증서 유틸(CertUtil 객체)
	 * @param sourceFileName 전자 서명, 암호화 할 파일명
	 * @param destFileName 전자 서명, 암호화에 대한 파일명
	 * @param type 인코딩 여부 (0 : base64 인코딩, 1: DER 인코딩)
	 * @return 성공여부
	 */
	public boolean genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, CertUtil[] recipCertUtil, String sourceFileName, String destFileName, int type) throws Exception {
		return genSignedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, sourceFileName, destFileName, type, true);
	}

	/**
	 * 전자 서명, 암호화 대한 PKCS#7 SignedAndEnvelopedData 를 생성한다.
	 * 
	 * @param signPrivKey 서명용 개인키 (바이트 배열)
	 * @param passwd 서명용 개인키 패스워드
	 * @param signCert 서명용 인증서 (바이트 배열)
	 * @param recipCertUtil 암호화용 인증서 유틸(CertUtil 객체)
	 * @param sourceFileName 전자 서명, 암호화 할 파일명
	 * @param destFileName 전자 서명, 암호화에 대한 파일명
	 * @param type 인코딩 여부 (0 : base64 인코딩, 1: DER 인코딩)
	 * @param isSignAttr 인증받은 속성 사용 여부
	 * @return 성공여부
	 */
	public boolean genSignedAndEnvelopedData(byte[] signPrivKey, String passwd, byte[] signCert, CertUtil[] recipCertUtil, String sourceFileName, String destFileName, int type, boolean isSignAttr) throws Exception {
		byte[] fileBytes		= null;

		try {
			// Reads the whole file and envelopes it for every certificate in recipCertUtil.
			fileBytes			= FileUtil.readBytesFromFileName(sourceFileName);
		} catch(FileNotFoundException fnfe) {
			errorMsg	= "전자 서명할 파일을 찾을 수 없습니다.";
			errorCode	= "Error_00159";
			stackTraceMsg = Debug.logException(fnfe);
			throw new FileNotFoundException();
		}

		ContentInfo p7se	= signedAndEnvelopedData(signPrivKey, passwd, signCert, recipCertUtil, fileBytes, isSignAttr);

		if(p7se == null) {
			throw new Exception();
		}

		byte[] p7seBytes	= null;

		if(type == 0) {
			ByteArrayOutputStream baos = null;
			Base64OutputStream bos = null;

			try {
				baos				= new ByteArrayOutputStream();
				bos					= new Base64OutputStream(baos, new String("-----BEGIN PKCS7-----"), new String("-----END PKCS7-----"));

				bos.write(p7se.encode());
				bos.flush();

				p7seBytes			= baos.toString().getBytes();

				bos.close();
				baos.close();
			} catch(Exception e) {
				new Exception();
			} finally {
				if (bos != null) bos.close();
				if (baos != null) baos.close();
			}
		} else if(type == 1) {
			p7seBytes			= p7se.encode();
		}

		try {
			FileUtil.writeBytesToFile(p7seBytes, destFileName);
		} catch(IOException ioe) {
			errorMsg	= "PKCS7 메시지를 저장할 경로명이 잘못되었습니다.";
			errorCode	= "Error_00160";
			stackTraceMsg = Debug.logException(ioe);
			throw new IOException();
		}

		return true;
	}

	/**
	 * 전자 서명, 암호화 대한 PKCS#7 SignedAndEnvelopedData 를 생성한다.
	 * 
	 * @param signPrivKey 서명용 개인키 (바이트 배열)
	 * @param passwd 서명용 개인키 패스워드
	 * @param signCert 서명용 인증서 (바이트 배열)
	 * @param recipCert 암호화용 인증서 (바이트 배열)
	 * @param data 전자 서명, 암호화 할 데이터
	 * @param isSignAttr 인증받은 속성 사용 여부
	 * @return PKCS#7 ContentInfo (실패 시 null)
	 */
	protected ContentInfo signedAndEnvelopedData (byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, byte[] data, boolean isSignAttr) throws Exception {
		new ContentInfo("1.2.840.113549.1.7.1", new OctetString(data));

		// Single-recipient builder. The signer certificate fixes the algorithm and hash, the
		// content key is random, the signature covers either signed attributes or the raw data,
		// and the recipient certificate encrypts the content key.
		CertUtil cu				= null;
		try {
			cu					= new CertUtil(signCert);
		} catch(Exception e) {
			errorMsg			= "서명용 인증서 초기화에 실패했습니다.";
			errorCode			= "Error_00164";
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		String local_signAlgorithm = signAlgorithm.equals("") ? cu.getSigAlgName() : signAlgorithm;
		setConvertHashIdentifiers(local_signAlgorithm);

		HashSet digestAlgos		= new HashSet();
		AlgorithmId ai			= new AlgorithmId(hashOid);
		digestAlgos.add(ai);

		X509Certificate sigX509Cert	= cu.getX509Certificate();

		HashSet certs			= new HashSet();
		certs.add(sigX509Cert);

		HashSet signers			= new HashSet();

		IssuerAndSerialNumber issuer	= new IssuerAndSerialNumber(sigX509Cert);

		byte[] seedKey			= null;
		try {
			seedKey				= RandomUtil.genRand(16);
		} catch(Exception e) {
			seedKey				= PrimeRandom.genSeed(16);
		}

		SignerInfo signerInfo	= null;

		if(isSignAttr) {
			HashSet signedAttr		= new HashSet();
			ContentType cType		= new ContentType("1.2.840.113549.1.7.1");
			UTCTime time			= new UTCTime(0);
			SigningTime sTime		= new SigningTime(time);

			// The digest comes straight from the JCA provider registered as ZenveTia_advance. If
			// that provider or hashAlgorithm is not available, getInstance throws to the caller.
			java.security.MessageDigest md		= java.security.MessageDigest.getInstance(hashAlgorithm, "ZenveTia_advance");

			byte[] hashValue		= md.digest(data);

			MessageDigest mdAttr	= new MessageDigest(hashValue);

			signedAttr.add(cType);
			signedAttr.add(mdAttr);
			signedAttr.add(sTime);

			SignedAttributes signedAttributes	= new SignedAttributes(signedAttr);

			SignUtil su				= new SignUtil(local_signAlgorithm, false);

			byte[] signature		= null;

			try {
				su.signInit(signPrivKey, passwd);
				su.signUpdate(signedAttributes.encode());
				signature	= su.signFinal();
			} catch (Exception e) {
				errorMsg			= su.getErrorMsg();
				stackTraceMsg = Debug.logException(e);
				return null;
			}

			if (isSignAttrEncrytion) {
				CipherUtil signcipher	= new CipherUtil(encAlgorithm);
				try {
					signcipher.encryptInitBySeed(seedKey);
					signature	= signcipher.encryptUpdate(signature);
					signcipher.encryptFinal();
				} catch (Exception e) {
					errorMsg			= signcipher.getErrorMsg();
					stackTraceMsg = Debug.logException(e);
					return null;
				}
			}

			// The SignerInfo records local_signAlgorithm unchanged here, whereas the CertUtil[]
			// overload reduces RSA-family names to RSA.
			signerInfo				= new SignerInfo(issuer, ai, signedAttr, local_signAlgorithm, signature);
		} else {
			SignUtil su		= new SignUtil(local_signAlgorithm, false);

			// signInit, signUpdate and signFinal sit outside any try in this branch, so their
			// exceptions reach the caller.
			su.signInit(signPrivKey, passwd);
			su.signUpdate(data);
			byte[] signature	= su.signFinal();

			CipherUtil signcipher	= new CipherUtil(encAlgorithm);
			try {
				signcipher.encryptInitBySeed(seedKey);
				signature	= signcipher.encryptUpdate(signature);
				signcipher.encryptFinal();
			} catch (Exception e) {
				errorMsg			= signcipher.getErrorMsg();
				stackTraceMsg = Debug.logException(e);
				return null;
			}

			signerInfo			= new SignerInfo(issuer, ai, null, local_signAlgorithm, signature);
		}

		signers.add(signerInfo);

		X509Certificate x509Cert	= null;

		try {
			// cu is reassigned to the recipient certificate, and the encryptInit below uses that
			// certificate, not the signer's.
			cu					= new CertUtil(recipCert);
			x509Cert			= cu.getX509Certificate();
		} catch(Exception e) {
			errorMsg			= "암호화용 인증서 초기화에 실패했습니다.";
			errorCode			= "Error_00163";
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		CipherUtil cipher		= new CipherUtil(encAlgorithm);
		byte[] encData			= null;

		try {
			// This is the same seedKey that may already have encrypted the signature.
			cipher.encryptInitBySeed(seedKey);
			encData = cipher.encryptUpdate(data);
			cipher.encryptFinal();
		} catch (Exception e) {
			errorMsg			= cipher.getErrorMsg();
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		byte[] iv				= "0123456789012345".getBytes();

		AlgorithmId algoId		= null;
		if(encAlgorithm.equals("SEED/CBC/PKCS5")) {
			algoId				= new AlgorithmId("1.2.410.200004.1.4", iv);
		} else if(encAlgorithm.equals("ARIA/CBC/PKCS5")) {
			algoId				= new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else if(encAlgorithm.equals("ARIA")) {
			algoId				= new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else {
			errorMsg			= new StringBuffer(String.valueOf(encAlgorithm)).append(" 해당 알고리즘 식별자를 지원하지 않습니다.").toString();
			return null;
		}

		EncryptedContentInfo eci=new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId, encData);

		IssuerAndSerialNumber recipientId	= new IssuerAndSerialNumber(x509Cert);
		AlgorithmId encAlgo		= new AlgorithmId("1.2.840.113549.1.1.1");

		byte[] encSeedKey		= null;

		cipher					= new CipherUtil("RSA");

		if(!cipher.encryptInit(cu)) {
			errorMsg			= cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}

		encSeedKey				= cipher.encryptUpdate(seedKey);

		if(encSeedKey == null) {
			errorMsg			= cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}

		cipher.encryptFinal();

		RecipientInfo recp = new RecipientInfo(recipientId, encAlgo, encSeedKey);
		HashSet recpts = new HashSet();
		recpts.add(recp);

		SignedAndEnvelopedData se	= new SignedAndEnvelopedData(recpts, digestAlgos, eci, certs, null, signers);
		ContentInfo p7se		= new ContentInfo("1.2.840.113549.1.7.4", se);

		return p7se;
	}

	/**
	 * 전자 서명, 암호화 대한 PKCS#7 SignedAndEnvelopedData 를 생성한다.
	 * 
	 * @param signPrivKey 서명용 개인키 (바이트 배열)
	 * @param passwd 서명용 개인키 패스워드
	 * @param signCert 서명용 인증서 (바이트 배열)
	 * @param recipCert 암호화용 인증서 (바이트 배열)
	 * @param is 전자 서명 할 데이터 스트림
	 * @param is2 암호화 할 데이터 스트림
	 * @param encFileName 암호화된 데이터를 저장할 파일명
	 * @param isSignAttr 인증받은 속성 사용 여부
	 * @return PKCS#7 ContentInfo (실패 시 null)
	 */
	protected ContentInfo signedAndEnvelopedData (byte[] signPrivKey, String passwd, byte[] signCert, byte[] recipCert, InputStream is, InputStream is2, String encFileName, boolean isSignAttr) throws Exception {
		final int LENGTH		= 1024;
		// Stream version for detached output. is feeds the digest or the raw-data signature, is2
		// is encrypted into encFileName, and the EncryptedContentInfo carries no ciphertext.
		CertUtil cu				= null;

		try {
			cu					= new CertUtil(signCert);
		} catch(Exception e) {
			errorMsg			= "서명용 인증서 초기화에 실패했습니다.";
			errorCode			= "Error_00164";
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		String local_signAlgorithm = signAlgorithm.equals("") ? cu.getSigAlgName() : signAlgorithm;
		setConvertHashIdentifiers(local_signAlgorithm);

		HashSet digestAlgos		= new HashSet();
		AlgorithmId ai			= new AlgorithmId(hashOid);
		digestAlgos.add(ai);

		X509Certificate sigX509Cert	= cu.getX509Certificate();

		HashSet certs			= new HashSet();
		certs.add(sigX509Cert);

		HashSet signers			= new HashSet();

		IssuerAndSerialNumber issuer	= new IssuerAndSerialNumber(sigX509Cert);

		byte[] seedKey			= null;
		try {
			seedKey				= RandomUtil.genRand(16);
		} catch(Exception e) {
			seedKey				= PrimeRandom.genSeed(16);
		}

		SignerInfo signerInfo	= null;

		if(isSignAttr) {
			HashSet signedAttr		= new HashSet();
			ContentType cType		= new ContentType("1.2.840.113549.1.7.1");
			UTCTime time			= new UTCTime(0);
			SigningTime sTime		= new SigningTime(time);

			java.security.MessageDigest md		= java.security.MessageDigest.getInstance(hashAlgorithm, "ZenveTia_advance");

			int length				= LENGTH;
			byte[] readBuffer		= new byte[length];
			int readLength			= 0;

			// Hashes in chunks as signedData(InputStream) does; is is consumed here and is not
			// read again.
			while((readLength = is.read(readBuffer)) > 0) {
				md.update(readBuffer, 0, readLength);
			}

			byte[] hashValue		= md.digest();

			MessageDigest mdAttr	= new MessageDigest(hashValue);

			signedAttr.add(cType);
			signedAttr.add(mdAttr);
			signedAttr.add(sTime);

			SignedAttributes signedAttributes	= new SignedAttributes(signedAttr);

			SignUtil su				= new SignUtil(local_signAlgorithm, false);

			byte[] signature		= null;

			try {
				su.signInit(signPrivKey, passwd);
				su.signUpdate(signedAttributes.encode());
				signature	= su.signFinal();
			} catch (Exception e) {
				errorMsg			= su.getErrorMsg();
				stackTraceMsg = Debug.logException(e);
				return null;
			}

			if (isSignAttrEncrytion) {
				CipherUtil signcipher	= new CipherUtil(encAlgorithm);
				try {
					signcipher.encryptInitBySeed(seedKey);
					signature	= signcipher.encryptUpdate(signature);
					signcipher.encryptFinal();
				} catch (Exception e) {
					errorMsg			= signcipher.getErrorMsg();
					stackTraceMsg = Debug.logException(e);
					return null;
				}
			}

			signerInfo				= new SignerInfo(issuer, ai, signedAttr, local_signAlgorithm, signature);
		} else {
			SignUtil su		= new SignUtil(local_signAlgorithm, false);

			su.signInit(signPrivKey, passwd);
			// Without attributes the stream is signed directly, so it must not have been read
			// before this point.
			su.signUpdate(is);
			byte[] signature	= su.signFinal();

			CipherUtil signcipher	= new CipherUtil(encAlgorithm);
			try {
				signcipher.encryptInitBySeed(seedKey);
				signature	= signcipher.encryptUpdate(signature);
				signcipher.encryptFinal();
			} catch (Exception e) {
				errorMsg			= signcipher.getErrorMsg();
				stackTraceMsg = Debug.logException(e);
				return null;
			}

			signerInfo			= new SignerInfo(issuer, ai, null, local_signAlgorithm, signature);
		}

		signers.add(signerInfo);

		X509Certificate x509Cert	= null;

		try {
			cu					= new CertUtil(recipCert);
			x509Cert			= cu.getX509Certificate();
		} catch(Exception e) {
			errorMsg			= "암호화용 인증서 초기화에 실패했습니다.";
			errorCode			= "Error_00163";
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		CipherUtil cipher		= new CipherUtil(encAlgorithm);
		boolean isenc			= false;

		try {
			cipher.encryptInitBySeed(seedKey);
			// encryptFinal runs before the false result is checked, and either failure returns
			// null with the cipher's errorMsg.
			isenc					= cipher.encryptUpdate(is2, encFileName);
			cipher.encryptFinal();
			if(!isenc) {
				throw new Exception();
			}
		} catch (Exception e) {
			errorMsg			= cipher.getErrorMsg();
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		byte[] iv				= "0123456789012345".getBytes();

		AlgorithmId algoId		= null;
		if(encAlgorithm.equals("SEED/CBC/PKCS5")) {
			algoId				= new AlgorithmId("1.2.410.200004.1.4", iv);
		} else if(encAlgorithm.equals("ARIA/CBC/PKCS5")) {
			algoId				= new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else if(encAlgorithm.equals("ARIA")) {
			algoId				= new AlgorithmId("1.2.410.200004.5.2.100.2", iv);
		} else {
			errorMsg			= new StringBuffer(String.valueOf(encAlgorithm)).append(" 해당 알고리즘 식별자를 지원하지 않습니다.").toString();
			return null;
		}

		// Built without ciphertext, matching the file-based verifyPKCS7 that decrypts the data
		// file instead.
		EncryptedContentInfo eci= new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId);

		IssuerAndSerialNumber recipientId	= new IssuerAndSerialNumber(x509Cert);
		AlgorithmId encAlgo		= new AlgorithmId("1.2.840.113549.1.1.1");

		byte[] encSeedKey		= null;

		cipher					= new CipherUtil("RSA");

		if(!cipher.encryptInit(cu)) {
			errorMsg			= cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}

		encSeedKey				= cipher.encryptUpdate(seedKey);

		if(encSeedKey == null) {
			errorMsg			= cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}

		cipher.encryptFinal();

		RecipientInfo recp = new RecipientInfo(recipientId, encAlgo, encSeedKey);
		HashSet recpts = new HashSet();
		recpts.add(recp);

		SignedAndEnvelopedData se	= new SignedAndEnvelopedData(recpts, digestAlgos, eci, certs, null, signers);
		ContentInfo p7se		= new ContentInfo("1.2.840.113549.1.7.4", se);

		return p7se;
	}

	public boolean isValidCertificate(boolean fromZenveTia) {
		// Passes a null path to the two-argument overload, which checks every certificate.
		return isValidCertificate(fromZenveTia, null);
	}

    public String[] getSignedTime(byte[] p7Data) {
	
		byte header[] = new byte["-----BEGIN PKCS7-----".length()];
		// Uses the same header detection as verify. The copy is outside the try, so null input or
		// input shorter than 21 bytes throws.
		System.arraycopy(p7Data, 0, header, 0, header.length);
		boolean check = true;
		if (!KicaUtil.equalsBinData(header, "-----BEGIN PKCS7-----".getBytes()))
			check = false;

		try {

			String[] signedTimeList;

			if (check) {
				InputStream inStream = new ByteArrayInputStream(p7Data);
				Base64InputStream bis = new Base64InputStream(inStream,
						"-----BEGIN PKCS7-----", "-----END PKCS7-----");
				byte[] encoded = new byte[bis.available()];
				bis.read(encoded);
				// Returns one time string per signer, or null with Error_00247 on any failure.
				signedTimeList = getSignedTimeCore(encoded);
			} else {
				signedTimeList = getSignedTimeCore(p7Data);
			}
			return signedTimeList;
		} catch (Exception e) {
			errorMsg = "PKCS7 메시지에서 전자서명 시간을 가져올 수 없습니다.";
			errorCode = "Error_00247";
			stackTraceMsg = Debug.logException(e);
			return null;
		}
	}

	private String[] getSignedTimeCore(byte[] encoded) throws Exception {
		String[] signedTimeList = null;

		ContentInfo cInfo = null;

		try {
			cInfo = new ContentInfo(encoded);
		} catch (Exception e) {
			errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
			errorCode = "Error_00111";
			stackTraceMsg = Debug.logException(e);
			return null;
		}
		String contentType = cInfo.getContentType();
		if (contentType.equals("1.2.840.113549.1.7.2")) {
			SignedData sdVrf = new SignedData(cInfo.getContent().encode());
			// Like verification, this replaces certSet, and for attached signed data also
			// recvData, without checking any signature.
			certSet = sdVrf.getCertificates();
			if (sdVrf.getContentInfo().getContent() != null)	// 분리 서명에는 원문이 없다
				recvData = sdVrf.getSignedMessage();

			Set signers = sdVrf.getSignerInfos();
			Iterator si_list = signers.iterator();
			// The array is sized to the signer count and filled in iteration order. A signer whose
			// attributes hold no signing-time attribute makes getSignedTime return null, so the
			// call to getTime throws and the whole result becomes null.
			signedTimeList = new String[signers.size()];
			int i = 0;
			while (si_list.hasNext()) {
				SignerInfo si = (SignerInfo) si_list.next();
				try {
					SignedAttributes signedAttributes = new SignedAttributes(
							si.getSignedAttributes());
					UTCTime signedTime = getSignedTime(signedAttributes);
					signedTimeList[i] = signedTime.getTime();
					i++;
				} catch (Exception e) {

					errorMsg = "PKCS7 메시지에서 전자서명 시간을 가져올 수 없습니다.";
					errorCode = "Error_00247";
					stackTraceMsg = Debug.logException(e);
					return null;
				}
			}
			return signedTimeList;

		} else if (contentType.equals("1.2.840.113549.1.7.3")) {
			{
				// Enveloped data carries no signers, so it always fails with Error_00247.
				errorMsg = "PKCS7 메시지에서 전자서명 시간을 가져올 수 없습니다.";
				errorCode = "Error_00247";
				return null;
			}

		} else if (contentType.equals("1.2.840.113549.1.7.4")) {
			SignedAndEnvelopedData sdVrf = new SignedAndEnvelopedData(cInfo
					.getContent().encode());
			certSet = sdVrf.getCertificates();

			Set signers = sdVrf.getSignerInfos();
			Iterator si_list = signers.iterator();
			signedTimeList = new String[signers.size()];
			int i = 0;
			while (si_list.hasNext()) {
				SignerInfo si = (SignerInfo) si_list.next();
				try {
					SignedAttributes signedAttributes = new SignedAttributes(
							si.getSignedAttributes());
					UTCTime signedTime = getSignedTime(signedAttributes);
					signedTimeList[i] = signedTime.getTime();
					i++;
				} catch (Exception e) {
					errorMsg = "PKCS7 메시지에서 전자서명 시간을 가져올 수 없습니다.";
					errorCode = "Error_00247";
					stackTraceMsg = Debug.logException(e);
					return null;
				}
			}
			return signedTimeList;
		}

		// Other content types return null without setting any error field.
		return signedTimeList;
	}

	public UTCTime getSignedTime(SignedAttributes signedAttributes) {
		// Scans every attribute for the signing-time type identifier and takes the first value of
		// each match. If several attributes match, the last one wins; if none matches, the result
		// is null.
		UTCTime signedTime = null;
		Iterator signedAttributeIterator = signedAttributes.getAttributes()
				.iterator();

		Vector values = null;
		while (signedAttributeIterator.hasNext()) {
			Attribute att = (Attribute) signedAttributeIterator.next();
			if (att.getType().equals("1.2.840.113549.1.9.5")) {
				values = att.getValues();
				signedTime = (UTCTime) values.get(0);
			}
		}
		return signedTime;
	}

	public String getErrorMsg(String langMode) {
		// langMode "1" returns the Korean errorMsg, and "2" maps errorCode to English through
		// CommonLog. Any other value returns a usage hint, and null throws NullPointerException.
		CommonLog commonLog = new CommonLog();

		// 한국어
		if (langMode.equals("1")) {
			return errorMsg;

		} else if (langMode.equals("2")) {
			// 영문
			return commonLog.convertLogLang(errorCode, langMode);
		} else {
			return "1: Korean, 2: English Error Message return. language mode check.";
		}
	}

	public String getErrorMsg() {
		return this.errorMsg;
	}

	/***************************************************************************
	 * Method name : genSignedData Description : 메시지에 대응하는 서명값으로 구성된
	 * SignedData데이터를 반환. 기존 BASE64로 인코딩이 아닌 PKCS7HEADER,TAILER와 함께
	 * BASE64로 인코딩된 형태로 반환. Parameters : alias - 키 유형 cert_index - 인증서 번호
	 * data - 서명할 메시지 Return type : String - PKCS#7 형태의 문자열 Exception :
	 * Exception - 일반적인 예외
	 ***************************************************************************/
	public String genSignedData(String alias, int cert_index, byte[] data)
			throws Exception {
		// The key and certificate come from KMKeyFactory by alias and index, and signType 4 embeds
		// the data.
		ContentInfo p7s = signedData(alias, cert_index, data, 4);
		if (p7s == null)
			throw new Exception();
		String resultData = "";
		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
			bos.write(p7s.encode());
			bos.flush();
			resultData = baos.toString();
			bos.close();
			baos.close();
		} catch (Exception e) {
		} finally {
			if (bos != null)
				bos.close();
			if (baos != null)
				baos.close();
		}
		return resultData;
	}

	/***************************************************************************
	 * Method name : genDetachedSignedData Description : 메시지에 대응하는 서명값으로 구성된
	 * SignedData데이터를 반환. 기존 BASE64로 인코딩이 아닌 PKCS7HEADER,TAILER와 함께
	 * BASE64로 인코딩된 형태로 반환. Parameters : alias - 키 유형 cert_index - 인증서 번호
	 * data - 서명할 메시지 Return type : String - PKCS#7 형태의 문자열 Exception :
	 * Exception - 일반적인 예외
	 ***************************************************************************/
	public String genDetachedSignedData(String alias, int cert_index,
			byte[] data) throws Exception {
		// signType 3 leaves the content empty, giving a detached signature.
		ContentInfo p7s = signedData(alias, cert_index, data, 3);
		if (p7s == null)
			throw new Exception();
		String resultData = "";
		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
			bos.write(p7s.encode());
			bos.flush();
			resultData = baos.toString();
			bos.close();
			baos.close();
		} catch (Exception e) {
		} finally {
			if (bos != null)
				bos.close();
			if (baos != null)
				baos.close();
		}
		return resultData;
	}

	/***************************************************************************
	 * Method name : addDetachedSign() Description : 이전 서명자가 서명한 원문을 이용해 추가로 서명하는
	 * 메서드. Parameters : data - 이전 서명자가 서명한 원문 p7sBytes - PKCS#7 SignedData
	 * 메시지 alias - 키유형 cert_index - 증명서 순서 Return type : String - 서명이 추가된
	 * SignedData의 Base64 인코딩값, 기존 서명 검증 실패시 null Exception : Exception -
	 * 일반적인 예외의 경우 발생
	 ***************************************************************************/
	public String addDetachedSign(byte[] data, byte[] p7sBytes, String alias,
			int cert_index) throws Exception {
		// The input must be PEM, as in the byte[]-key overload. Existing signatures are checked
		// against data, and a failure prints the stack trace and returns null.
		InputStream inStream = new ByteArrayInputStream(p7sBytes);
		Base64InputStream bis = new Base64InputStream(inStream, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
		byte[] encoded = new byte[bis.available()];
		bis.read(encoded);

		ContentInfo cInfo = new ContentInfo(encoded);
		cInfo.getContentType();

		SignedData sd = new SignedData(cInfo.getContent().encode());

		HashSet digestAlgosSet = (HashSet) sd.getDigestAlgorithm();
		HashSet certSet = (HashSet) sd.getCertificates();
		HashSet signerSet = (HashSet) sd.getSignerInfos();
		Set crls = null;

		// Check the consistency of (external signature) original message
		byte[] recvData = data;
		Iterator signerIterator = signerSet.iterator();
		while (signerIterator.hasNext()) {
			SignerInfo si = (SignerInfo) signerIterator.next();
			try {
				Signer signer = new Signer(si, certSet);
				signer.verify(recvData);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		ContentInfo contentInfo = sd.getContentInfo();

		// Start Signing Process
		CertUtil cu = new CertUtil(KMKeyFactory.getInstance().getCertificate(
				alias, cert_index));
		// The signer certificate comes from KMKeyFactory with the same alias and index as the
		// private key below, so both must belong to one key pair.
		X509Certificate sigX509Cert = cu.getX509Certificate();
		// Add signer certificate to certSet

		HashSet certs = certSet;
		certs.add(sigX509Cert);

		String local_signAlgorithm = signAlgorithm.equals("") ? cu.getSigAlgName() : signAlgorithm;
		setConvertHashIdentifiers(local_signAlgorithm);
		addDigestAlgorithm(digestAlgosSet);

		// Build the signerInfo
		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);
		HashSet signedAttr = new HashSet();
		ContentType cType = new ContentType("1.2.840.113549.1.7.1");
		UTCTime time = new UTCTime(0);
		SigningTime signingTime = new SigningTime(time);
		MDUtil mu = new MDUtil(hashAlgorithm, false);

		mu.update(recvData);
		byte[] hashValue = mu.digest();
		MessageDigest mdAttr = new MessageDigest(hashValue);
		signedAttr.add(cType);
		signedAttr.add(mdAttr);
		signedAttr.add(signingTime);
		SignedAttributes signedAttributes = new SignedAttributes(signedAttr);
		KMPrivateKey key = KMKeyFactory.getInstance().getPrivateKey(alias,
				cert_index);
		KMSignature signer = new KMSignature(local_signAlgorithm);

		// KMSignature signs the DER of the signed attributes in a single sign call.
		signer.init(key);
		byte[] signature = signer.sign(signedAttributes.encode());

		SignerInfo signerInfo = new SignerInfo(issuer, new AlgorithmId(hashOid),
				signedAttr, local_signAlgorithm, signature);

		signerSet.add(signerInfo);

		SignedData signedData = new SignedData(digestAlgosSet, contentInfo,
				certs, crls, signerSet);
		ContentInfo p7ss = new ContentInfo("1.2.840.113549.1.7.2", signedData); // SignedData

		String resultData = "";
		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
			bos.write(p7ss.encode());
			bos.flush();
			resultData = baos.toString();
			bos.close();
			baos.close();
		} catch (Exception e) {
		} finally {
			if (bos != null)
				bos.close();
			if (baos != null)
				baos.close();
		}

		return resultData;
	}

	/***************************************************************************
	 * Method name : addSign() Description : 이전 서명자에 이어 추가로 서명하는 메서드.
	 * Parameters : alias - 키유형 cert_index - 증명서 순서 p7sBytes - PKCS#7 SignedData
	 * 메시지 (BASE64 또는 DER) Return type : String - 서명이 추가된 SignedData의
	 * Base64 인코딩값, 기존 서명 검증 실패시 null Exception : Exception - 일반적인 예외의
	 * 경우 발생
	 ***************************************************************************/
	public String addSign(String alias, int cert_index, byte[] p7sBytes)
			throws Exception {
		InputStream inStream = null;
		Base64InputStream bis = null;
		byte[] encoded = null;
		ContentInfo cInfo = null;

		// Accepts PEM or DER; the embedded content is verified and then countersigned.
		if (!isDER(p7sBytes)) {
			try {
				inStream = new ByteArrayInputStream(p7sBytes);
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
			cInfo = new ContentInfo(encoded);
		} else {
			// DER
			cInfo = new ContentInfo(p7sBytes);
		}
		cInfo.getContentType();

		SignedData sd = new SignedData(cInfo.getContent().encode());

		HashSet digestAlgosSet = (HashSet) sd.getDigestAlgorithm();
		HashSet certSet = (HashSet) sd.getCertificates();
		HashSet signerSet = (HashSet) sd.getSignerInfos();
		Set crls = null;

		// Verify the existing signatures over the embedded message
		byte[] recvData = sd.getSignedMessage();
		Iterator signerIterator = signerSet.iterator();
		while (signerIterator.hasNext()) {
			SignerInfo si = (SignerInfo) signerIterator.next();
			try {
				Signer signer = new Signer(si, certSet);
				signer.verify(recvData);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		ContentInfo contentInfo = sd.getContentInfo();

		// Start Signing Process
		CertUtil cu = new CertUtil(KMKeyFactory.getInstance().getCertificate(
				alias, cert_index));
		X509Certificate sigX509Cert = cu.getX509Certificate();
		// Add signer certificate to certSet

		HashSet certs = certSet;
		certs.add(sigX509Cert);

		String local_signAlgorithm = signAlgorithm.equals("") ? cu.getSigAlgName() : signAlgorithm;
		setConvertHashIdentifiers(local_signAlgorithm);
		addDigestAlgorithm(digestAlgosSet);

		// Build the signerInfo
		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);
		HashSet signedAttr = new HashSet();
		ContentType cType = new ContentType("1.2.840.113549.1.7.1");
		UTCTime time = new UTCTime(0);
		SigningTime signingTime = new SigningTime(time);
		MDUtil mu = new MDUtil(hashAlgorithm, false);

		mu.update(recvData);
		byte[] hashValue = mu.digest();
		MessageDigest mdAttr = new MessageDigest(hashValue);
		signedAttr.add(cType);
		signedAttr.add(mdAttr);
		signedAttr.add(signingTime);
		SignedAttributes signedAttributes = new SignedAttributes(signedAttr);
		KMPrivateKey key = KMKeyFactory.getInstance().getPrivateKey(alias,
				cert_index);
		KMSignature signer = new KMSignature(local_signAlgorithm);

		signer.init(key);
		byte[] signature = signer.sign(signedAttributes.encode());

		SignerInfo signerInfo = new SignerInfo(issuer, new AlgorithmId(hashOid),
				signedAttr, local_signAlgorithm, signature);

		signerSet.add(signerInfo);

		SignedData signedData = new SignedData(digestAlgosSet, contentInfo,
				certs, crls, signerSet);
		ContentInfo p7ss = new ContentInfo("1.2.840.113549.1.7.2", signedData); // SignedData

		String resultData = "";
		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
			bos.write(p7ss.encode());
			bos.flush();
			resultData = baos.toString();
			bos.close();
			baos.close();
		} catch (Exception e) {
		} finally {
			if (bos != null)
				bos.close();
			if (baos != null)
				baos.close();
		}

		return resultData;
	}

	/***************************************************************************
	 * Method name : genSignedAndEnvelopedData Description : 메시지에 대응하는 서명값과
	 * 암호값으로 구성된 SignedAndEnvelopedData데이터를 반환. 기존 BASE64로 인코딩이 아닌
	 * PKCS7HEADER,TAILER와 함께 BASE64로 인코딩된 형태로 반환. Parameters : alias - 키 유형
	 * cert_index - 인증서 번호 recipCert - 암호화 인증서 data - 암호화 메시지 Return type :
	 * String - PKCS#7 형태의 문자열 Exception : Exception - 일반적인 에러
	 ***************************************************************************/
	public String genSignedAndEnvelopedData(String alias, int cert_index,
			byte[] recipCert, byte[] data) throws Exception {
		// isSignAttr is fixed to true, and encoding failures are rethrown.
		ContentInfo p7se = signedAndEnvelopedData(alias, cert_index, recipCert,
				data, true);

		if (p7se == null)
			throw new Exception();
		String resultData = "";
		ByteArrayOutputStream baos = null;
		Base64OutputStream bos = null;
		try {
			baos = new ByteArrayOutputStream();
			bos = new Base64OutputStream(baos, "-----BEGIN PKCS7-----", "-----END PKCS7-----");
			bos.write(p7se.encode());
			bos.flush();
			resultData = baos.toString();
			bos.close();
			baos.close();
		} catch (Exception e) {
			throw new Exception();
		} finally {
			if (bos != null)
				bos.close();
			if (baos != null)
				baos.close();
		}
		return resultData;
	}

	/***************************************************************************
	 * Method name : verify Description : 입력된 PKCS#7 메시지의 서명값을 검증 Parameters :
	 * p7Data - PKCS#7 메시지 (헤더가 붙은 BASE64 또는 DER) alias - 키 유형 cert_index -
	 * 인증서 번호 Return type : boolean - 서명 값 검증 결과, 서명 값이 유효한 경우 true 반환,
	 * 서명 값이 유효하지 않거나 예외 발생 시 false 반환
	 ***************************************************************************/
	public boolean verify(String p7Data, String alias, int cert_index) {
		boolean check = true;
		boolean result;
		byte header[] = new byte["-----BEGIN PKCS7-----".length()];
		// p7Data.getBytes() runs outside the try, and copying its first 21 bytes throws for
		// shorter input.
		System.arraycopy(p7Data.getBytes(), 0, header, 0, header.length);
		if (!KicaUtil.equalsBinData(header, "-----BEGIN PKCS7-----".getBytes()))
			check = false;

		try {
			if (check) {
				byte[] encoded = null;
				InputStream inStream = null;
				Base64InputStream bis = null;
				try {
					inStream = new ByteArrayInputStream(p7Data.getBytes());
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
				// This KM verifier unwraps content keys through KMSecretKeyFactory by alias
				// instead of using a password-protected key.
				result = verifyPKCS7(encoded, alias, cert_index);
			} else {
				result = verifyPKCS7(p7Data.getBytes(), alias, cert_index);
			}
			return result;
		} catch (Exception e) {
			stackTraceMsg = Debug.logException(e);
			return false;
		}
	}

	/***************************************************************************
	 * Method name : verifyFromFile Description : PKCS#7 형식의 파일을 입력 받아
	 * 검증한 후 원문을 파일로 출력 Parameters : fileName - 검증하고자 하는 PKCS#7 파일
	 * outFileName - 원문을 저장할 파일 alias - 키 유형 cert_index - 인증서 번호 type -
	 * 입력되는 PKCS#7 메시지의 인코딩 방법(0: BASE64, 1: DER) Return type : boolean - 서명
	 * 값 검증 결과, 서명 값이 유효한 경우 true 반환, 서명 값이 유효하지 않은 경우 false 반환
	 * Exception : FileNotFoundException - 검증할 파일을 찾을 수 없음 IOException - 파일을
	 * 정상적으로 읽거나 쓰지 못함
	 ***************************************************************************/
	public boolean verifyFromFile(String fileName, String outFileName,
			String alias, int cert_index, int type)
			throws FileNotFoundException, IOException {

		byte[] fileBytes;

		try {
			// Read failures are reported as Error_00106 or Error_00107 and rethrown without
			// messages.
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
			// type 0 strips the armour and 1 takes the bytes raw; any other value leaves encoded
			// null.
			if (type == 0) {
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
			} else if (type == 1) {
				encoded = fileBytes;
			}
			result = verifyPKCS7(encoded, alias, cert_index);
		} catch (Exception e) {
			stackTraceMsg = Debug.logException(e);
			return false;
		}

		// On success, the verified or decrypted message held in recvData is written to
		// outFileName.
		if (result) {
			byte[] recv = getRecvData();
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

	/**************************
	 * [SignedData] 
	 * 
	 * @param alias
	 *            사용자별칭
	 * @param cert_index
	 *            인증서Index 
	 * @param data
	 *            평문데이타
	 * @param signType
	 *            4이면 Attached, 그 외는 Detached
	 * @return 서명된 데이타
	 * @throws Exception
	 **************************/
	protected ContentInfo signedData(String alias, int cert_index, byte[] data, int signType) throws Exception {
		ContentInfo contentInfo = null;
		if (signType==4) //Attached
		    contentInfo = new ContentInfo("1.2.840.113549.1.7.1", new OctetString(data));
		else //Detached
			contentInfo = new ContentInfo("1.2.840.113549.1.7.1", null);
		
		HashSet certs = null;
		X509Certificate sigX509Cert = null;
		// 인증서 처리 
		CertUtil cu = null;
		try { 
			// The certificate and the private key below are both looked up by alias and
			// cert_index.
			cu = new CertUtil(KMKeyFactory.getInstance().getCertificate(alias, cert_index));
			sigX509Cert = cu.getX509Certificate();

			// pkcs#7 인증서 집합 처리 
			certs = new HashSet<X509Certificate>();
			certs.add(sigX509Cert);

		} catch (Exception e) {
			errorMsg = "서명용 인증서 초기화 실패했습니다.  인증서 상태를 확인하십시요";
			errorCode = "Error_00161";
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		// sigAlgname에 따른 식별자 값 설정
		String local_signAlgorithm = signAlgorithm.equals("") ? cu.getSigAlgName() : signAlgorithm;
		setConvertHashIdentifiers(local_signAlgorithm);

		// PKCS#7 다이제스트 집합 처리 
		HashSet digestAlgos = new HashSet();
		AlgorithmId algoID = new AlgorithmId(hashOid);
		digestAlgos.add(algoID);

		// PKCS#7 서명자정보 집합 처리 
		HashSet signers = new HashSet();
		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);	// 발행자명 및 발행자 일련번호 설정 

		// 속성 항목 처리 
		HashSet signedAttr = new HashSet();
		ContentType cType = new ContentType("1.2.840.113549.1.7.1"); // 정보형식 DATA OID 
		UTCTime time = new UTCTime(0); // 시간 정보 설정 
		SigningTime signingTime = new SigningTime(time); // 서명 시간 설정 

		MDUtil mu = new MDUtil(hashAlgorithm, false);
		mu.update(data);
		byte[] hashValue = mu.digest();
		MessageDigest mdAttr = new MessageDigest(hashValue);	// 메시지 요약를 생성한다.
		signedAttr.add(cType);
		signedAttr.add(mdAttr);
		signedAttr.add(signingTime);
		SignedAttributes signedAttributes = new SignedAttributes(signedAttr);	// 속성정보를 생성

		// 서명 알고리즘 처리 
		KMPrivateKey key = KMKeyFactory.getInstance().getPrivateKey(alias, cert_index);  
		KMSignature signer = new KMSignature(local_signAlgorithm);
		
		signer.init(key);
		byte[] signature = signer.sign(signedAttributes.encode());
		
		// A null signature from KMSignature is treated as failure, with a Korean message and
		// errorCode left as it was.
		if (signature == null) {
			errorMsg = "전자서명 생성에 실패하였습니다.";
			return null;
		}
		String digestEncryptionAlgorithm = "";
		if (local_signAlgorithm.indexOf("RSA")>-1){
			digestEncryptionAlgorithm = "RSA";
		}else{
			digestEncryptionAlgorithm = local_signAlgorithm;
		}
		SignerInfo signerInfo = new SignerInfo(issuer, algoID,  signedAttr,  digestEncryptionAlgorithm,
									signature); // 서명자 정보 생성 
		signers.add(signerInfo);

		// PKCS#7 SignedData 타입 생성 
		Set  crls = null;
		SignedData signedData = new SignedData(digestAlgos, contentInfo, certs, crls, signers);

		// PKCS#7 ContentInfo 생성 
		ContentInfo p7s = new ContentInfo("1.2.840.113549.1.7.2", signedData);
		return p7s;
	}

	/**************************
	 * [SignedAndEnvelopedData] 
	 * 
	 * @param alias
	 *            사용자별칭
	 * @param cert_index
	 *            인증서Index 
	 * @param recipCert
	 *            수신자 인증서 
	 * @param data
	 *            평문 데이타
	 * @return 서명 및 전자봉투된 데이타
	 * @throws Exception
	 **************************/
	protected ContentInfo signedAndEnvelopedData(String alias, int cert_index, byte[] recipCert, byte[] data, boolean isSignAttr) throws Exception {
		// PKCS#7 ContentInfo 타입 생성 
		ContentInfo contentInfo = new ContentInfo("1.2.840.113549.1.7.1", new OctetString(data));

		// 서명키 구성( * 인증서 처리 *) 
		CertUtil cu = null;
		try {
			// Mirrors the byte-key builder. Only the signing key and certificate come from
			// KMKeyFactory; the recipient certificate is passed in.
			cu = new CertUtil(KMKeyFactory.getInstance().getCertificate(alias, cert_index));
		} catch (Exception e) {
			errorMsg = "서명용 인증서 초기화에 실패했습니다.";
			errorCode = "Error_00164";
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		// sigAlgname에 따른 식별자 값 설정
		String local_signAlgorithm = signAlgorithm.equals("") ? cu.getSigAlgName() : signAlgorithm;
		setConvertHashIdentifiers(local_signAlgorithm);
		// Digest  알고리즘
		HashSet digestAlgos = new HashSet();
		AlgorithmId ai = new AlgorithmId(hashOid);
		digestAlgos.add(ai);
		//인증서
		X509Certificate sigX509Cert = null;
		sigX509Cert = cu.getX509Certificate();
		HashSet certs = new HashSet();
		certs.add(sigX509Cert);
		
		// 서명자 정보 생성 
		HashSet signers = new HashSet();
		IssuerAndSerialNumber issuer = new IssuerAndSerialNumber(sigX509Cert);

		byte[] seedKey = null;
		// 대칭키 생성하기 
		try {
			seedKey = RandomUtil.genRand(16);
		} catch (Exception ex) {
					seedKey = PrimeRandom.genSeed(16);
		}
		SignerInfo signerInfo = null;
		if (isSignAttr){
			HashSet signedAttr = new HashSet();
			ContentType cType = new ContentType("1.2.840.113549.1.7.1"); // 정보형식 DATA OID 
			UTCTime time = new UTCTime(0); // 시간 정보 설정 
			SigningTime sTime = new SigningTime(time); // 서명 시간 설정 

			// The digest is taken from the provider registered as ZenveTia_advance, as in the
			// byte-key builder.
			java.security.MessageDigest md = java.security.MessageDigest.getInstance( hashAlgorithm,"ZenveTia_advance");
			byte[] hashValue = md.digest(data);
			MessageDigest mdAttr = new MessageDigest(hashValue);	// 메시지 요약를 생성한다.
			signedAttr.add(cType);
			signedAttr.add(mdAttr);
			signedAttr.add(sTime);
			SignedAttributes signedAttributes = new SignedAttributes(signedAttr);	// 속성정보를 생성
			
			// 서명 알고리즘 처리 
			KMPrivateKey key = KMKeyFactory.getInstance().getPrivateKey(alias, cert_index);  
			KMSignature signer = new KMSignature(local_signAlgorithm);
			signer.init(key);
			byte[] signature = signer.sign(signedAttributes.encode());
			if (signature == null) {
				errorMsg = "전자서명 생성에 실패하였습니다. 인증서 설정을 확인하세요.";
				return null;
			}
			if (isSignAttrEncrytion){
				//서명값 암호화
				CipherUtil signcipher = new CipherUtil(encAlgorithm);
					try {
						signcipher.encryptInitBySeed(seedKey);
						signature = signcipher.encryptUpdate(signature);
						signcipher.encryptFinal();
					} catch (Exception ex) {
						errorMsg = signcipher.getErrorMsg();
						stackTraceMsg = Debug.logException(ex);
						return null;
					}
			}

			signerInfo = new SignerInfo(issuer, ai, 
						signedAttr,  local_signAlgorithm, signature );// 서명자 정보 생성
			

		}else{
			// Without attributes the raw data is signed, and the signature is always encrypted
			// with the content key.
			KMPrivateKey key = KMKeyFactory.getInstance().getPrivateKey(alias, cert_index);  
			KMSignature signer = new KMSignature(local_signAlgorithm);
			signer.init(key);
			byte[] signature = signer.sign(data);
			if (signature == null) {
				errorMsg = "전자서명 생성에 실패하였습니다. 인증서 설정을 확인하세요.";
				return null;
			}
			//서명값 암호화
			CipherUtil signcipher = new CipherUtil(encAlgorithm);
			try {
				signcipher.encryptInitBySeed(seedKey);
				signature = signcipher.encryptUpdate(signature);
				signcipher.encryptFinal();
			} catch (Exception ex) {
				errorMsg = signcipher.getErrorMsg();
				stackTraceMsg = Debug.logException(ex);
				return null;
			}

			signerInfo = new SignerInfo(issuer, ai, 
													null,  local_signAlgorithm, signature );// 서명자 정보 생성
		}

		signers.add(signerInfo);

		X509Certificate x509Cert = null;

		// 수신자 정보 구성( * 암호화용 인증서 처리 *) 
		try {
			// cu now refers to the recipient certificate, which the encryptInit below uses.
			cu = new CertUtil(recipCert); 	// 인증서 처리 초기화
			x509Cert = cu.getX509Certificate();
		} catch (Exception e) {
			errorMsg = "암호화용 인증서 초기화에 실패했습니다.";
			errorCode = "Error_00163";
			stackTraceMsg = Debug.logException(e);
			return null;
		}

		// 대칭키로 메시지 암호화
		
		CipherUtil cipher = new CipherUtil(encAlgorithm);
		byte[] encData = null;
		try {
			cipher.encryptInitBySeed(seedKey);
			encData = cipher.encryptUpdate(data);
			cipher.encryptFinal();
		} catch (Exception ex) {
			errorMsg = cipher.getErrorMsg();
			stackTraceMsg = Debug.logException(ex);
			return null;

		}
		
		// 콘텐츠 암호 알고리즘  IV
		
		byte[] iv="0123456789012345".getBytes(); 
		AlgorithmId algoId = null;
		if ( encAlgorithm.equals("SEED/CBC/PKCS5"))
			algoId = new AlgorithmId("1.2.410.200004.1.4",iv);
		else if ( encAlgorithm.equals("ARIA/CBC/PKCS5"))
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2",iv);
		else if (encAlgorithm.equals("ARIA"))
			algoId = new AlgorithmId("1.2.410.200004.5.2.100.2",iv);
		else{
			errorMsg = encAlgorithm + " 해당 알고리즘 식별자를 지원하지 않습니다.";
			return null;
		}

		//암호화된 콘텐츠 구성( * 공통 처리 부분 *) 
		EncryptedContentInfo eci = new EncryptedContentInfo("1.2.840.113549.1.7.1", algoId, encData);

		//수신자 식별자 구성 
		IssuerAndSerialNumber recipientId = new IssuerAndSerialNumber(x509Cert);
		// 키 암호 알고리즘 
		AlgorithmId encAlgo = new AlgorithmId("1.2.840.113549.1.1.1");// RSA
		// 대칭키 암호화
	
		byte[] encSeedKey = null;

		cipher = new CipherUtil("RSA");
		if (!cipher.encryptInit(cu)) { 
			errorMsg = cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}
		encSeedKey = cipher.encryptUpdate(seedKey);
		if (encSeedKey == null) {
			errorMsg = cipher.getErrorMsg();
			stackTraceMsg = cipher.getStackTraceMsg();
			return null;
		}   		
		cipher.encryptFinal();

		//수신자 정보 구성 
		RecipientInfo recp = new RecipientInfo(recipientId, encAlgo, encSeedKey);
		HashSet recpts = new HashSet();
		recpts.add(recp);

		// PKCS#7 SignedAndEnvelopedData 타입 생성 
		SignedAndEnvelopedData se = new SignedAndEnvelopedData(recpts,
				digestAlgos, eci, certs, null, signers);

		// PKCS#7 ContentInfo 구성 
		ContentInfo p7se = new ContentInfo("1.2.840.113549.1.7.4", se);
		return p7se;
	}

	/**************************
	 * [Verify PKCS7] 
	 * 
	 * @param alias
	 *            사용자별칭 
	 * @param cert_index
	 *            인증서Index 
	 * @param encoded
	 *            서명 및 전자봉투된 데이타 
	 * @return true/false
	 * @throws Exception
	 **************************/
	protected boolean verifyPKCS7(byte[] encoded, String alias,int cert_index) throws Exception {
		// KM-key verifier. Signed data is checked as in the other overloads, while enveloped types
		// unwrap the content key through KMSecretKeyFactory and decrypt with KMCipher.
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
			// 서명검증
			SignedData sdVrf = new SignedData(cInfo.getContent().encode());
			certSet = sdVrf.getCertificates();
			recvData = sdVrf.getSignedMessage();
			Set signers = sdVrf.getSignerInfos();
			if (signers.isEmpty()) {
				errorMsg = "정상적인 PKCS#7 메시지가 아닙니다.";
				errorCode = "Error_00111";
				return false;
			}
			Iterator si_list = signers.iterator();
			while (si_list.hasNext()) {
				SignerInfo si = (SignerInfo) si_list.next();
				try {
					Signer signer = new Signer(si, certSet); // 서명자 구성 
					signer.verify(recvData);				// 서명 검증 
				} catch (Exception e) {
					errorMsg = e.getMessage();
					stackTraceMsg = Debug.logException(e);
					return false;
				}
			} 
			return true;
		} else if (contentType.equals("1.2.840.113549.1.7.3")) {
			// ENVELOPEDDATA 메시지 처리하기 
			EnvelopedData edVrf = new EnvelopedData(cInfo.getContent().encode());
			Set recipts = edVrf.getRecipientInfos();
			Iterator comps = recipts.iterator();
			byte[] vrfEncKey = null;

			// 수신자 인증서 및 개인키 설정 
			KMSecretKeyFactory kmfactory = KMSecretKeyFactory.getInstance();
			KMSecretKey kmsecretkey = null;

			// EncryptedContentInfo - 암호화된 내용 구성하기 
			EncryptedContentInfo ec = edVrf.getEncryptedContentInfo();
			byte[] iv = ec.getIV();
			byte[] vrfEncContent = ec.getEncryptedContent();
			// A message without an IV falls back to the same 16 bytes the builders write. That
			// value is passed to unwrapSecretKey together with the alias; cert_index is not used
			// for unwrapping.
			if (iv == null)
				iv="0123456789012345".getBytes();
			while (comps.hasNext()) {
				RecipientInfo ri = (RecipientInfo) comps.next();
				vrfEncKey = ri.getEncryptedKey();
				// The first recipient whose key unwraps to a non-null KMSecretKey wins. An
				// exception from unwrapSecretKey is not caught here and reaches the caller's
				// catch.
				kmsecretkey = kmfactory.unwrapSecretKey(vrfEncKey, iv, alias );
				
				if (kmsecretkey != null) 
					break;
			}
			if (kmsecretkey == null) {
				errorMsg = "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시요.";
				errorCode = "Error_00112";
				return false;
			}

			// 대칭키로 메시지 복호화 
			byte[] content = null;
			KMCipher cipher = null;
			try {
				String tempoid = ec.getContentEncryptionAlgorithm().getOid();
				
				// The content cipher is chosen by identifier, with SEED as the default, and the
				// whole ciphertext is decrypted in one doFinal call.
				if ( tempoid.equals("1.2.410.200004.1.4") ){
					cipher = new KMCipher("SEED/CBC/PKCS5");
				}else if (tempoid.equals("1.2.410.200004.5.2.100.2") ){
					cipher = new KMCipher("ARIA/CBC/PKCS5");
				}else{
					cipher = new KMCipher("SEED/CBC/PKCS5");
				}
				
				
				if (iv == null)
					cipher.init(Cipher.DECRYPT_MODE, kmsecretkey);
				else
					cipher.init(Cipher.DECRYPT_MODE, kmsecretkey);
				
				content = cipher.doFinal(vrfEncContent); // 내용 복호화 

				if (content == null) {
					errorMsg = "대칭키 알고리즘 복호화에 실패하였습니다.1";
					return false;
				}
			} catch (Exception e) {
				errorMsg = "대칭키 알고리즘 복호화에 실패하였습니다.2";
				stackTraceMsg = Debug.logException(e);
				return false;
			}
			recvData = content;
			return true;

		} else if (contentType.equals("1.2.840.113549.1.7.4")) { 
			// SIGNEDANDENVELOPEDDATA 메시지 처리하기 
			SignedAndEnvelopedData sdVrf = new SignedAndEnvelopedData(cInfo.getContent().encode());
			// 수신자 정보 복호화 처리 
			Set recipts = sdVrf.getRecipientInfos();
			certSet = sdVrf.getCertificates(); 
			Iterator comps = recipts.iterator();
			byte[] vrfEncKey = null;
			// 수신자 인증서 및 개인키 설정 
			KMSecretKeyFactory kmfactory = KMSecretKeyFactory.getInstance();
			KMSecretKey kmsecretkey = null;

			// EncryptedContentInfo - 암호화된 내용 구성하기 
			EncryptedContentInfo ec = sdVrf.getEncryptedContentInfo();
			byte[] vrfEncContent = ec.getEncryptedContent();
			byte[] iv = ec.getIV();
			if (iv == null)
				iv="0123456789012345".getBytes();
			String tempencAlgo = null;
			while (comps.hasNext()) {
				RecipientInfo ri = (RecipientInfo) comps.next();
				vrfEncKey = ri.getEncryptedKey();
				kmsecretkey = kmfactory.unwrapSecretKey(vrfEncKey, iv, alias ); 
	
				if (kmsecretkey != null) 
					break; 
			}
			if (kmsecretkey == null) {
				errorMsg = "대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시요.";
				errorCode = "Error_00112";
				return false;
			}

			// 메시지 복호화 
			String tempoid = ec.getContentEncryptionAlgorithm().getOid();
			KMCipher cipher = null;
			tempencAlgo = "SEED/CBC/PKCS5";
			if ( tempoid.equals("1.2.410.200004.1.4") ){
				 cipher = new KMCipher(tempencAlgo);
			}else if (tempoid.equals("1.2.410.200004.5.2.100.2") ){
				tempencAlgo = "ARIA/CBC/PKCS5";
				cipher = new KMCipher(tempencAlgo);
			}else{
				 cipher = new KMCipher(tempencAlgo);
			}

			byte[] content = null;
			try {
				if (iv == null)					
					cipher.init(Cipher.DECRYPT_MODE, kmsecretkey);
				else					
					cipher.init(Cipher.DECRYPT_MODE, kmsecretkey);
										
				content = cipher.doFinal(vrfEncContent); // 내용 복호화 

				if (content == null) {
					errorMsg = "대칭키 알고리즘 복호화에 실패하였습니다.";
					return false;
				}
			} catch (Exception e) {
				errorMsg = "대칭키 알고리즘 복호화에 실패하였습니다.";
				stackTraceMsg = Debug.logException(e);
				return false;
			}

			// 서명 검증 처리하기 
			Set signers = sdVrf.getSignerInfos();
			Iterator si_list = signers.iterator();
			while (si_list.hasNext()) {
				SignerInfo si = (SignerInfo) si_list.next();
				try {
					Signer signer = new Signer(si, certSet);		// 서명자 구성 
					// The signature is first verified as stored. Only when that throws is the
					// decrypted value tried, so plain and encrypted signatures are both accepted,
					// and only a second failure returns false.
					try { signer.verify(content); }					// 서명 검증 
					catch (Exception ex) {	// 암호화된 서명값은 본문을 연 KM 암호기로 복호화하여 검증 
						signer.setSignatureValue(cipher.doFinal(si.getSignature()));
						signer.verify(content);
					}
				} catch (Exception e) {
					errorMsg = e.getMessage();
					stackTraceMsg = Debug.logException(e);
					return false;
				}
			}
			// 검증 처리된 본문 값 더하기 
			recvData = content;
			return true;
		}
		errorMsg = "지원하지 않는 PKCS#7 타입입니다.";
		return false;
	}
}
