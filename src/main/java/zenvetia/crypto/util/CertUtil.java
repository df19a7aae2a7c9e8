package zenvetia.crypto.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.X509Certificate;

import zenvetia.crypto.x509.X509CertImpl;

/**
 * <p><strong>CertificateUtil</strong>에서는 X509Certificate 에 대한 유틸리티함수를 제공한다. </p>
 */
public class CertificateUtil {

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
	 * 이 인증서가 서브인증서인 경우 부모인증서(즉, 중간인증서)에 대해서 CertificateUtil 객체를 변환함
	 */
	protected CertificateUtil caCert;

	/**
	 * 이 인증서가 서브인증서인 경우 매상위인 인증서(즉, 루트인증서)에 대해서 CertificateUtil 객체를 변환함
	 */
	protected CertificateUtil rootCert;

	

	/**
	 * 생성자  DER bytes로 부터 생성한다.
	 * @param derEncodedCertBytes certificate with DER encoding bytes
	 */  
	public CertificateUtil(byte[] derEncodedCertBytes){
		// On parse failure x509Cert stays null and only the messages are set, so getters such as
		// getIssuerDN then throw NullPointerException.
		try{
			x509Cert = new X509CertImpl(derEncodedCertBytes);
		}catch(Exception e){
			errorMsg = "DER \ud0c0\uc785\uc758 \uc62c\ubc14\ub978 \uc778\uc99d\uc11c\uac00 \uc544\ub2d9\ub2c8\ub2e4.";	 
			stackTraceMsg = Debug.logException(e);
		} 
	}
	
	/**
	 * 생성자  
	 */
	public CertificateUtil(){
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
    		}
    		return true;
    	}
	
	/**
	 * 현재 인증서의 발급자 인증서를 취득하기 위한 CertificateUtil 객체를 반환한다.
	 * @param fileSavePath	 발급자 인증서가 없을 경우 서버로 부터 다운로드하여 저장할 경로
	 * @param specifiedIP   CRL DP, AIA 에 지정한 IP 를 무시하고 지정IP 로 강제 접속한다. null 이면 무시
	 * @return CertificateUtil 발급자 인증서에 대한 CertificateUtil 객체
	 */
	public CertificateUtil getIssuerCertificateUtil(String fileSavePath, String  specifiedIP) {
		// Looks for the issuer certificate in the cache directory first; only if that file cannot
		// be read is it fetched over LDAP and written to that path.
		CertificateUtil cu = new CertificateUtil(); 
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
			// initCertificateFromDerFile returns false only when the file cannot be read, so only
			// that case falls through to the download.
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
				cu.initCertificateFromDerBytes(caCertBytes);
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
		
		// These are the raw, still DER-encoded extension bytes, decoded with the platform charset;
		// an absent extension throws NullPointerException.
		return new String(x509Cert.getExtensionValue("2.5.29.31"));
	}
	

}
