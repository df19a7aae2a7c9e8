package zenvetia.crypto.util;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509CRL;
import java.util.Calendar;
import java.util.Date;

import zenvetia.core.provider.ZenveTia;
import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.x509.Extension;
import zenvetia.crypto.x509.SGX500Name;
import zenvetia.crypto.x509.X509CRLImpl;
import zenvetia.crypto.x509.ext.AuthorityKeyIdentifier;
import zenvetia.crypto.x509.ext.IssuingDistributionPoint;

/**
 * <p><strong>CRLUtil</strong>에서는 CRL 에 대한 유틸리티함수를 제공한다. </p>
 */
public class CRLUtil { 
	protected X509CRL crl;
	
	static{
		//프로바이더 등록 (X509CRLImpl.verify 가 사용)
		ZenveTia.addProvider();
	}

	String errorMsg ="";
	/**
	 * 생성자 crl 파일의 byte[] 배열로부터 생성한다.
	 * @param crlBytes byte[] crl 데이타
	 * @throws Asn1Exception crl 오류
	 */
	public CRLUtil(byte[] crlBytes) throws Asn1Exception{
		try{
			// crl is always an X509CRLImpl, and the casts in the getters below rely on that.
			crl = new X509CRLImpl(crlBytes);
		}
		catch(Asn1Exception asn1e){
			throw asn1e;
		}
	}
	
	/**
	 * crl의 서명을 검증한다.  서명자의 공개키를 가지고 검증한다.
	 * @param pubKey PublicKey 서명자의 공개키
	 * @return boolean 검증이 성공하면 true, 실패하면 false
	 */ 
	public boolean verify(PublicKey pubKey){
		// Any exception, whether a wrong key, a bad signature or an unsupported algorithm, is
		// reported only as false.
		try{
			crl.verify(pubKey);
		}
		catch(Exception e){
			return false;
		}
		return true;
	}
	
	/**
	 * 현재시간을 가지고 CRL의 유효성을 검사한다. 즉, NextUpdate가 존재한다면 NextUpdate 보다 이전이고 ThisUpdate 이후인가를 판단한다. 
	 * @return boolean 검증이 성공하면 true, 실패하면 false
	 */ 
	public boolean checkValidity(){
		// Since after() and before() are strict, a time exactly equal to thisUpdate or nextUpdate
		// still counts as valid.
		if(crl.getNextUpdate() != null){
			Date now = new Date();
			// errorMsg is only appended to and never cleared, so repeated calls accumulate text.
			errorMsg +=" "+now+" ";
			if(now.after(crl.getNextUpdate())){
				errorMsg +=" after "+now+" crl.getNextUpdate() "+crl.getNextUpdate()+" ";
				return false;
			}				
				
			if(now.before(crl.getThisUpdate())){
				errorMsg +=" before "+now+" crl.getThisUpdate() "+crl.getThisUpdate()+" ";
				return false;	
			}
		}else{	
			errorMsg +=" crl.getNextUpdate() null ";
			boolean after;
		
			Calendar nowCalendar=Calendar.getInstance();
			Calendar compareCalendar=Calendar.getInstance();
			errorMsg +=" Calendar ";
			compareCalendar.setTime(crl.getThisUpdate()); // 업데이트 시간을 비교시간으로 생각한다.
			after = nowCalendar.after(compareCalendar);
			errorMsg +=" after "+after+" ";
			if(after)
				return false;
		} 
		return true;
    }	
	
	/**
	 * 현재 crl 에 해당 인과서가 리스트에 포함되어 있는지를 검사한다. 
	 * @Param cert 검사대상인증서
	 * @return boolean 리스트에 해당 인증서가 포함되어 있으면 true 그렇지 않으면 false
	 */
	public boolean isRevoked(Certificate cert){
		return crl.isRevoked(cert);
	}	
	 
	/**
	 * X509CRL을 반환한다. 
	 * @return X509CRL
	 */
	public X509CRL getX509CRL(){
		return crl;
	}
	
	/**
	 * crl 의 확장필드 Authority Key Identifier(2.5.29.35)를 반환한다. 
	 * @return AuthorityKeyIdentifier Authority Key Identifier 대상 문자열 
	 */
	public AuthorityKeyIdentifier getAuthorityKeyIdentifier(){
		// An absent extension passes through as null; an extension of another type throws
		// ClassCastException here.
		Extension ext=((X509CRLImpl)crl).getExtension("2.5.29.35");
		AuthorityKeyIdentifier aki = (AuthorityKeyIdentifier)ext;
		return aki;
	}	
	
	/**
	 * CRL 의 발급자를 반환한다. 
	 * @return SGX500Name 발급자명칭 
	 */
	public SGX500Name getIssuerX500Name(){
		return ((X509CRLImpl)crl).getIssuerX500Name(); 
	}
	
	/**
    	 * 인증서 실효사유를 반환한다. 
	 * @return 인증서 실효사유
	 */
	public String getRevokedReasonCode(){
		return ((X509CRLImpl)crl).getRevokedReasonCode(); 
	}

	/**
	 * crl 의 확장필드 Issuing Distribution Point(2.5.29.28) 를 반환한다. 
	 * @Return IssuingDistributionPoint Issuing Distribution Point 대상 문자열 
	 */
	public IssuingDistributionPoint getIssueringDistributionPoint(){
		Extension ext=((X509CRLImpl)crl).getExtension("2.5.29.28");
		// Returns null both when the extension is absent and when it is of another type.
		if(ext==null)
			return null;
		try{
			return (IssuingDistributionPoint)ext;
		}catch(ClassCastException ce){
			return null;
		}
		
	}

	/**
	 * crl 의 확장필드 Authority Key Identifier(2.5.29.35) 를 반환한다. 
	 * @Return AuthorityKeyIdentifier Authority Key Identifier 대상 문자열 
	 */
	public AuthorityKeyIdentifier getAuthorityKeyIdentifierObject(){
		Extension ext=((X509CRLImpl)crl).getExtension("2.5.29.35");
		AuthorityKeyIdentifier aki = (AuthorityKeyIdentifier)ext;
		return aki;
       	}

	/**
	 * CRL 의 시작시간을 반환한다. 
	 * @return String 시작시간
	 */
	public String getNotBefore(){
		String timestr="";
		try{
			timestr = TimeUtil.convertUTCtoLocalTime(TimeUtil.getTime(crl.getThisUpdate()));
		} catch(Exception e){
			// If conversion fails, the time is parsed as a number and offset by a fixed amount, so
			// some string is still returned.
			long time = Long.parseLong(TimeUtil.getTime(TimeUtil.getTime(crl.getThisUpdate())));
			time += 90000L;	// gmt 보정
			timestr= new StringBuffer().append(time).toString();

		}
		return timestr;
	}

	/**
	 * CRL 의 종료시간을 반환한다. 
	 * @return String 종료시간
	 */
	public String getNotAfter(){
		String timestr="";
		try{
			timestr = TimeUtil.convertUTCtoLocalTime(TimeUtil.getTime(crl.getNextUpdate()));
		} catch(Exception e){
			long time = Long.parseLong(TimeUtil.getTime(TimeUtil.getTime(crl.getNextUpdate())));
			time += 90000L;	// gmt 보정
			timestr= new StringBuffer().append(time).toString();
		}
		return timestr;
	}

	/**
	 * CRL 의 ThisUpdate를 반환한다.
	 * @return Date 
	 */
	public Date getThisUpdate(){
		return crl.getThisUpdate();
	}

	/**
	 * CRL 의 nextUpdate를 반환한다.
	 * @return Date 
	 */
	public Date getNextUpdate(){
		return crl.getNextUpdate();
	}

	/**
	 * CRL 에러 사유
	 */
	public String getErrorMsg(){
   		return errorMsg;
	}

}
