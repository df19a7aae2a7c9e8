package zenvetia.crypto.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Vector;

import zenvetia.crypto.asn1.Asn1;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.asn1.BitString;
import zenvetia.crypto.asn1.OctetString;
import zenvetia.crypto.asn1.Oid;
import zenvetia.crypto.asn1.Primitive;
import zenvetia.crypto.asn1.PrintableString;
import zenvetia.crypto.asn1.Sequence;
import zenvetia.crypto.x509.Extension;
import zenvetia.crypto.x509.ExtensionFactory;
import zenvetia.crypto.x509.SGX500Name;
import zenvetia.crypto.x509.X509CertImpl;
import zenvetia.crypto.x509.ext.AuthorityKeyIdentifier;
import zenvetia.crypto.x509.ext.CRLDistributionPoint;
import zenvetia.crypto.x509.ext.CertificatePolicy;
import zenvetia.crypto.x509.ext.SubjectAltName;
import zenvetia.crypto.x509.ext.SubjectKeyIdentifier;
import zenvetia.provider.oid.OID;

/**
 * <p><strong>CertUtil</strong>에서는 X509Certificate 에 대한 유틸리티함수를 제공한다. </p>
 */
public class CertUtil {

	/** PEM 형식의 Certificate Header **/
	protected static final String PEM_HEADER = "-----BEGIN CERTIFICATE-----";
	
	/** PEM 형싱의 Certificate Footer  **/
	protected static final String PEM_FOOTER = "-----END CERTIFICATE-----";
	
	/**
	* 다운로드되는 발급자 인증서를 둘 디렉토리 이름.
	*/
	public static final String dirName ="ZenveTia"+File.separator;
	
	/**
	* X509Certificate 값을 가진다. 
	*/
	protected X509Certificate x509Cert; 

	/**
	 * 에러메세지
	 */
	private String errorMsg = "";	
	
	/**
   	 * Stack에 쌓인 에러메시지
     	 */
 	protected String stackTraceMsg;

	/**
	 * 이 인증서가 서브인증서인 경우 부모인증서(즉, 중간인증서)에 대해서 CertUtil 객체를 변환함
	 */
	protected CertUtil caCert;

	/**
	 * 이 인증서가 서브인증서인 경우 매상위인 인증서(즉, 루트인증서)에 대해서 CertUtil 객체를 변환함
	 */
	protected CertUtil rootCert;

	

	/**
	 * 생성자  DER bytes(또는 PEM)로 부터 생성한다.
	 * @param derEncodedCertBytes certificate with DER encoding bytes
	 * @throws CertificateException 올바른 인증서가 아닌 경우
	 */  
	public CertUtil(byte[] derEncodedCertBytes) throws CertificateException {
		// On parse failure the messages are set and CertificateException is thrown.
		try{
			x509Cert = new X509CertImpl(pemToDer(derEncodedCertBytes));
		}catch(Exception e){
			errorMsg = "DER \ud0c0\uc785\uc758 \uc62c\ubc14\ub978 \uc778\uc99d\uc11c\uac00 \uc544\ub2d9\ub2c8\ub2e4.";	 
			stackTraceMsg = Debug.logException(e);
			throw new CertificateException(errorMsg);
		} 
	}

	/**
	 * 생성자  인증서 파일(DER 또는 PEM)로 부터 생성한다.
	 * @param certFilePath 인증서 파일 경로
	 * @throws CertificateException 올바른 인증서가 아닌 경우
	 * @throws IOException 파일을 읽을 수 없는 경우
	 */
	public CertUtil(String certFilePath) throws CertificateException, IOException {
		this(FileUtil.readBytesFromFileName(certFilePath));
	}

	/**
	 * 생성자  디렉토리 서버(LDAP)의 사용자 엔트리에서 인증서를 가져온다.
	 * @param dn 사용자 DN (검색 기준)
	 * @param ldapHost 디렉토리 서버 주소
	 * @param ldapPort 디렉토리 서버 포트
	 * @throws Exception 접속, 검색 또는 인증서 디코딩에 실패한 경우
	 */
	public CertUtil(String dn, String ldapHost, int ldapPort) throws Exception {
		LDAPUtil ldap = null;
		try{
			ldap = new LDAPUtil(ldapHost, ldapPort);
		}catch(Exception e){
			errorMsg = "디렉토리서버에 연결할 수 없습니다.";
			stackTraceMsg = Debug.logException(e);
			throw e;
		}
		try{
			x509Cert = new X509CertImpl(pemToDer(ldap.getCertFromDS(dn)));
		}catch(Exception e){
			errorMsg = "인증서 디코딩에 실패 했습니다.";
			stackTraceMsg = Debug.logException(e);
			throw e;
		}finally{
			try{ ldap.disconnect(); }catch(Exception e){}
		}
	}

	/**
	 * PEM 형식(-----BEGIN CERTIFICATE----- 또는 헤더 없는 Base64)이면 DER 로 바꾸고, DER 이면 그대로 반환한다.
	 */
	private static byte[] pemToDer(byte[] certBytes) throws InvalidBase64Exception {
		if(certBytes.length > 0 && certBytes[0] == 0x30)
			return certBytes;
		String pem = new String(certBytes);
		int begin = pem.indexOf(PEM_HEADER);
		if(begin > -1){
			pem = pem.substring(begin + PEM_HEADER.length());
			int end = pem.indexOf(PEM_FOOTER);
			if(end > -1)
				pem = pem.substring(0, end);
		}
		return Base64Util.decode(pem);
	}
	
	/**
	 * 생성자  
	 */
	public CertUtil(){
	}
    
	/**
	 * DER 인증서 초기화
	 * @param derFilePath	DER 인증서 경로
	 * @return boolean true - 성공, false - 실패
	 */ 
    public boolean initCertificateFromDerFile(String  derFilePath){
   	
    	byte[] derEncodedCertBytes = null;
		
    	try{
    		derEncodedCertBytes = FileUtil.readBytesFromFileName(derFilePath);
    	}catch (FileNotFoundException fnfe){
    		errorMsg = "\uc778\uc99d\uc11c \ud30c\uc77c\uc744 \ucc3e\uc744 \uc218 \uc5c6\uc2b5\ub2c8\ub2e4.";
    		return false;
    	}catch (IOException ioe){
    		errorMsg = "\ud30c\uc77c\uc5d0\uc11c \uc77d\ub358 \uc911 \uc5d0\ub7ec\uac00 \ubc1c\uc0dd\ud588\uc2b5\ub2c8\ub2e4.";
    		return false;
    	}
    	 try{
			 x509Cert = new X509CertImpl(derEncodedCertBytes);
		 }catch(Exception e){
			 errorMsg = "DER \ud0c0\uc785\uc758 \uc62c\ubc14\ub978 \uc778\uc99d\uc11c\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
			 stackTraceMsg = Debug.logException(e);
			 return false;
		 }
    	return true;
    }
	
	/**
    	 * DER 인증서 byte 값을 초기화
    	 * @param certBytes     DER 인증서 byte 값
    	 * @return boolean true - 성공, false - 실패
     	 */
    	public boolean initCertificateFromDerBytes(byte[] certBytes){
    		byte[] derEncodedCertBytes = certBytes;

    		try{
    	        x509Cert = new X509CertImpl(derEncodedCertBytes);
    		}catch(Exception e){
    			errorMsg = "DER \ud0c0\uc785\uc758 \uc62c\ubc14\ub978 \uc778\uc99d\uc11c\uac00 \uc544\ub2d9\ub2c8\ub2e4.";
    			stackTraceMsg = Debug.logException(e);
    			return false;
    		}
    		return true;
    	}
	
	/**
	 * 현재 인증서의 발급자 인증서를 취득하기 위한 CertUtil 객체를 반환한다.
	 * @param fileSavePath	 발급자 인증서가 없을 경우 서버로 부터 다운로드하여 저장할 경로
	 * @param specifiedIP   CRL DP, AIA 에 지정한 IP 를 무시하고 지정IP 로 강제 접속한다. null 이면 무시
	 * @return CertUtil 발급자 인증서에 대한 CertUtil 객체
	 */
	public CertUtil getIssuerCertificateUtil(String fileSavePath, String  specifiedIP) {
		// Looks for the issuer certificate in the cache directory first; only if that file cannot
		// be read is it fetched over LDAP and written to that path.
		CertUtil cu = new CertUtil(); 
		String certDirName = dirName;
		// Without fileSavePath the directory is relative to the working directory.
		if(fileSavePath !=null)
				certDirName = new StringBuffer().append(fileSavePath).append(File.separator).append(certDirName).toString();
		File f = new File(certDirName);
		if(!f.exists()){
			// mkdir creates only the last level, so fileSavePath itself must already exist.
			f.mkdir();
		}
			
		String certFilePath = new StringBuffer().append(certDirName).append(getIssuerDN()).append(".der").toString();
		// The file name is built from the issuer DN, which comes from the certificate; the path is
		// refused unless it resolves directly inside certDirName.
		if(!isFileInDir(certDirName, certFilePath)){
			errorMsg = "\uc774 \uc778\uc99d\uc11c\uc758 \ubc1c\uae09\uc790 \uc778\uc99d\uc11c\ub97c \ubc1b\uc544 \uc624\ub294\ub370 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
			return null;
		}
			
		LDAPUtil caLdap = null;
		try {
			// 사용자에 의한 .der 저장 위치 또는 자동 다운로드 위치
			boolean bInitCert = cu.initCertificateFromDerFile(certFilePath); 
			// initCertificateFromDerFile returns false when the file cannot be read or decoded, so
			// both cases fall through to the download.
			if(!bInitCert){
				throw new FileNotFoundException();
			}
		} catch (FileNotFoundException fnfe) {
			try {
				
				
				if(specifiedIP==null){
					caLdap = new LDAPUtil(getCrlDP());
				} else {
					caLdap = new LDAPUtil(getCrlDP(), specifiedIP);
				}
				
				byte[] caCertBytes = caLdap.getCaCertFromDS(getIssuerDN());
				if(!cu.initCertificateFromDerBytes(caCertBytes))
					throw new CertificateException();
				FileUtil.writeBytesToFile(caCertBytes, certFilePath);
			} catch (Exception e){
				errorMsg = "\uc774 \uc778\uc99d\uc11c\uc758 \ubc1c\uae09\uc790 \uc778\uc99d\uc11c\ub97c \ubc1b\uc544 \uc624\ub294\ub370 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
				return null;
			}
		} catch (Exception e) {
			errorMsg = "\uc774 \uc778\uc99d\uc11c\uc758 \ubc1c\uae09\uc790 \uc778\uc99d\uc11c\ub97c \ubc1b\uc544 \uc624\ub294\ub370 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
			return null;
		} finally { 
			// The LDAP connection is closed on every path, and errors while closing are ignored.
			if (caLdap != null) {
				try{
					caLdap.disconnect(); // 디렉토리 서버와 접속해제
				} catch (Exception e){}
				caLdap = null;
			}
		}
		
		return cu;
	}

	/**
	 * 파일 경로가 지정한 디렉토리 바로 아래에 있는지 확인한다.
	 */
	private static boolean isFileInDir(String dirPath, String filePath){
		try{
			// Canonical paths resolve ".." and links, so the real location is compared; an
			// IOException counts as outside the directory.
			File dir = new File(dirPath).getCanonicalFile();
			File file = new File(filePath).getCanonicalFile();
			return dir.equals(file.getParentFile());
		}catch(IOException ioe){
			return false;
		}
	}
    
	/**
	 * Issuer DN을 String으로 반환한다.
	 * @return String issuer DN
	 */
	public String getIssuerDN(){
		return x509Cert.getIssuerDN().getName();
    	}
	
	/**
	 * Subject DN을 String으로 반환한다.
	 * @return String subject DN
	 */
	public String getSubjectDN(){
		return x509Cert.getSubjectDN().getName();
	}

	/**
	 * 발급받은 인증서에서 CrlDP 추출 
	 * @retrun String CrlDP
	 */
	public String getCrlDP(){
		
		// The URI of the distribution point (ldap://host:port/dn[?attr]) as CRLDistributionPoint
		// reads it; an absent extension throws NullPointerException.
		return ((CRLDistributionPoint)getCertificateExtension("2.5.29.31")).getCRLDistributionPoint();
	}

	/**
	 * Subject DN 이 주어진 DN 과 같은지 (대소문자 무시) 확인한다.
	 * @param dn 비교할 DN
	 * @return boolean 같으면 true
	 */
	public boolean isSubjectDN(String dn){
		return getSubjectDN().equalsIgnoreCase(dn);
	}

	/**
	 * 발급자 이름을 반환한다.
	 * @return SGX500Name 발급자 이름, 디코딩에 실패하면 null
	 */
	public SGX500Name getIssuer(){
		try{
			return new SGX500Name(x509Cert.getIssuerX500Principal().getEncoded());
		}catch(Asn1Exception e){
			stackTraceMsg = Debug.logException(e);
			return null;
		}
	}

	/**
	 * 소유자 이름을 반환한다.
	 * @return SGX500Name 소유자 이름, 디코딩에 실패하면 null
	 */
	public SGX500Name getSubject(){
		try{
			return new SGX500Name(x509Cert.getSubjectX500Principal().getEncoded());
		}catch(Asn1Exception e){
			stackTraceMsg = Debug.logException(e);
			return null;
		}
	}

	/**
	 * 서명 알고리즘 이름을 프로바이더의 이름으로 반환한다. ("SHA1withRSA", sha256WithRSA 는 "SHA2withRSA", "SHA256withKCDSA" ...)
	 * @return String 서명 알고리즘 이름
	 */
	public String getSigAlgName(){
		String oid = x509Cert.getSigAlgOID();
		String name = OID.getAlgName(oid);
		if(name.equals(oid))
			return x509Cert.getSigAlgName();
		if(name.equals("SHA256withRSA"))
			return "SHA2withRSA";
		return name;
	}

	/**
	 * 일련번호를 10진수 문자열로 반환한다.
	 * @return String 일련번호
	 */
	public String getSerialNumber(){
		return x509Cert.getSerialNumber().toString();
	}

	/**
	 * 일련번호를 반환한다.
	 * @return BigInteger 일련번호
	 */
	public BigInteger getSerialNumberBigInteger(){
		return x509Cert.getSerialNumber();
	}

	/**
	 * 공개키를 반환한다.
	 * @return PublicKey 공개키
	 */
	public PublicKey getPublicKey(){
		return x509Cert.getPublicKey();
	}

	/**
	 * X509Certificate 를 반환한다.
	 * @return X509Certificate
	 */
	public X509Certificate getX509Certificate(){
		return x509Cert;
	}

	/**
	 * 키 사용 목적(Key Usage)을 반환한다.
	 * @return boolean[] 키 사용 비트, 확장이 없으면 null
	 */
	public boolean[] getKeyUsage(){
		return x509Cert.getKeyUsage();
	}

	/**
	 * 확장 키 사용 목적(Extended Key Usage)의 첫 번째 OID 를 반환한다.
	 * 확장이 없으면 NullPointerException 이 발생한다.
	 * @return String OID
	 * @throws CertificateParsingException 확장을 해석할 수 없는 경우
	 */
	public String getExtKeyUsage() throws CertificateParsingException {
		return (String)x509Cert.getExtendedKeyUsage().get(0);
	}

	/**
	 * 기관 정보 접근(Authority Information Access) 확장에서 OCSP 서버 URL 을 반환한다.
	 * @return String OCSP URL, 없으면 null
	 */
	public String getAuthorityInfoAccess(){
		byte[] extValue = x509Cert.getExtensionValue("1.3.6.1.5.5.7.1.1");
		if(extValue == null)
			return null;
		try{
			Sequence seq = (Sequence)Asn1.decode(((OctetString)Asn1.decode(extValue)).getContents());
			Vector accessDescriptions = seq.getComponents();
			for(int i = 0; i < accessDescriptions.size(); i++){
				Vector ad = ((Sequence)accessDescriptions.elementAt(i)).getComponents();
				Asn1 location = (Asn1)ad.elementAt(1);
				// id-ad-ocsp, accessLocation [6] uniformResourceIdentifier
				if(((Oid)ad.elementAt(0)).getOid().equals("1.3.6.1.5.5.7.48.1") && location.getTagNumber() == 6)
					return new String(((Primitive)location).getBytes());
			}
		}catch(Exception e){
			stackTraceMsg = Debug.logException(e);
		}
		return null;
	}

	/**
	 * 확장필드를 OID 로 찾아 ExtensionFactory 가 해석한 객체로 반환한다.
	 * @param oid 확장필드 OID
	 * @return Extension 확장필드, 없거나 해석할 수 없으면 null
	 */
	public Extension getCertificateExtension(String oid){
		try{
			return ExtensionFactory.getExtension(oid, x509Cert);
		}catch(Asn1Exception e){
			stackTraceMsg = Debug.logException(e);
			return null;
		}
	}

	/**
	 * 기관 키 식별자(Authority Key Identifier) 확장을 반환한다.
	 * @return AuthorityKeyIdentifier 없으면 null
	 */
	public AuthorityKeyIdentifier getAuthorityKeyIdentifierObject(){
		return (AuthorityKeyIdentifier)getCertificateExtension("2.5.29.35");
	}

	/**
	 * 소유자 키 식별자(Subject Key Identifier)를 반환한다.
	 * @return byte[] 키 식별자, 없으면 null
	 */
	public byte[] getSubjectKeyIdentifier(){
		SubjectKeyIdentifier ski = (SubjectKeyIdentifier)getCertificateExtension("2.5.29.14");
		if(ski == null)
			return null;
		return ski.getKeyID();
	}

	/**
	 * 발급자 공개키의 SHA1 해쉬값(OCSP CertID 의 issuerKeyHash)을 반환한다.
	 * 발급자 인증서 없이 구하기 위해 기관 키 식별자의 keyIdentifier (발급자 공개키의 SHA1 해쉬)를 쓴다.
	 * @return byte[] 해쉬값, 기관 키 식별자가 없으면 null
	 */
	public byte[] getIssuerPublicKeySha1Hash(){
		AuthorityKeyIdentifier aki = getAuthorityKeyIdentifierObject();
		if(aki == null)
			return null;
		return aki.getKeyID();
	}

	/**
	 * PEM 형식의 인증서 문자열을 반환한다.
	 * @return String PEM 인증서, 인코딩에 실패하면 null
	 */
	public String derToPem(){
		try{
			return new StringBuffer().append(PEM_HEADER).append("\n")
				.append(Base64Util.encode(x509Cert.getEncoded(), true)).append("\n")
				.append(PEM_FOOTER).append("\n").toString();
		}catch(CertificateEncodingException e){
			errorMsg = "인증서 디코딩에 실패 했습니다.";
			stackTraceMsg = Debug.logException(e);
			return null;
		}
	}

	/**
	 * 현재시간에 인증서가 유효기간 안에 있는지 확인한다.
	 * @return boolean 유효하면 true
	 */
	public boolean checkValidity(){
		try{
			x509Cert.checkValidity();
		}catch(Exception e){
			errorMsg = getSubjectDN() + " 인증서의 유효기간이 " + " 만료 되었습니다.";
			stackTraceMsg = Debug.logException(e);
			return false;
		}
		return true;
	}

	/**
	 * 인증서의 전자서명을 주어진 공개키로 검증한다.
	 * @param pubKey 발급자의 공개키
	 * @return boolean 검증에 성공하면 true
	 */
	public boolean verify(PublicKey pubKey){
		try{
			x509Cert.verify(pubKey);
		}catch(Exception e){
			errorMsg = getSubjectDN() + "의 전자서명 검증에 실패했습니다.";
			stackTraceMsg = Debug.logException(e);
			return false;
		}
		return true;
	}

	/**
	 * 인증서 정책 OID 가 주어진 OID 중 하나인지 확인한다.
	 * @param oids 허용하는 정책 OID 목록
	 * @return boolean 포함되어 있으면 true
	 */
	public boolean isValidPolicyOid(String[] oids){
		Extension ext = getCertificateExtension("2.5.29.32");
		if(oids != null && ext instanceof CertificatePolicy){
			String policyOid = ((CertificatePolicy)ext).getCertificatePolicyOid();
			for(int i = 0; i < oids.length; i++){
				if(policyOid.equals(oids[i]))
					return true;
			}
		}
		errorMsg = "인증서 정책 검증에 실패했습니다.";
		return false;
	}

	/**
	 * 인증서를 검증한다.
	 * @param checkType 1 - 유효기간만 확인, 그 외 - isValid(true, null) 과 같이 인증경로와 CRL 까지 확인
	 * @return boolean 유효하면 true
	 */
	public boolean isValid(int checkType){
		if(checkType == 1)
			return checkValidity();
		return isValid(true, null);
	}

	/**
	 * 인증서를 검증한다. 유효기간, CertValidUtil 로 구성한 인증경로(발급자 인증서는 CRL DP 의
	 * 디렉토리 서버에서 받아 &lt;cachePath&gt;/ZenveTia/ 에 둔다)의 각 인증서의 유효기간과 서명,
	 * 루트를 뺀 각 인증서의 CRL(CRL DP 의 디렉토리 서버) 서명, 유효기간, 폐지여부를 확인한다.
	 * @param fromZenveTia true 이면 &lt;cachePath&gt;/ZenveTia/ 에 저장된 유효한 CRL 을 쓰고,
	 *        false 이면 CRL 을 항상 디렉토리 서버에서 받는다.
	 * @param cachePath 발급자 인증서와 CRL 을 저장할 경로, null 이면 현재 디렉토리
	 * @return boolean 유효하면 true
	 */
	public boolean isValid(boolean fromZenveTia, String cachePath){
		if(!checkValidity())
			return false;

		CertValidUtil cvu = new CertValidUtil();
		ArrayList certPath = cvu.makeCertPath(this, cachePath, null, -1);
		if(certPath == null){
			errorMsg = cvu.getErrorMsg();
			return false;
		}

		String crlDirName = dirName;
		if(cachePath != null)
			crlDirName = new StringBuffer().append(cachePath).append(File.separator).append(crlDirName).toString();

		for(int i = 0; i < certPath.size(); i++){
			CertUtil cu = (CertUtil)certPath.get(i);
			CertUtil issuerCu = (CertUtil)certPath.get(i + 1 < certPath.size() ? i + 1 : i);

			if(!cu.checkValidity() || !cu.verify(issuerCu.getPublicKey())){
				errorMsg = cu.getErrorMsg();
				return false;
			}
			if(cu == issuerCu)
				break;	// 루트 인증서

			CRLUtil crl = null;
			try{
				crl = getCRL(cu.getCrlDP(), crlDirName, fromZenveTia);
			}catch(Exception e){
				errorMsg = "CA 디렉토리 서버에서 CRL을 얻지 못했습니다.";
				stackTraceMsg = Debug.logException(e);
				return false;
			}
			if(!crl.verify(issuerCu.getPublicKey())){
				errorMsg = "CRL의 전자 서명 검증에 실패했습니다.";
				return false;
			}
			if(!crl.checkValidity()){
				errorMsg = "해당 CRL이 유효기간이 만료 되었습니다.";
				return false;
			}
			if(crl.isRevoked(cu.getX509Certificate())){
				errorMsg = "사용자 인증서는 폐지되었습니다.";
				return false;
			}
		}
		return true;
	}

	/**
	 * CRL DP(ldap://host:port/dn[?attr]) 의 CRL 을 가져온다. useCache 이면 crlDirName 에 저장된 유효한 CRL 을 쓰고,
	 * 아니면 디렉토리 서버에서 받아 crlDirName 에 저장한다.
	 */
	private CRLUtil getCRL(String crlDP, String crlDirName, boolean useCache) throws Exception {
		MDUtil mdutil = new MDUtil();
		mdutil.update(crlDP.getBytes());
		String crlFilePath = crlDirName + KicaUtil.toHexString(mdutil.digest()) + ".crl";

		if(useCache){
			try{
				CRLUtil crl = new CRLUtil(FileUtil.readBytesFromFileName(crlFilePath));
				if(crl.checkValidity())
					return crl;
			}catch(Exception e){
				// 저장된 CRL 이 없거나 읽을 수 없으면 디렉토리 서버에서 받는다.
			}
		}

		String attr = null;
		if(crlDP.lastIndexOf("?") > crlDP.lastIndexOf("/"))
			attr = crlDP.substring(crlDP.lastIndexOf("?") + 1);

		LDAPUtil ldap = new LDAPUtil(crlDP);
		try{
			// ARL 은 authorityRevocationList(;binary) 속성에 있다.
			byte[] crlBytes = (attr != null && attr.toLowerCase().startsWith("authorityrevocationlist"))
				? ldap.getARLFromDS(null) : ldap.getCRLFromDS(null, attr);
			CRLUtil crl = new CRLUtil(crlBytes);
			File f = new File(crlDirName);
			if(!f.exists())
				f.mkdir();
			FileUtil.writeBytesToFile(crlBytes, crlFilePath);
			return crl;
		}finally{
			try{ ldap.disconnect(); }catch(Exception e){}
		}
	}

	/**
	 * 발급자 인증서를 구한다.
	 * @param fromZenveTia true 이면 CertValidUtil 을 통해 캐시(ZenveTia/)를 먼저 보고 없으면 CRL DP 의 디렉토리 서버에서 받는다.
	 *        false 이면 CRL DP 의 디렉토리 서버에서 바로 받는다.
	 * @return CertUtil 발급자 인증서, 실패하면 null
	 */
	public CertUtil getIssuerCertUtil(boolean fromZenveTia){
		if(fromZenveTia){
			CertValidUtil cvu = new CertValidUtil();
			CertUtil cu = cvu.getIssuerCertUtil(this, null, null, -1);
			if(cu == null)
				errorMsg = cvu.getErrorMsg();
			return cu;
		}
		LDAPUtil caLdap = null;
		try{
			caLdap = new LDAPUtil(getCrlDP());
			return new CertUtil(caLdap.getCaCertFromDS(getIssuerDN()));
		}catch(Exception e){
			errorMsg = "\uc774 \uc778\uc99d\uc11c\uc758 \ubc1c\uae09\uc790 \uc778\uc99d\uc11c\ub97c \ubc1b\uc544 \uc624\ub294\ub370 \uc2e4\ud328\ud588\uc2b5\ub2c8\ub2e4.";
			stackTraceMsg = Debug.logException(e);
			return null;
		}finally{
			if(caLdap != null){
				try{ caLdap.disconnect(); }catch(Exception e){}
			}
		}
	}

	/**
	 * 주민등록번호(식별번호)와 임의값(R)으로 인증서 소유자의 신원을 확인한다.
	 * 인증서의 subjectAltName 에 있는 VID 가 h(h(SEQUENCE { PrintableString 식별번호, BIT STRING R }))
	 * 와 같은지 비교한다. (h 는 VID 에 지정된 해쉬 알고리즘) 외부에 접속하지 않는다.
	 * @param ssn 식별번호
	 * @param path 사용하지 않음
	 * @param rand 임의값 R
	 * @param ip 사용하지 않음
	 * @param port 사용하지 않음
	 * @return boolean 일치하면 true
	 */
	public boolean ValdateUserID(String ssn, String path, byte[] rand, String ip, int port){
		Extension ext = getCertificateExtension("2.5.29.17");
		if(!(ext instanceof SubjectAltName)){
			errorMsg = "SubjectAltName 객체 생성에 실패했습니다.";
			return false;
		}
		SubjectAltName san = (SubjectAltName)ext;
		if(rand == null || ssn == null){
			errorMsg = "잘못된 랜덤값 입니다.";
			return false;
		}
		if(san.getVID() == null || san.getHashAlgo() == null){
			errorMsg = "VID해쉬 알고리즘이 잘못되었습니다.";
			return false;
		}

		MDUtil md = null;
		try{
			md = new MDUtil(san.getHashAlgo());
		}catch(Exception e){
			errorMsg = "VID해쉬 알고리즘이 잘못되었습니다.";
			stackTraceMsg = Debug.logException(e);
			return false;
		}

		Sequence hashContent = new Sequence();
		hashContent.addComponent(new PrintableString(ssn));
		hashContent.addComponent(new BitString(rand));
		byte[] vid = md.digest(md.digest(hashContent.encode()));

		if(!KicaUtil.equalsBinData(vid, san.getVID())){
			errorMsg = "해쉬값이 일치하지 않습니다.";
			return false;
		}
		return true;
	}

	/**
	 * 에러메세지를 반환한다.
	 * @return String 에러메세지
	 */
	public String getErrorMsg(){
		return errorMsg;
	}

}
