/*
 * Checks one certificate's revocation status over OCSP and reports the outcome as a boolean, an
 * error code and a message. The isValid overloads may decrypt a password or set the CRL cache
 * directory, then all lead to the four-argument isValid. That method builds and encodes a signed
 * request, posts it through getResponse, and decodes the reply into the protected request and
 * response fields. The check methods then read those fields in a fixed order: nonce, responder
 * certificate chain with revocation lists, CertID match, response signature, responder key usage,
 * freshness, and finally the certificate status. Revocation lists fetched over LDAP are kept as
 * files under certCrlDirName so later calls can reuse them while they are still current.
 */
package zenvetia.crypto.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.PublicKey;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import zenvetia.crypto.asn1.Asn1Exception;
import zenvetia.crypto.x509.ocsp.BasicOCSPResponse;
import zenvetia.crypto.x509.ocsp.CertID;
import zenvetia.crypto.x509.ocsp.OCSPException;
import zenvetia.crypto.x509.ocsp.OCSPRequest;
import zenvetia.crypto.x509.ocsp.OCSPResponse;
import zenvetia.crypto.x509.ocsp.Request;
import zenvetia.crypto.x509.ocsp.RequestExtensions;
import zenvetia.crypto.x509.ocsp.RequestList;
import zenvetia.crypto.x509.ocsp.ResponseBytes;
import zenvetia.crypto.x509.ocsp.ResponseData;
import zenvetia.crypto.x509.ocsp.ResponseExtensions;
import zenvetia.crypto.x509.ocsp.ResponseList;
import zenvetia.crypto.x509.ocsp.SingleResponse;
import zenvetia.crypto.x509.ocsp.TBSRequest;

/**
 * Each validation overwrites the instance fields, and every check method reads values that the
 * four-argument isValid stored just before calling it, so one instance should run one validation
 * at a time. After a false result, getErrorCode and getErrorMsg give the cause; errorCode starts
 * as an empty string and keeps its last value between calls.
 */
public class OCSPUtil {
	/**
	 * KICA 인증기관 OCSP 서버의 인증서 DN과 접속 주소
	 */
	public static final String KICA_ISSUER_DN = "cn=zenveTia CA2,ou=AccreditedCA,o=KICA,c=KR";
	/**
	 * getResponse picks the endpoints below by an exact, case-sensitive match of the certificate's
	 * issuer DN, and only when no gateway or explicit server is set and the certificate has no
	 * Authority Information Access address.
	 */
	public static final String KICA_SERVER_URL = "http://ocsp.zenvetia.com:9020/OCSPServer";
	/**
	 * Chosen by getResponse only after setKicaGatewayOcspServer(true), and only when test mode is
	 * off.
	 */
	public static final String KICA_GATWAY_SERVER_URL = "http://ocsp.zenvetia.com:4505/OCSPServer";
	/**
	 * Paired with KICA_SERVER_URL_Mobile in the issuer-DN lookup of getResponse.
	 */
	public static final String KICA_ISSUER_DN_Mobile = "cn=zenveTia MobileCA,ou=AccreditedCA,o=KICA,c=KR";
	public static final String KICA_SERVER_URL_Mobile = "http://ocsp3.zenvetia.com:9040/OCSPServer";
	
	/**
	 * SignKorea 인증기관 OCSP 서버의 인증서 DN과 접속 주소
	 */
	public static final String SIGNKOREA_ISSUER_DN = "cn=SignKorea CA,ou=AccreditedCA,o=SignKorea,c=KR";
	public static final String SIGNKOREA_SERVER_URL = "http://ocsp.signkorea.com";

	/**
	 * yessign 인증기관 OCSP 서버의 인증서 DN과 접속 주소
	 */
	public static final String YESSIGN_ISSUER_DN = "cn=yessignCA,ou=AccreditedCA,o=yessign,c=kr";
	public static final String YESSIGN_SERVER_URL = "http://ocsp.yessign.org:4612";

	/**
	 * NCASign 인증기관 OCSP 서버의 인증서 DN과 접속 주소
	 */
	public static final String NCASIGN_ISSUER_DN = "cn=NCASignCA,ou=AccreditedCA,o=NCASign,c=KR";
	public static final String NCASIGN_SERVER_URL = "http://ocsp.nca.or.kr:14203/OCSPServer";

	/**
	 * CrossCert 인증기관 OCSP 서버의 인증서 DN과 접속 주소
	 */
	public static final String CROSSCERT_ISSUER_DN = "cn=CrossCert Certificate Authority,ou=AccreditedCA,o=CrossCert,c=KR";
	public static final String CROSSCERT_SERVER_URL = "http://ocsp1.crosscert.com:14203/OCSPServer";

	/**
	 * TradeSign 인증기관 OCSP 서버의 인증서 DN과 접속 주소
	 */
	public static final String TRADESIGN_ISSUER_DN = "cn= TradeSignCA,ou=AccreditedCA,o=TradeSign,c=KR";
	public static final String TRADESIGN_SERVER_URL = "http://ocsp.tradesign.net:80/OCSPServer";
	
	/**
	 * KICA 인증기관 테스트 OCSP 서버의 인증서 DN과 접속 주소
	 */
	public static final String KICA_ISSUER_DN_TEST = "cn=zenveTia CA,ou=licensedCA,o=KICA,c=KR";
	public static final String KICA_SERVER_URL_TEST = "http://ocsp.zenvetia.com:9020/OCSPServer";
	
	/**
	 * SignKorea 테스트 인증기관 OCSP 서버의 인증서 DN과 접속 주소
	 */
	public static final String SIGNKOREA_ISSUER_DN_TEST = "cn=SignKorea Test CA,ou=LicensedCA,o=SignKorea,c=KR";
	public static final String SIGNKOREA_SERVER_URL_TEST = "http://203.0.113.10/cgi-bin/vacgi.cgi";

	/**
	 * yessign 인증기관 테스트 OCSP 서버의 인증서 DN과 접속 주소
	 */
	public static final String YESSIGN_ISSUER_DN_TEST = "cn=yessignCA-OCSP,ou=LicensedCA,o=yessign,c=kr";
	public static final String YESSIGN_SERVER_URL_TEST = "http://203.0.113.20:4612/";

	/**
	 * NCASign 인증기관 테스트 OCSP 서버의 인증서 DN과 접속 주소
	 */
	public static final String NCASIGN_ISSUER_DN_TEST = "cn=OCSP TESTCA1,ou=licensedCA,o=NCASign,c=KR";
	public static final String NCASIGN_SERVER_URL_TEST = "http://ocsp.nca.or.kr:14203/OCSPServer";

	/**
	 * CrossCert 인증기관 테스트 OCSP 서버의 인증서 DN과 접속 주소
	 */
	public static final String CROSSCERT_ISSUER_DN_TEST = "cn=OCSPServer,ou=licensedCA,o=CrossCert,c=KR";
	public static final String CROSSCERT_SERVER_URL_TEST = "http://ocsp1.crosscert.com:14203/OCSPServer";

	/**
	 * 인증서 및 CRL디렉토리의 이름
	 */
	protected String certCrlDirName = new StringBuffer("ZenveTia")
			.append(File.separator).toString();

	/**
	 * 실행결과를 알려주는 변수
	 */
	protected String statusInfo;

	/**
	 * 오류메시지를 알려주는 변수
	 */
	protected String errorMsg;

	/**
	 * 오류코드를 알려주는 변수
	 */
	protected String errorCode = "";

	/**
	 * OCSPRequest를 구성하는 클래스들
	 */
	protected TBSRequest tbsRequest;

	/**
	 * Supplies the request nonce that isValidNonce compares with the response nonce.
	 */
	protected RequestExtensions requestExtensions;

	protected RequestList requestList;

	protected Request request;

	/**
	 * Compared field by field against responseCertID in isSameCertID.
	 */
	protected CertID requestCertID;

	/**
	 * OCSPResponse를 구성하는 클래스들
	 */
	protected ResponseBytes responseBytes;

	/**
	 * Holds the responder certificates and signature read by isValidOCSPCert, verifySignature and
	 * isCorrectResponder.
	 */
	protected BasicOCSPResponse basicOCSPResponse;

	protected ResponseData responseData;

	protected ResponseExtensions responseExtensions;

	protected ResponseList responseList;

	/**
	 * Raw set returned by the response list; isValid keeps only the last element its iterator
	 * yields.
	 */
	protected Set SingleResponses;

	protected CertID responseCertID;

	protected SingleResponse singleResponse;

	/**
	 * Text produced by Debug.logException for the most recent logged failure; each later logged
	 * failure replaces it.
	 */
	protected String stackTraceMsg;

	protected Debug debug;

	/**
	 * Together with Ocspserver_url, this selects the endpoint in getResponse; the two setters
	 * clear each other, so only one of them is in force.
	 */
	protected boolean isOcspserver = false;
	protected String  Ocspserver_url="";

	/**
	 * When true, getResponse sends gateway and explicit-URL requests to
	 * TEST_KICA_GATWAY_SERVER_URL, and sends issuer-DN fallback requests to a fixed test server.
	 */
	boolean istest=false;
	String TEST_KICA_GATWAY_SERVER_URL="http://ftca.zenvetia.com:4505";


	/**
	 * OCSP 서버 접속 시 타임아웃 설정
	 */
	private int timeout = 4000;


	/**
	 * 오류코드별 오류메시지
	 */
	private static HashMap errorMap = new HashMap();
	static {
		// OCSP 요청서 생성 관련 오류
		errorMap.put("1001", "OCSP 서명용 인증서 형식이 맞지 않습니다.");
		errorMap.put("1002", "사용자 인증서 형식이 맞지 않습니다.");
		errorMap.put("1003", "OCSP 서명용 개인키로 전자서명에 실패하였습니다.");
		errorMap.put("1004", "OCSP 요청서 생성에 실패하였습니다.");
		errorMap.put("1005", "OCSP 서명용 인증서 비밀번호 복호화에 실패하였습니다.");
		// OCSP 서버 접속 관련 오류
		errorMap.put("2001", " 에 접속에 실패하였습니다. ");
		// The 2001 to 2003 messages begin with a particle because getResponse always puts "[server
		// URL]" in front of them.
		errorMap.put("2002", " 에 접속 시간을 초과하였습니다.");
		errorMap.put("2003", " 에서 응답서를 수신 중 네트워크 장애가 발생하였습니다.");
		errorMap.put("2004", "사용자 인증서에 OCSP 서버 정보가 없습니다.");
		// OCSP 응답서 상태코드에 따른 오류
		errorMap.put("3001", "OCSP 요청메시지를 디코딩하지 못하였습니다. [응답서 상태코드 1]");
		// Each 3xxx code is 3000 plus the OCSP response status; OCSP does not use status 4, so
		// there is no 3004. isValid looks these codes up using the trimmed message of any
		// exception thrown while the response is decoded.
		errorMap.put("3002", "OCSP 서버 내부 오류가 발생하였습니다. [응답서 상태코드 2]");
		errorMap.put("3003", "서버에 접속할 수 없습니다. [응답서 상태코드 3]");
		errorMap.put("3005", "OCSP 요청에 서명이 누락되었습니다.  [응답서 상태코드 5]");
		errorMap.put("3006", "인가되지 않은 OCSP 요청입니다. [응답서 상태코드 6]");
		// isValid()에서 발생하는 오류
		errorMap.put("4001", "요청서와 응답서에 nonce값이 일치하지 않습니다.");
		// The 4xxx codes follow the order of the checks in isValid, one code for each check.
		errorMap.put("4002", "응답서에 인증서 체인 검증에 실패하였습니다.");
		errorMap.put("4003", "요청서와 응답서에 CertID값이 일치하지 않습니다.");
		errorMap.put("4004", "응답서에 전자서명값 검증에 실패하였습니다.");
		errorMap.put("4005", "응답서에 OCSP KeyUsage들 항목이 없습니다.");
		errorMap.put("4006", "응답서에 시간 정보가 맞지 않습니다.");
		errorMap.put("4007", "해당 인증서는 폐지된 인증서입니다.");
		errorMap.put("4008", "알 수 없는 인증서입니다. ( 테스트 인증서 또는 신뢰할 수 없는 인증서 )");
	}

	/**
	 * Returns null until some failure has been logged through Debug.logException.
	 */
	public String getStackTraceMsg() {
		return this.stackTraceMsg;
	}

	/**
	 * 인증서 검증 실패 시 이 메소드를 통해 오류메시지를 알 수 있다.
	 * 
	 * @return 오류메시지
	 */
	public String getErrorMsg() {
		// Stays null until a failure sets it, and can also be null when a code has no entry in
		// errorMap.
		return this.errorMsg;
	}

	/**
	 * 인증서 검증 실패 시 이 메소드를 통해 오류코드를 알 수 있다.
	 * 
	 * @return 오류코드
	 */
	public String getErrorCode() {
		return this.errorCode;
	}

	/**
	 * 복호화되지 않은 환경변수를 복호화하여 반환한다.
	 * 
	 * @param encpass
	 *            (비밀번호 환경변수)
	 * @return 암호문의 평문
	 */
	private String decPassword(String encpass) {
		// Any exception from envDecrypt, or an empty result, gives null; both isEncPasswd
		// overloads turn that null into code 1005, which replaces the message set here.
		CipherUtil cu = new CipherUtil("RSA");
		String passwd = null;

		try {
			passwd = cu.envDecrypt(encpass);
		} catch (Exception e) {
			this.errorMsg = "패스워드 복호화에 실패하였습니다.";
			Debug.logException(e);
			return null;
		}

		if (passwd.equals("")) {
			this.errorMsg = "패스워드 복호화에 실패하였습니다.";
			return null;
		}
		return passwd;
	}

	
	/**
	 * The value is handed to TimedConnection for each later request.
	 */
	public void setTimeout(int time){
		this.timeout = time;
	}
	
	/**
	 * Test mode does not override an Authority Information Access address in the certificate; it
	 * only redirects the gateway, explicit-URL and issuer-DN routes.
	 */
	public void setTestOcsp(boolean istest,String url){
		this.istest = istest;
		TEST_KICA_GATWAY_SERVER_URL = url;
		
	}
	
	/**
	 * KICA 게이트웨이 OCSP 서버 사용 여부를 설정한다.
	 * 
	 * @param flag
	 *            (게이트웨이 서버 사용 여부)
	 */
	public void setKicaGatewayOcspServer(boolean flag){
		this.isOcspserver = flag;
		Ocspserver_url="";
	}

	/**
	 * An empty string means no explicit server; a non-empty one takes priority over the
	 * certificate's own OCSP address.
	 */
	public void setOcspServer(String url){
		this.Ocspserver_url = url;
		isOcspserver = false;
	}

	/**
	 * Passes null for the key, password and certificate, so OCSPRequest decides how to build an
	 * unsigned request; the CRL cache directory keeps its current value, "ZenveTia" plus a
	 * separator relative to the working directory by default.
	 */
	public boolean isValid(CertUtil cu) throws Exception {
		return isValid(cu, null, null, null);
	}


	/**
	 * For example, CRLPath "/data" gives "/data/ZenveTia/" on Unix, while a null CRLPath gives
	 * "null/ZenveTia/" because String.valueOf is used.
	 */
	public boolean isValid(CertUtil cu, String CRLPath) throws Exception {
		this.certCrlDirName = new StringBuffer(String.valueOf(CRLPath)).append(File.separator)
				.append("ZenveTia").append(File.separator).toString();

		return isValid(cu, null, null, null);
	}
	/**
	 * 사용자의 키를 이용하여 사용자 인증서를 검증하는 메소드<br>
	 * 단, 이때의 사용자 키는 OCSP 서명에만 사용된다.
	 * 
	 * @param cu
	 *            (CertUtil)
	 * @param privKeyPem
	 *            (개인키)
	 * @param passwd
	 *            (비밀번호)
	 * @param certPem
	 *            (인증서)
	 * @param CRLPath
	 *            (CRL 경로)
	 * @param isEncPasswd
	 *            (패스워드 복호화 여부)
	 * @return {@code 성공}:true, {@code 실패}:false
	 */
	public boolean isValid(CertUtil cu, String privKeyPem, String passwd,
						   String certPem, String CRLPath, boolean isEncPasswd) throws Exception {
		// Decryption happens before delegation, so a failure returns false with code 1005 before
		// the cache directory is changed.
		if (isEncPasswd) {
			passwd = decPassword(passwd);
			if (passwd == null) {
				this.errorCode = "1005";
				this.errorMsg = getErrorMessage(this.errorCode);

				return false;
			}
		}

		return isValid(cu, privKeyPem, passwd, certPem, CRLPath);
	}

	/**
	 * 사용자의 키를 이용하여 사용자 인증서를 검증하는 메소드<br>
	 * 단, 이때의 사용자 키는 OCSP 서명에만 사용된다.
	 * 
	 * @param cu
	 *            (CertUtil)
	 * @param privKeyPem
	 *            (개인키)
	 * @param passwd
	 *            (비밀번호)
	 * @param certPem
	 *            (인증서)
	 * @param CRLPath
	 *            (CRL 경로)
	 * @return {@code 성공}:true, {@code 실패}:false
	 */
	public boolean isValid(CertUtil cu, String privKeyPem, String passwd,
						   String certPem, String CRLPath) throws Exception {
		// The cache directory is built the same way as in isValid(cu, CRLPath), for example
		// "/data" becomes "/data/ZenveTia/".
		this.certCrlDirName = new StringBuffer(String.valueOf(CRLPath)).append(File.separator)
				.append("ZenveTia").append(File.separator).toString();

		return isValid(cu, privKeyPem, passwd, certPem);
	}

	/**
	 * 사용자의 키를 이용하여 사용자 인증서를 검증하는 메소드<br>
	 * 단, 이때의 사용자 키는 OCSP 서명에만 사용된다.
	 * 
	 * @param cu
	 *            (CertUtil)
	 * @param privKeyPem
	 *            (개인키)
	 * @param passwd
	 *            (비밀번호)
	 * @param certPem
	 *            (인증서)
	 * @param isEncPasswd
	 *            (패스워드 복호화 여부)
	 * @return {@code 성공}:true, {@code 실패}:false
	 */
	public boolean isValid(CertUtil cu, String privKeyPem, String passwd,
						   String certPem, boolean isEncPasswd) throws Exception {
		// Same decryption rule as the CRLPath variant, but the cache directory keeps whatever
		// value it already had.
		if (isEncPasswd) {
			passwd = decPassword(passwd);
			if (passwd == null) {
				this.errorCode = "1005";
				this.errorMsg = getErrorMessage(this.errorCode);

				return false;
			}
		}

		return isValid(cu, privKeyPem, passwd, certPem);
	}

	/**
	 * 사용자의 키를 이용하여 사용자 인증서를 검증하는 메소드<br>
	 * 단, 이때의 사용자 키는 OCSP 서명에만 사용된다.
	 * 
	 * @param cu
	 *            (CertUtil)
	 * @param privKeyPem
	 *            (개인키)
	 * @param passwd
	 *            (비밀번호)
	 * @param certPem
	 *            (인증서)
	 * @return {@code 성공}:true, {@code 실패}:false
	 */
	public boolean isValid(CertUtil cu, String privKeyPem, String passwd,
						   String certPem) throws Exception {

		this.debug = new Debug(); // Debug 설정
		OCSPRequest ocspRequest = null;

		try {
			// The exception message from OCSPRequest is used as the error code, for example "1002"
			// for a malformed user certificate; a message that is not a code leaves errorMsg null.
			ocspRequest = new OCSPRequest(cu, privKeyPem, passwd, certPem);
		} catch (Exception e) {
			this.errorCode = e.getMessage();
			this.errorMsg = getErrorMessage(this.errorCode);

			return false;
		}

		// OCSP요청의 항목을 설정
		this.tbsRequest = ocspRequest.getTBSRequest();

		if (this.tbsRequest == null) {
			this.errorCode = "1004";
			this.errorMsg = getErrorMessage(this.errorCode);
			return false;
		}

		// These request parts are kept for after the round trip, when isValidNonce and
		// isSameCertID compare the response against them.
		this.requestList = tbsRequest.getRequestList();
		this.requestExtensions = tbsRequest.getRequestExtensions();

		this.request = requestList.getRequest();
		this.requestCertID = request.getCertID();

		byte[] ocspRequestBytes = ocspRequest.encode();
		byte[] resp = null;
		OCSPResponse ocspResponse = null;

		try {
			// getResponse sets errorCode before it throws, so only the message is copied here;
			// exception types not caught here propagate to the caller.
			resp = getResponse(cu, ocspRequestBytes);
		} catch (OCSPException oscpe) {
			this.stackTraceMsg = Debug.logException(oscpe);
			this.errorMsg = oscpe.getMessage();

			return false;
		} catch (Asn1Exception asne) {
			this.stackTraceMsg = Debug.logException(asne);
			this.errorMsg = asne.getMessage();

			return false;
		}

		try {
			// OCSP응답의 항목을 설정
			ocspResponse = new OCSPResponse(resp);
			this.responseBytes = ocspResponse.getResponseBytes();
			this.basicOCSPResponse = responseBytes.getBasicOCSPResponse();
			this.responseData = basicOCSPResponse.getResponseData();
			this.responseExtensions = responseData.getResponseExtensions();
			this.responseList = responseData.getResponseList();
			this.SingleResponses = responseList.getSingleResponseHashSet();

			Iterator it = this.SingleResponses.iterator();

			// After the loop, singleResponse is the last element the iterator returned; with a
			// single-entry response, that is the only entry.
			while (it.hasNext()) {
				this.singleResponse = (SingleResponse) it.next();
			}

			this.responseCertID = singleResponse.getCertID();
		} catch (Exception e) {
			this.stackTraceMsg = Debug.logException(e);
			// String.valueOf turns a null exception message into the code "null", which has no
			// entry in errorMap, so errorMsg becomes null.
			this.errorCode = String.valueOf(e.getMessage()).trim();
			this.errorMsg = getErrorMessage(this.errorCode);

			return false;
		}

		// The checks stop at the first failure, so the reported code always belongs to the
		// earliest check that failed.
		if (!isValidNonce()) {
			this.errorCode = "4001";
			this.errorMsg = getErrorMessage(this.errorCode);

			return false;
		}

		if (!isValidOCSPCert()) {
			this.errorCode = "4002";
			this.errorMsg = getErrorMessage(this.errorCode);
			return false;
		}

		if (!isSameCertID()) {
			this.errorCode = "4003";
			this.errorMsg = getErrorMessage(this.errorCode);

			return false;
		}

		if (!verifySignature()) {
			this.errorCode = "4004";
			this.errorMsg = getErrorMessage(this.errorCode);

			return false;
		}

		if (!isCorrectResponder(cu)) {
			this.errorCode = "4005";
			this.errorMsg = getErrorMessage(this.errorCode);

			return false;
		}

		if (!isTimeCorrect(singleResponse)) {
			this.errorCode = "4006";
			this.errorMsg = getErrorMessage(this.errorCode);

			return false;
		}

		// Status 0 means good and 1 means revoked (code 4007); any other value, such as unknown,
		// gives 4008.
		if (singleResponse.getCertStatus() != 0) {
			if (singleResponse.getCertStatus() == 1) {
				this.errorCode = "4007";
				this.errorMsg = getErrorMessage(this.errorCode);
			} else {
				this.errorCode = "4008";
				this.errorMsg = getErrorMessage(this.errorCode);
			}
			return false;
		}

		return true;
	}

	/**
	 * 응답서를 받아온다
	 * 
	 * @param cu
	 *            (CertUtil)
	 * @param ocspRequestBytes
	 *            (OCSP 요청서)
	 * @return OCSP 응답서
	 */
	protected byte[] getResponse(CertUtil cu, byte[] ocspRequestBytes)
			throws Exception {
		// The endpoint is chosen in this order: the gateway flag, then the explicit URL, then the
		// certificate's Authority Information Access address, then the issuer-DN table. Test mode
		// replaces the gateway, explicit-URL and table choices.
		String ocspServer = null;


		if(this.isOcspserver){
			ocspServer = KICA_GATWAY_SERVER_URL;

			if(istest==true)
				ocspServer = TEST_KICA_GATWAY_SERVER_URL;
		}

		// This branch runs after the gateway branch, so it would win if both were set, although
		// the setters normally prevent that.
		if(!this.Ocspserver_url.equals("")){
			ocspServer = this.Ocspserver_url;

			if(istest==true)
				ocspServer = TEST_KICA_GATWAY_SERVER_URL;
		}



		String TEST_KICA_ISSUER_DN = "cn=zenveTia FTCA02,ou= AccreditedCA,o=KICA,c=KR";
		String TEST_KICA_SERVER_URL = "http://ftca.zenvetia.com:4505";

		// The certificate's own OCSP address is consulted only when neither a gateway nor an
		// explicit URL has selected a server.
		if (ocspServer == null) {
			ocspServer = cu.getAuthorityInfoAccess();
			this.debug = new Debug(); // Debug 설정

			if (ocspServer == null) {

				String issuerDN = cu.getIssuerDN();

				// In test mode, the DN table is skipped entirely and the local test server is
				// used.
				if ( istest == true ) {
					ocspServer = TEST_KICA_SERVER_URL;
				} else if (issuerDN.equals((KICA_ISSUER_DN))) {
					ocspServer = OCSPUtil.KICA_SERVER_URL;
				} else if (issuerDN.equals(KICA_ISSUER_DN_Mobile)) {
					ocspServer = KICA_SERVER_URL_Mobile;
				} else if (issuerDN.equals(SIGNKOREA_ISSUER_DN)) {
					ocspServer = OCSPUtil.SIGNKOREA_SERVER_URL;
				} else if (issuerDN.equals(YESSIGN_ISSUER_DN)) {
					ocspServer = OCSPUtil.YESSIGN_SERVER_URL;
				} else if (issuerDN.equals(NCASIGN_ISSUER_DN)) {
					ocspServer = OCSPUtil.NCASIGN_SERVER_URL;
				} else if (issuerDN.equals(CROSSCERT_ISSUER_DN)) {
					ocspServer = OCSPUtil.CROSSCERT_SERVER_URL;
				} else if (issuerDN.equals(TRADESIGN_ISSUER_DN)) {
					ocspServer = OCSPUtil.TRADESIGN_SERVER_URL;
				} else {
					// The issuer matches no known DN, so the code is set first and the
					// OCSPException carries only the message; isValid catches it.
					this.errorCode = "2004";
					throw new OCSPException(getErrorMessage(this.errorCode));
				}
			}
		}

		if (ocspServer.indexOf("http://") == -1 && ocspServer.indexOf("https://") == -1) {
			ocspServer = new StringBuffer("http://").append(ocspServer)
					.toString();
		}

		HttpURLConnection connection = null;
		try {
			URL url = new URL(ocspServer);
			connection = (HttpURLConnection) url
					.openConnection();

			// The encoded DER request is sent as the raw POST body with the OCSP request media
			// type.
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("content-type", "application/ocsp-request");
			// TimedConnection receives the connection before the output stream opens it.
			TimedConnection tc  = new TimedConnection(connection , timeout) ;

			OutputStream os = connection.getOutputStream();

			os.write(ocspRequestBytes);
			os.flush();
			os.close();

			// Any status other than 200 is reported as code 2001, with the HTTP status code and
			// reason added to the message.
			if (connection.getResponseCode() != 200) {
				this.errorCode = "2001";
				throw new OCSPException(new StringBuffer("[").append(ocspServer)
						.append("]").append(getErrorMessage(this.errorCode))
						.append("[HTTP 상태코드: ")
						.append(connection.getResponseCode()).append("] ")
						.append(connection.getResponseMessage()).toString());
			}

			InputStream is = connection.getInputStream();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int ret = -1;

			// Reads the body in 4096-byte chunks until end of stream, so responses of any length
			// are collected whole.
			while ((ret = is.read(buf)) != -1) {
				bos.write(buf, 0, ret);
			}

			byte[] resp = bos.toByteArray();

			is.close();
			connection.disconnect();

			return resp;
		} catch (java.net.ConnectException conex) {
			this.stackTraceMsg = Debug.logException(conex);
			this.errorCode = "2002";
			throw new OCSPException(new StringBuffer("[").append(ocspServer)
					.append("]").append(getErrorMessage(this.errorCode))
					.toString());
		} catch (Exception e) {
			// Any other I/O or URL failure becomes code 2003, with the cause's message appended.
			this.stackTraceMsg = Debug.logException(e);
			this.errorCode = "2003";
			throw new OCSPException(new StringBuffer("[").append(ocspServer)
					.append("]").append(getErrorMessage(this.errorCode))
					.append(" ").append(e.getMessage()).toString());
		} finally {
			// The finally block runs on every exit, so the connection is released even when an
			// exception was thrown.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * nonce의 유효성을 검사하는 메소드
	 * 
	 * @return {@code 성공}:true, {@code 실패}:false
	 */
	protected boolean isValidNonce() throws OCSPException {
		this.debug = new Debug(); // Debug 설정

		try {
			// A missing extension or nonce throws inside this try, and the catch logs it and
			// returns false, giving code 4001.
			byte[] requestNonce = requestExtensions.getNonceBytes();
			byte[] responseNonce = responseExtensions.getNonceBytes();

			if (!OCSPUtil.equals(requestNonce, responseNonce)) {
				return false;
			}

			return true;
		} catch (Exception e) {
			this.stackTraceMsg = Debug.logException(e);
			return false;
		}
	}

	/**
	 * OCSP 서명용 인증서가 유효한지 검사하는 메소드
	 * 
	 * @return {@code 성공}:true, {@code 실패}:false
	 * @throws OCSPException
	 * @throws Exception
	 */
	protected boolean isValidOCSPCert() throws OCSPException, Exception {
		this.debug = new Debug(); // Debug 설정

		// mkdir creates only the last directory, so for "/data/ZenveTia/" the "/data" directory
		// must already exist.
		File f = new File(this.certCrlDirName);

		if (!f.exists())
			f.mkdir();

		// CU[0] is always the responder certificate; with two entries, the second is the root;
		// with three, the second is a CA and the third is the root.
		CertUtil[] CU = basicOCSPResponse.getCertUtils();
		CertUtil OCSPCert = null;
		CertUtil CACert = null;
		CertUtil ROOTCert = null;

		OCSPCert = CU[0];

		if (CU.length == 2) {
			ROOTCert = CU[1];
		} else if (CU.length == 3) {
			CACert = CU[1];
			ROOTCert = CU[2];
		}

		// With one certificate, or more than three, no root is taken from the response, so the
		// responder's issuer certificate is obtained through getIssuerCertUtil.
		if (ROOTCert == null) { // 응답서에 ROOT 인증서가 없는 경우
			ROOTCert = OCSPCert.getIssuerCertUtil(true);
		}

		if (OCSPCert.checkValidity() == false) {
			this.stackTraceMsg = Debug.logException(new OCSPException(
			"The expiry date of an OCSP server certificate expired."));

			return false;
		}

		if (CACert != null) {
			if (CACert.checkValidity() == false) {
				this.stackTraceMsg = Debug
						.logException(new OCSPException(
						"The expiry date of a CA certificate was expired."));

				return false;
			}
		}

		if (ROOTCert.checkValidity() == false) {
			this.stackTraceMsg = Debug.logException(new OCSPException(
			"Root certificate invalid."));

			return false;
		}

		String OCSPCertIssuerDN = OCSPCert.getIssuerDN();
		String rootSubjectDN = ROOTCert.getSubjectDN();
		String rootIssuerDN = ROOTCert.getIssuerDN();

		// With a CA present, the CA must be issued by the root and the root must be self-issued;
		// without a CA, only the self-issued root rule applies.
		if (CACert != null) {
			if (!CACert.getIssuerDN().equals(rootSubjectDN)
					|| !rootIssuerDN.equals(rootSubjectDN)) {
				this.stackTraceMsg = Debug
						.logException(new OCSPException(
						"Authentication path of an OCSP server certificate is not valid"));

				return false;
			}
		} else {
			if (!rootSubjectDN.equals(rootIssuerDN)) {
				this.stackTraceMsg = Debug
						.logException(new OCSPException(
						"Authentication path of an OCSP server certificate is not valid"));

				return false;
			}
		}

		PublicKey rootPubkey = ROOTCert.getPublicKey();

		if (!ROOTCert.verify(rootPubkey)) {
			this.stackTraceMsg = Debug
					.logException(new OCSPException(
					"Failed in digital signature verification of a ROOT certificate."));

			return false;
		}

		// The responder certificate must name the root as its issuer and verify under the root
		// key, even when a CA certificate is present.
		if (!OCSPCertIssuerDN.equals(rootSubjectDN)
				|| !OCSPCert.verify(rootPubkey)) {
			this.stackTraceMsg = Debug.logException(new OCSPException(
			"Failed in digital signature verification of an OCSP server certificate."));

			return false;
		}

		String arl = null;

		try {
			// The ARL location is taken from the root's CRL distribution point, and one known
			// directory host is rewritten to a fixed LDAP address.
			arl = ROOTCert.getCrlDP();

			if( arl.indexOf("ldap://dirsys.rootca.or.kr") > -1) {
				arl = "ldap://ldap.zenvetia.com:389/CN=KISA-RootCA-1,OU=Korea-Certification-Authority-Central,O=KISA,C=KR?authorityRevocationList";
			}

		} catch (Exception e) {
			// When the root has no readable distribution point, the ARL location is chosen by
			// matching test-root names in the root's issuer DN, otherwise a default.
			String rootIssuerDN_T = ROOTCert.getIssuerDN();

			if (rootIssuerDN_T.indexOf("cn=KISA Test RootCA 4") > -1) {
				arl = "ldap://ftca.zenvetia.com:389/cn=KISATestRootCA4,OU=ROOTCA,O=KISA,C=KR?authorityRevocationList";
			} else if (rootIssuerDN_T.indexOf("cn=Kisa Test RootCA") > -1) {
				arl = new StringBuffer("ldap://203.0.113.30:389/").append(
						rootIssuerDN_T).append("?authorityRevocationList")
				.toString();
			} else {
				arl = "ldap://ldap.zenvetia.com:389/CN=KISA-RootCA-1,OU=Korea-Certification-Authority-Central,O=KISA,C=KR?authorityRevocationList";
			}
		}

		CRLUtil rootCRL = null;
		LDAPUtil rootLdap = null;
		byte[] rootCrlBytes = null;

		try {
			// A cached ARL file that is no longer current is handled like a missing file, so the
			// catch below fetches a fresh copy.
			rootCRL = new CRLUtil(FileUtil
					.readBytesFromFileName(new StringBuffer(this.certCrlDirName)
							.append(arl.substring(arl.lastIndexOf("/") + 1))
							.append(".crl").toString()));

			if (!rootCRL.checkValidity()) {
				throw new FileNotFoundException();
			}
		} catch (FileNotFoundException fnfe) {
			rootLdap = new LDAPUtil(arl);
			// Each getARLFromDS call can return null, so up to three attempts are made before the
			// bytes go to CRLUtil.
			rootCrlBytes = rootLdap.getARLFromDS(null);

			if (rootCrlBytes == null) { // 조회 실패 시 재시도

				rootCrlBytes = rootLdap.getARLFromDS(null);

				if (rootCrlBytes == null) {
					rootCrlBytes = rootLdap.getARLFromDS(null);
				}
			}

			rootCRL = new CRLUtil(rootCrlBytes);

			if (!rootCRL.checkValidity()) {
				this.stackTraceMsg = Debug
						.logException(new OCSPException(
						"The expiry date of ARL was expired."));

				return false;
			}

			// The cache file name is the last path segment up to "?", so
			// ".../CN=X,O=Y?authorityRevocationList" is stored as "CN=X,O=Y.crl" under
			// certCrlDirName.
			if (arl.lastIndexOf("?") > -1) {
				FileUtil.writeBytesToFile(rootCrlBytes, new StringBuffer(
						this.certCrlDirName).append(
								arl.substring(arl.lastIndexOf("/") + 1, arl.lastIndexOf("?")))
								.append(".crl").toString());
			} else {
				FileUtil.writeBytesToFile(rootCrlBytes, new StringBuffer(
						this.certCrlDirName).append(
								arl.substring(arl.lastIndexOf("/") + 1)).append(
								".crl").toString());
			}
		} catch (Exception e) {
			this.stackTraceMsg = Debug.logException(e);

			return false;
		} finally {
			// LDAP disconnect errors are only logged, so they never change the result of the
			// check.
			if (rootLdap != null) {
				try {
					rootLdap.disconnect();
				} catch (Exception e) {
					this.stackTraceMsg = Debug.logException(e);
				}
			}
		}

		// The ARL must be signed by the root key, and neither the root nor the CA may appear on
		// it.
		if (!rootCRL.verify(rootPubkey)) {
			this.stackTraceMsg = Debug.logException(new OCSPException(
			"Failed in digital signature verification of ARL."));

			return false;
		}

		if (rootCRL.isRevoked(ROOTCert.getX509Certificate())) {
			this.stackTraceMsg = Debug.logException(new OCSPException(
			"ROOT certificate was abolished."));

			return false;
		}

		if (CACert != null) {
			if (!CACert.verify(rootPubkey)) {
				this.stackTraceMsg = Debug
						.logException(new OCSPException(
						"Failed in electronic signature verification of a CA certificate."));

				return false;
			}

			if (rootCRL.isRevoked(CACert.getX509Certificate())) {
				this.stackTraceMsg = Debug.logException(new OCSPException(
				"CA certificate was abolished."));

				return false;
			}
		}

		if (CACert != null) {
			// The CRL comes from the responder certificate's distribution point, is cached the
			// same way, and gets one LDAP attempt; it replaces rootCRL.
			String crl = OCSPCert.getCrlDP();
			try {
				if(crl.lastIndexOf("?") > -1){
					rootCRL = new CRLUtil(FileUtil.readBytesFromFileName(new StringBuffer(
							this.certCrlDirName).append(crl.substring(crl.lastIndexOf("/") + 1, crl.lastIndexOf("?")))
							.append(".crl").toString()));
				}else{
					rootCRL = new CRLUtil(FileUtil.readBytesFromFileName(new StringBuffer(
							this.certCrlDirName).append(crl.substring(crl.lastIndexOf("/") + 1))
							.append(".crl").toString()));
				}

				if (!rootCRL.checkValidity()) {
					throw new FileNotFoundException();
				}
			} catch (FileNotFoundException fnfe) {

				rootLdap = new LDAPUtil(crl);
				rootCrlBytes = rootLdap.getCRLFromDS(null);

				rootCRL = new CRLUtil(rootCrlBytes);

				if (!rootCRL.checkValidity()) {
					this.stackTraceMsg = Debug
							.logException(new OCSPException(
							"The expiry date of CRL was expired."));

					return false;
				}
				if(crl.lastIndexOf("?") > -1){
					FileUtil.writeBytesToFile(rootCrlBytes, new StringBuffer(
							this.certCrlDirName).append(crl.substring(crl.lastIndexOf("/") + 1, crl.lastIndexOf("?")))
							.append(".crl").toString());
				}else{
					FileUtil.writeBytesToFile(rootCrlBytes, new StringBuffer(
							this.certCrlDirName).append(crl.substring(crl.lastIndexOf("/") + 1))
							.append(".crl").toString());
				}
			} catch (Exception e) {
				this.stackTraceMsg = Debug.logException(e);

				return false;
			} finally {
				if (rootLdap != null) {
					try {
						rootLdap.disconnect();
					} catch (Exception e) {
						this.stackTraceMsg = Debug.logException(e);
					}
				}
			}

			// The CA-level CRL is also checked against the root public key, not the CA's key.
			if (!rootCRL.verify(rootPubkey)) {
				this
						.stackTraceMsg = Debug
						.logException(new OCSPException(
						"Failed in digital signature verification of CRL."));

				return false;
			}
		}

		// At this point rootCRL holds the ARL when there is no CA, and the responder's CRL when a
		// CA is present.
		if (rootCRL.isRevoked(OCSPCert.getX509Certificate())) {
			this.stackTraceMsg = Debug.logException(new OCSPException(
			"OCSP certificate was abolished."));

			return false;
		}

		return true;
	}

	/**
	 * CertID 값이 서로 동일한지를 확인하는 메소드
	 * 
	 * @return {@code 성공}:true, {@code 실패}:false
	 */
	protected boolean isSameCertID() {
		// All three CertID parts must match; the serial numbers are compared with the equals
		// method of the object getCertificateSerialNumber returns.
		byte[] temp1 = this.requestCertID.getIssuerNameHash();
		byte[] temp2 = this.responseCertID.getIssuerNameHash();

		if (!OCSPUtil.equals(temp1, temp2))
			return false;

		temp1 = this.requestCertID.getIssuerKeyHash();
		temp2 = this.responseCertID.getIssuerKeyHash();

		if (!OCSPUtil.equals(temp1, temp2))
			return false;

		if (!this.requestCertID.getCertificateSerialNumber().equals(this.responseCertID
				.getCertificateSerialNumber()))
			return false;

		return true;
	}

	/**
	 * 두 개의 바이트 배열을 비교하는 메소드
	 * 
	 * @param a
	 * @param b
	 * @return {@code 성공}:true, {@code 실패}:false
	 */
	protected static boolean equals(byte[] a, byte[] b) {
		// A null array throws NullPointerException; two empty arrays compare as equal.
		if (a.length != b.length)
			return false;

		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i])
				return false;
		}
		return true;
	}

	/**
	 * 응답서의 전자서명 값을 검증하는 메소드
	 * 
	 * @return {@code 성공}:true, {@code 실패}:false
	 */
	protected boolean verifySignature() throws Exception {
		boolean valid = false;
		// The signature covers the DER-encoded responseData and is checked with the first
		// certificate, passed to SignUtil as PEM; SignUtil chooses the algorithm.
		byte[] plain = basicOCSPResponse.getDncodedResponseData();
		CertUtil[] cu = basicOCSPResponse.getCertUtils();
		byte[] signature = basicOCSPResponse.getBitString().getBytes();

		SignUtil su = new SignUtil();

		su.verifyInit(cu[0].derToPem().getBytes());
		su.verifyUpdate(plain);
		valid = su.verifyFinal(signature);

		return valid;
	}

	/**
	 * 응답서의 첫 번째 인증서에 OCSP 서명용 확장키사용(1.3.6.1.5.5.7.3.9)이 있는지 확인하는 메소드
	 * <p>
	 * {@code 성공}:true, {@code 실패}:false
	 */
	protected boolean isCorrectResponder(CertUtil cu) {
		CertUtil[] cuArray = this.basicOCSPResponse.getCertUtils();

		String oid;

		this.debug = new Debug(); // Debug 설정

		try {
			// The value must equal the OCSP signing OID string exactly; the errorMsg set in the
			// catch is later replaced with the 4005 message in isValid.
			oid = cuArray[0].getExtKeyUsage();
		} catch (Exception e) {
			this.errorMsg = "no extKeyUsage field in the certificate";
			this.stackTraceMsg = Debug.logException(e);

			return false;
		}
		if (!oid.equals("1.3.6.1.5.5.7.3.9")) {
			return false;
		}
		// CertID는 이 메소드 호출 전에 이미 검증되었다.

		return true;
	}

	/**
	 * nextUpdate가 없으면 thisUpdate가 현재 시간으로부터 INTERVAL_MINUTE 이상 경과되었는지,
	 * 있으면 thisUpdate와 nextUpdate의 기간이 유효한지 확인한다.
	 * <p>
	 * {@code 성공}:true, {@code 실패}:false
	 */
	protected boolean isTimeCorrect(SingleResponse singleResponse) {
		// The GeneralizedTime bytes are decoded with the platform charset before parsing.
		String thisUpdate = new String(singleResponse
				.getThisUpdateGeneralizedTime().getBytes());
		String nextUpdate = null;

		if (singleResponse.getNextUpdateGeneralizedTime() != null)
			nextUpdate = new String(singleResponse
					.getNextUpdateGeneralizedTime().getBytes());

		if (nextUpdate == null) {
			if (!timeCheck(thisUpdate, OCSPUtil.INTERVAL_MINUTE)) {
				return false;
			}
		} else {
			if (!timeCheck(thisUpdate, nextUpdate)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * thisUpdate 날짜가 현재시간과 정해진 Interval minute 이 경과되었는지 확인한다.
	 * 
	 * @return {@code 성공}:true, {@code 실패}:false
	 */
	protected boolean timeCheck(String time, int intervalMinute) {
		// After removing "Z", 14 characters are read as yyyyMMddHHmmss; any other length is read
		// as yyyyMMddHHmm with seconds set to 0, and a shorter string throws
		// StringIndexOutOfBoundsException.
		time = StringUtil.replace(time, "Z", "");
		time = StringUtil.replace(time, "z", "");

		Calendar cal = Calendar.getInstance();
		if ( time.length() == 14 ) {
			int year = Integer.parseInt( time.substring(0,4)	);
			int month = Integer.parseInt( time.substring(4,6)	) - 1;
			int date = Integer.parseInt( time.substring(6,8)	);
			int hour = Integer.parseInt( time.substring(8,10)	);
			int minute = Integer.parseInt( time.substring(10,12)	);
			int second = Integer.parseInt( time.substring(12,14)	);

			cal.set( year , month , date , hour, minute,second );
		} else {
			int year = Integer.parseInt( time.substring(0,4)	);
			int month = Integer.parseInt( time.substring(4,6)	) - 1;
			int date = Integer.parseInt( time.substring(6,8)	);
			int hour = Integer.parseInt( time.substring(8,10)	);
			int minute = Integer.parseInt( time.substring(10,12)	);
			int second = 0;

			cal.set( year , month , date , hour, minute,second );
		}

		// 시차에 대한 차이점,
		cal.add(Calendar.MILLISECOND, cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET));

		// cal.set reads the fields in the default zone, so the zone and DST offsets were added to
		// turn a UTC value into the same local instant; for example, in a UTC+9 zone, 32,400,000
		// ms is added, moving 00:00 to 09:00.
		Calendar calSystem = Calendar.getInstance();

		// 정해진 INTERVAL_MINUTE 이상 경과하면 revoke된 적이 있더라도 이를 처리하지 않을 수 있으므로
		// 유효한 인증서로 처리하지 않는다
		calSystem.add(Calendar.MINUTE, -intervalMinute);

		// With the 10-minute interval, a thisUpdate 15 minutes old fails because now minus 10
		// minutes is after it, while one 3 minutes old passes; a thisUpdate in the future also
		// passes.
		if ( calSystem.after(cal) ) {
			return false;
		}


		return true;
	}


	/**
	 * Parses both times with the same 14-or-12-character rule as timeCheck(String, int) and shifts
	 * both from UTC to local time before comparing them.
	 */
	protected boolean timeCheck(String thisUpdate, String nextUpdate) {

		thisUpdate = StringUtil.replace(thisUpdate, "Z", "");
		thisUpdate = StringUtil.replace(thisUpdate, "z", "");
		nextUpdate = StringUtil.replace(nextUpdate, "Z", "");
		nextUpdate = StringUtil.replace(nextUpdate, "z", "");

		Calendar calThis = Calendar.getInstance();
		Calendar calNext = Calendar.getInstance();

		if ( thisUpdate.length() == 14 ){
			int year = Integer.parseInt( thisUpdate.substring(0,4)	);
			int month = Integer.parseInt( thisUpdate.substring(4,6)	) - 1;
			int date = Integer.parseInt( thisUpdate.substring(6,8)	);
			int hour = Integer.parseInt( thisUpdate.substring(8,10)	);
			int minute = Integer.parseInt( thisUpdate.substring(10,12)	);
			int second = Integer.parseInt( thisUpdate.substring(12,14)	);

			calThis.set( year , month , date , hour, minute,second );
		} else {
			int year = Integer.parseInt( thisUpdate.substring(0,4)	);
			int month = Integer.parseInt( thisUpdate.substring(4,6)	) - 1;
			int date = Integer.parseInt( thisUpdate.substring(6,8)	);
			int hour = Integer.parseInt( thisUpdate.substring(8,10)	);
			int minute = Integer.parseInt( thisUpdate.substring(10,12)	);
			int second = 0;

			calThis.set( year , month , date , hour, minute,second );
		}

		if ( nextUpdate.length() == 14 ) {
			int year = Integer.parseInt( nextUpdate.substring(0,4)	);
			int month = Integer.parseInt( nextUpdate.substring(4,6)	) - 1;
			int date = Integer.parseInt( nextUpdate.substring(6,8)	);
			int hour = Integer.parseInt( nextUpdate.substring(8,10)	);
			int minute = Integer.parseInt( nextUpdate.substring(10,12)	);
			int second = Integer.parseInt( nextUpdate.substring(12,14)	);

			calNext.set( year , month , date , hour, minute,second );
		} else {
			int year = Integer.parseInt( nextUpdate.substring(0,4)	);
			int month = Integer.parseInt( nextUpdate.substring(4,6)	) - 1;
			int date = Integer.parseInt( nextUpdate.substring(6,8)	);
			int hour = Integer.parseInt( nextUpdate.substring(8,10)	);
			int minute = Integer.parseInt( nextUpdate.substring(10,12)	);
			int second = 0;

			calNext.set( year , month , date , hour, minute,second );
		}

		// 시차에 대한 차이점,
		calThis.add(Calendar.MILLISECOND, calThis.get(Calendar.ZONE_OFFSET) + calThis.get(Calendar.DST_OFFSET));
		calNext.add(Calendar.MILLISECOND, calNext.get(Calendar.ZONE_OFFSET) + calNext.get(Calendar.DST_OFFSET));

		Calendar calSystem = Calendar.getInstance();

		// thisUpdate가 nextUpdate 이후이거나 현재 시간이 nextUpdate를 지났으면 유효하지 않다

		if ( calThis.after(calNext) ) {
			return false;
		} else if ( calSystem.after(calNext) ) {
			return false;
		}

		return true;
	}

	/**
	 * 오류코드에 따른 오류메시지를 보여주는 메소드
	 * 
	 * @param errocode
	 *            (오류코드)
	 * @return 오류메시지
	 */
	private String getErrorMessage(String errocode) {
		// A code that is not in the map, including null, gives a null message.
		String msg = (String) errorMap.get(errocode);

		return msg;
	}

	/**
	 * 시차를 조정하기 위한 설정 정보
	 */
	public static final int ADDHOUR		= 9;

	/**
	 * nextUpdate가 없을 때 thisUpdate로부터 허용하는 경과 시간(분)
	 */
	public static final int INTERVAL_MINUTE =10;
}
