package zenvetia.pkix.opp;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.StringTokenizer;

import zenvetia.core.provider.ZenveTia;
import zenvetia.provider.rsa.RSAPrivateCrtKey;
import zenvetia.crypto.util.CertUtil;
import zenvetia.crypto.util.CipherUtil;
import zenvetia.crypto.util.Debug;
import zenvetia.crypto.util.FileUtil;
import zenvetia.crypto.util.KeyUtil;

/**
 * 등록대행기관 행정업무 수행
 */

public class RaAdmin {

    private String caIP;
    private int port;
    private SessionInfo session;
    
    private String[] operViewResult;      //조회한 administrator의 정보
    private  String[] newUserResult;      //등록된 신규사용자의 정보
    private  String[] userKeyRecResult;   //키 복구하는 사용자의 정보
    private  String[] userCertStatusResult;  //사용자 인증서의 상태 출력을 위한 배열    
    
    private final String USER_TYPE_INDIVIDUAL = "1";
    private final String USER_TYPE_JURIDICAL  = "2";
    private boolean state = false;
    
    private boolean isDebug = false;
    private String charsetString = "";
    private boolean islittle2Big = false;
    
    /**
     * This block registers the KCDSA signature, key factory and parameter classes into the
     * ZENVETIA_ADVANCE provider once, when the class loads. addProvider must run first because the
     * loop only sees providers that are already installed.
     */
    static 
    {
        ZenveTia.addProvider();
        
        int i;
        Provider []providerlist = Security.getProviders();
        Provider p = null;
        for( i = 0 ; i < providerlist.length ; i++ )
        {
            // The provider is matched by a case-insensitive substring of its toString, and the
            // first match wins.
            if ( providerlist[i].toString().toUpperCase().indexOf("ZENVETIA_ADVANCE") > -1 )
            {
                p = providerlist[i];
                
                break;
            }
        }

        // SHA1 with KCDSA
        p.put("Signature.SHA1withKCDSA", "zenvetia.provider.kcdsa.KCDSAwithSHA1");
        // Alias entries let getInstance resolve other spellings, for example "KCDSA/SHA1" or
        // "SHA1WITHKCDSA", to SHA1withKCDSA.
        p.put("Alg.Alias.Signature.SHA1WITHKCDSA", "SHA1withKCDSA");
        p.put("Alg.Alias.Signature.SHA1/KCDSA", "SHA1withKCDSA");
        p.put("Alg.Alias.Signature.KCDSAwithSHA1", "SHA1withKCDSA");
        p.put("Alg.Alias.Signature.KCDSAWITHSHA1", "SHA1withKCDSA");
        p.put("Alg.Alias.Signature.KCDSA/SHA1", "SHA1withKCDSA");
        
        // SHA-256 with KCDSA
        p.put("Signature.SHA256withKCDSA", "zenvetia.provider.kcdsa.KCDSAwithSHA256");
        p.put("Alg.Alias.Signature.SHA256WITHKCDSA", "SHA256withKCDSA");
        p.put("Alg.Alias.Signature.SHA256/KCDSA", "SHA256withKCDSA");
        p.put("Alg.Alias.Signature.KCDSAwithSHA256", "SHA256withKCDSA");
        p.put("Alg.Alias.Signature.KCDSAWITHSHA256", "SHA256withKCDSA");
        p.put("Alg.Alias.Signature.KCDSA/SHA256", "SHA256withKCDSA");

        p.put("KeyFactory.KCDSA1", "zenvetia.provider.kcdsa.KCDSAKeyFactory");
        
        //SEED with KCDSA
        p.put("AlgorithmParameters.DSAwithHAS160AndSEED-CBC", "zenvetia.provider.kcdsa.KCDSAParameters");
        p.put("AlgorithmParameters.KCDSA1", "zenvetia.provider.kcdsa.KCDSAAlgorithmParameters");
        p.put("AlgorithmParameters.KCDSAPublicKey", "zenvetia.provider.kcdsa.KCDSASignParameters");
    }
    
    /**
     * debug 설정
     * @param ischeck
     */
	public void setDebug(boolean ischeck)
	{
	    // This class reads isDebug directly, but SessionInfo receives it only at login.
	    this.isDebug = ischeck;
	}
	
	/**
	 * CA로 부터 데이터 수신시 데이터의 엔코딩 지정
	 * @param charsetString
	 */
    public void setDataEncoding(String charsetString)
    {
        // An empty value means the signed bytes use the platform default encoding. Signing here
        // reads the value each time, but SessionInfo receives it only at login.
        this.charsetString = charsetString;
    }
    
    /**
     * CA로 부터 데이터 수신시 데이터를 little to big endian 순서로 변환
     * @param islittle2Big
     */
    public void setIslittle2Big(boolean islittle2Big)
    {
        // SessionInfo receives this only at login.
        this.islittle2Big = islittle2Big;
    }
    
	/**
	 * The serial number is sent as a single "$"-terminated field; for example, "1234" goes out as
	 * "1234$".
	 */
	public boolean userRecov(String strSN)
    {
        Debug.log(isDebug, "RaAdmin userRecov function");
        Debug.log(isDebug, "input strSN: " + strSN);
        if(hasFieldDelimiter(new String[]{strSN})) return false;
        
        //사용자의 복구 최소 정보 세팅.
		String reqData;
		StringBuffer sb;
        
		sb = new StringBuffer();
		
		//사용자SN
		sb.append(strSN);
		sb.append("$");
		
		reqData = sb.toString();
        Debug.log(isDebug, "var reqData: " + reqData);
		if(!session.doOperation((byte) 45, reqData))	return false;
       
        return true;
    }
	
	/**
	 * 
	 * @param caIP CA의 IP 주소(또는 domain name)
	 * @param port CA서버의 포트번호
	 * @param keyFilePath 관리자의 Key file
	 * @param encpasswd 암호화된 관리자의 Key Password(환경변수의 암호화키로 Encrypt필요)
	 * @param certFilePath 관리자의 인증서 파일
	 * @return 성공 여부
	 */
	public boolean login(String caIP, int port,
						 String keyFilePath, String encpasswd,
						 String certFilePath)
	{
        Debug.log(isDebug, "RaAdmin login function");
        Debug.log(isDebug, "input caIP: " + caIP);
        Debug.log(isDebug, "input port: " + port);
        Debug.log(isDebug, "input keyFilePath: " + keyFilePath);
        Debug.log(isDebug, "input encpasswd: " + (encpasswd == null ? "null" : "****"));
        Debug.log(isDebug, "input certFilePath: " + certFilePath);
        
		PrivateKey privKey  = null;
		CertUtil certUtil = null;
		
		try { 
			this.state = false;
			// Each login builds a new SessionInfo and copies the debug, encoding and byte-order
			// settings into it, so those setters must be called before login for the session to
			// use them.
			session  = new SessionInfo(caIP, port); 
            session.setDebug(isDebug);
            session.setDataEncoding(charsetString);
            session.setIslittle2Big(islittle2Big);
			
			//=============================================================
			// 개인키 확인 및 검증 부분
			//=============================================================			
			// 비밀번호 복호화
            CipherUtil cipherutil = new CipherUtil("RSA");
			String passwd = "";
			try {	
					// encpasswd must have been encrypted with the environment key. A decrypt
					// failure stops the login before the key file is read.
					passwd = CipherUtil.envDecrypt(encpasswd);
			}catch(Exception ex) {	
						session.putErrMsg(cipherutil.getErrorMsg()); 
						this.state = false;
						return false;
					}
			
			// An empty decrypted password is rejected before the key file is opened.
			if (passwd.equals("")) {
				session.putErrMsg("Certificate password check. please.");
				this.state = false;
				return false;
			}

			KeyUtil keyutil = null;
			try {
                // The key file is opened with the decrypted password. An IOException is reported
                // as a missing file, and any other exception is reported with KeyUtil's message.
                keyutil = new KeyUtil(keyFilePath);
				privKey = keyutil.getPrivateKey(passwd);
			}catch(IOException ie) {  
				session.putErrMsg("KeyFile not found Unknow path [" + keyFilePath + "]");
				this.state = false;
				return false;
			}catch(Exception ex) {
                session.putErrMsg(keyutil.getErrorMsg());
                this.state = false;
                return false;
            }
			

			//=============================================================
			// 관리자 인증서 확인 및  검증 부분
			//=============================================================			
			// Certificate 초기화 
			try {
				certUtil = new CertUtil(certFilePath);
			}catch(CertificateException  ce) {
						  session.putErrMsg("Cert File  CertificateException Cert File Check");
				this.state = false;
				return false;
			}catch(IOException ie) {  
				session.putErrMsg("Cert File not found [" + certFilePath + "]");
				this.state = false;
				return false;
			}
			
			
			Certificate certificate = certUtil.getX509Certificate();
			
			//=============================================================
			//SessionInfo에서 사용자 인증서 검증 및 사용자 정보 체크 및 서명하는 부분
			//=============================================================			
			if(!session.login(privKey, certificate)) { this.state = false; return false; }
            
            Debug.log(isDebug, "var session.getOperatorID(): " + session.getOperatorID());
            
			//operation View를 수행하여 관리자가 소속해 있는 관리자그룹, 기관 및 관리자권한 정보를 넘겨받는다.
			if(!session.doOperation((byte) 30, session.getOperatorID()+"$"))
                return false;
		    
		    Debug.log(isDebug, "var session.getData(): " + session.getData());
		    
			// The operator view must be parsed before state is set, because registration and key
			// recovery read the operator IDs and DN suffix from operViewResult.
			parseOperViewResult(session.getData());
			
			// state becomes true only after the key, the certificate, the session login and the
			// operator view have all succeeded.
			this.state = true;
	
		}	catch(Exception ee){ 
		    Debug.log(isDebug, "Exception: " + ee.toString());
		    this.state = false;
		    return false; 
		}

        return true;	
	}

	/**
	 * 
	 * @param caIP CA의 IP 주소(또는 domain name)
	 * @param port CA서버의 포트번호
	 * @param keyFilePath 관리자의 Key file
	 * @param certFilePath 관리자의 인증서 파일
	 * @return 성공 여부
	 */
	public boolean login(String caIP, int port, String keyFilePath, String certFilePath)
	{
        Debug.log(isDebug, "RaAdmin login function");
        Debug.log(isDebug, "input caIP: " + caIP);
        Debug.log(isDebug, "input port: " + port);
        Debug.log(isDebug, "input keyFilePath: " + keyFilePath);
        Debug.log(isDebug, "input certFilePath: " + certFilePath);

		PrivateKey privKey  = null;
		CertUtil certUtil = null;
		
		try { 
			session  = new SessionInfo(caIP, port); 
            session.setDebug(isDebug);
            session.setDataEncoding(charsetString);
            session.setIslittle2Big(islittle2Big);
			
			//=============================================================
			// 개인키 확인 및 검증 부분
			//=============================================================			
			try {
                this.state = false;
                // This overload reads the file bytes directly as an RSA CRT private key with no
                // password. Only IOException is handled here; other errors reach the outer catch
                // and return false.
                privKey = new RSAPrivateCrtKey(FileUtil.readBytesFromFileName(keyFilePath));
			}catch(IOException ie) {  
				session.putErrMsg("KeyFile not found Unknow path [" + keyFilePath + "]");
				this.state = false;
				return false;
			}
			

			//=============================================================
			// 관리자 인증서 확인 및  검증 부분
			//=============================================================			
			// Certificate 초기화 
			try 
			{
				certUtil = new CertUtil(certFilePath);
			}catch(CertificateException  ce) {
						  session.putErrMsg("Cert File  CertificateException Cert File Check");
				this.state = false;
				return false;
			}catch(IOException ie) {  
				session.putErrMsg("Cert File not found [" + certFilePath + "]");
				this.state = false;
				return false;
			}
			
			
			Certificate certificate = certUtil.getX509Certificate();
			
			//=============================================================
			//SessionInfo에서 사용자 인증서 검증 및 사용자 정보 체크 및 서명하는 부분
			//=============================================================			
			if(!session.login(privKey, certificate)) { this.state = false; return false; }
            
            Debug.log(isDebug, "var session.getOperatorID(): " + session.getOperatorID());
            
			//operation View를 수행하여 관리자가 소속해 있는 관리자그룹, 기관 및 관리자권한 정보를 넘겨받는다.
			if(!session.doOperation((byte) 30, session.getOperatorID()+"$"))
                return false;
		    
		    Debug.log(isDebug, "var session.getData(): " + session.getData());
		    
			parseOperViewResult(session.getData());
			
			this.state = true;
	
		}	catch(Exception ee) { 
		    Debug.log(isDebug, "Exception: " + ee.toString());
		    this.state = false;
		    return false; 
		}

        return true;	
	}

	/**
	 * Session을 닫는다.
	 */
	public void logout()
    {
        // After this, regUser refuses every request until the next login.
        session.logout();
        this.state = false;
	}
	
	/**
	 * 입력받은 사용자를 revoke 한다. reason 사유(1~7) : 
	 *         unused(1), keyCompromise(2), cACompromise(3), affiliationChanged(4), 
	 *         superseded(5), cessationOfOperation(6), certificateHold(7)  
	 * 
	 * @param userDN			사용자 DN
	 * @param nReason			폐지사유
	 * @param ldap_host			LDAP 서버 IP
	 * @param ldap_port			LDAP 서버 PortNumber
	 * @return 성공 여부
	 */
	public boolean userRev(String userDN, int nReason, String ldap_host, int ldap_port)
    {
        Debug.log(isDebug, "RaAdmin userRev function");
        Debug.log(isDebug, "input userDN: " + userDN);
        Debug.log(isDebug, "input nReason: " + nReason);
        Debug.log(isDebug, "input ldap_host: " + ldap_host);
        Debug.log(isDebug, "input ldap_port: " + ldap_port);

		// Reasons is indexed by nReason-1, so 1 maps to "unused", 2 to "keyCompromise" and 7 to
		// "certificateHold".
		String[] Reasons = { "unused", "keyCompromise", "cACompromise", "affiliationChanged",
        	"superseded", "cessationOfOperation", "certificateHold" };
	
		CertUtil cu = null;

		try { 
		    // The certificate is first looked up in the directory by DN. In the request its serial
		    // number, not the DN, identifies it.
		    cu = new CertUtil(userDN, ldap_host, ldap_port); 
		}catch(Exception ex) {   
                    Debug.log(isDebug, "Exception: " + ex.toString());

                    if(cu != null)
                        Debug.log(isDebug, "CertUtil ErrorMsg: " + cu.getErrorMsg());
                    session.putErrMsg("디렉토리서버에서 인증서 검색에 실패하였습니다.");
                    return false;
                }
                // This range check guards the Reasons index; any value outside 1 to 7 would be out
                // of bounds.
                if(nReason < 1 || nReason > 7)
                {
                        session.putErrMsg("인증서 폐지사유는 1에서 7사이이여야 합니다.");
                        return false;
                }	
	
		Debug.log(isDebug, "var cu.getSerialNumber(): " + cu.getSerialNumber());
		Debug.log(isDebug, "var Reasons[nReason-1]: " + Reasons[nReason-1]);
	
		String reqData;
		StringBuffer sb;
		
		sb = new StringBuffer();
		// The request is the serial number and the reason name, each followed by "$". For example,
		// nReason 2 with serial 1234 gives "1234$keyCompromise$".
		sb.append(cu.getSerialNumber());
		sb.append("$");
		sb.append(Reasons[nReason-1]);
		sb.append("$");
	
		reqData = sb.toString();
		Debug.log(isDebug, "var reqData: " + reqData);

		if(!session.doOperation((byte) 44, reqData)) 	return false;

        return true;
	}

	/**
	 * 사용자를 등록한다.
	 * 
	 * @param policy 사용자 type(1:유저, 2:signserver, 4:sslserver)
     * @param userName 사용자 성명
     * @param userID 사용자 ID
	 * @param ssn 주민(사업자)등록번호(- 제외하고 10/13자)
     * @param email 사용자의 email 주소
     * @param phone 사용자의 전화번호
     * @param cellPhone 사용자의 휴대폰번호
     * @param fax  사용자의 팩스번호
	 * @param zipcode 사용자의 집/사업장 소재지 우편번호
     * @param addr 사용자의 집/사업장 소재지 우편번호
     * @param company 사용자의 소속회사명
	 * @param altName Subject 기본정보 이외의 참조정보
	 * @param PolicyOid 정책정보
	 * @param CertIssuePWD 인증서발급비밀번호
	 * @param challenge 인증서폐지시 사용자가 입력한 비밀번호
	 * @return 성공 여부
	 */
	public boolean regNewUser(String policy, String userName, String userID, String ssn, String email, 
                             String phone, String cellPhone, String fax, String zipcode, String addr,
                             String company, String altName, String PolicyOid, String CertIssuePWD,
                             String challenge)
    {
        Debug.log(isDebug, "RaAdmin regNewUser function");
        Debug.log(isDebug, "input policy: " + policy);
        Debug.log(isDebug, "input userName: " + userName);
        Debug.log(isDebug, "input userID: " + userID);
        Debug.log(isDebug, "input ssn: " + ssn);
        Debug.log(isDebug, "input email: " + email);
        Debug.log(isDebug, "input phone: " + phone);
        Debug.log(isDebug, "input cellPhone: " + cellPhone);
        Debug.log(isDebug, "input fax: " + fax);
        Debug.log(isDebug, "input zipcode: " + zipcode);
        Debug.log(isDebug, "input addr: " + addr);
        Debug.log(isDebug, "input company: " + company);
        Debug.log(isDebug, "input altName: " + altName);
        Debug.log(isDebug, "input PolicyOid: " + PolicyOid);
        Debug.log(isDebug, "input CertIssuePWD: " + (CertIssuePWD == null ? "null" : "****"));
        Debug.log(isDebug, "input challenge: " + (challenge == null ? "null" : "****"));
        
		if(!state) {
			if(session != null) session.putErrMsg("CA서버에 로그인이 되어 있지 않습니다.");
			return false;
		}
		// All fields are checked before anything is signed or built. Null values pass this check.
		if(hasFieldDelimiter(new String[]{policy, userName, userID, ssn, email, phone, cellPhone, fax,
		                                  zipcode, addr, company, altName, PolicyOid, CertIssuePWD, challenge}))
			return false;

		String certDN = "";
        StringBuffer sb;
	
		//=============================================================
		//등록할 사용자의 인증서 DN 생성
		//=============================================================  
		sb = new StringBuffer();
		// For example, userName "Hong" with operViewResult[3] "ou=RA,o=Org" gives
		// "cn=Hong,ou=RA,o=Org".
		sb.append("cn=");
		sb.append(userName);
		sb.append(",");
		sb.append(operViewResult[3]);
        certDN = sb.toString();
        
        Debug.log(isDebug, "var certDN: " + certDN);
        Debug.log(isDebug, "var operViewResult[3]: " + operViewResult[3]);


		//===================================================
		//==현재 사용자 정보를 전자서명 하는 부분
		//==var dataToBeSigned 값은 등록할 사용자 이름과 사용자 DN이 같아야 한다.
		//===================================================
        String dataToBeSigned = userName + certDN;
        // The signed text is the same name-plus-DN concatenation that regUser signs.
        Debug.log(isDebug, "var dataToBeSigned: " + dataToBeSigned);
        
        byte[] dataToBeSignedBytes = null;
        try
        {
            if(charsetString.equals(""))
                dataToBeSignedBytes = dataToBeSigned.getBytes();
            else
                dataToBeSignedBytes = dataToBeSigned.getBytes(charsetString);
        }
        catch(UnsupportedEncodingException uee)
        {
            Debug.log(isDebug, "UnsupportedEncodingException: " + uee.toString());
            dataToBeSignedBytes = dataToBeSigned.getBytes();
        }
            
		String signedValue =  session.signToHexString(dataToBeSignedBytes);

		RegUser user = new RegUser();
		
		user.setUserName(userName);
		user.setOperatorID(session.getOperatorID());
		user.setCategoryID(this.operViewResult[0]);
		user.setCorporationID(this.operViewResult[1]);
		user.setBranchID(this.operViewResult[2]);
		user.setOpCode((byte) 36);
		user.setPolicy(policy);
		user.setUserID(userID);
		user.setSsn(ssn);
		user.setEmail(email);
		user.setPhone(phone);
		user.setCellPhone(cellPhone);
		user.setFax(fax);
		user.setZipcode(zipcode);
		user.setAddr(addr);
		user.setCompany(company);
		user.setAltName(altName);
		user.setPolicy_id(PolicyOid);	//계층정보 입력
		user.setCompanyAddr(CertIssuePWD); //회사주소에 인증서비밀번호 넣음
		user.setChallenge(challenge);
		user.setDupCheck("0");
		user.setSignedValue(signedValue);
		user.setCertDN(certDN);
		user.setAutoPermissionFlag(this.operViewResult[5]);
		if ( user.getOpCode() == 36 )
            user.setRejoinFlag(" ");
        else if ( user.getOpCode() == -102)
            user.setRejoinFlag("t");
        else
            user.setRejoinFlag("");
            
        try { 
			// An invalid number makes CheckSSNumber throw after recording the error, so false is
			// returned before anything is sent.
			user.setUserType(CheckSSNumber(true, ssn));
		} catch (Exception e) 
		{ 
	    Debug.log(isDebug, "Exception: " + e.toString());
	    return false;
           }
		
		//회원신청페킷을 server로 전송한다. 
		return regUser(user);
	}
	
	/**
	 * 사용자를 등록한다.
	 * 
	 * @param policy 사용자 type(1:유저, 2:signserver, 4:sslserver)
         * @param userName 사용자 성명
         * @param userID 사용자 ID
         * @param ssn 주민(사업자)등록번호(- 제외하고 10/13자)
         * @param email 사용자의 email 주소
         * @param phone 사용자의 전화번호
         * @param cellPhone 사용자의 휴대폰번호
         * @param fax  사용자의 팩스번호
         * @param zipcode 사용자의 집/사업장 소재지 우편번호
         * @param addr 사용자의 집/사업장 소재지 우편번호
         * @param company 사용자의 소속회사명
         * @param altName Subject 기본정보 이외의 참조정보
	 * @param PolicyOid 정책정보
	 * @param CertIssuePWD 인증서발급비밀번호
         * @return 성공 여부
	 */
	public boolean regNewUser(String policy, String userName, String userID, String ssn, String email, 
                             String phone, String cellPhone, String fax, String zipcode, String addr,
                             String company, String altName, String PolicyOid, String CertIssuePWD)
	{
		// This delegates with opCode 36, an empty userDN, dupCheck "0" and registration-number
		// checking on. The DN is then built from the name inside regUser.
		String dupCheck= "0";
		String userDN = "";
		boolean flag_CheckSSN = true;
		
		return regUser((byte) 36, policy, userName, userID, ssn, email, phone, cellPhone, fax, zipcode, 
		               addr, company, altName, userDN, dupCheck, flag_CheckSSN, CertIssuePWD, PolicyOid);
	}
	
	/**
	 * 사용자를 등록한다.
	 * 
	 * @param policy 사용자 type(1:유저, 2:signserver, 4:sslserver)
     * @param userName 사용자 성명
     * @param userID 사용자 ID
	 * @param ssn 주민(사업자)등록번호(- 제외하고 10/13자)
     * @param email 사용자의 email 주소
     * @param phone 사용자의 전화번호
     * @param cellPhone 사용자의 휴대폰번호
     * @param fax  사용자의 팩스번호
	 * @param zipcode 사용자의 집/사업장 소재지 우편번호
     * @param addr 사용자의 집/사업장 소재지 우편번호
     * @param company 사용자의 소속회사명
	 * @param altName Subject 기본정보 이외의 참조정보
	 * @param PolicyOid 정책정보
	 * @return 성공 여부
	 */
	public boolean regNewUser(String policy, String userName, String userID, String ssn, String email, 
                             String phone, String cellPhone, String fax, String zipcode, String addr,
                             String company, String altName, String PolicyOid)
	{
		String dupCheck= "0";
		String userDN = "";
		boolean flag_CheckSSN = true;
		// The certificate password field is sent empty.
		String CertIssuePWD = "";
		
		return regUser((byte) 36, policy, userName, userID, ssn, email, phone, cellPhone, fax, zipcode, 
		               addr, company, altName, userDN, dupCheck, flag_CheckSSN, CertIssuePWD, PolicyOid);
	}

	/**
	 * 사용자를 등록한다.
	 * 
	 * @param policy 사용자 type(1:유저, 2:signserver, 4:sslserver)
     * @param userName 사용자 성명
     * @param userID 사용자 ID
	 * @param ssn 주민(사업자)등록번호(- 제외하고 10/13자)
     * @param email 사용자의 email 주소
     * @param phone 사용자의 전화번호
     * @param cellPhone 사용자의 휴대폰번호
     * @param fax  사용자의 팩스번호
	 * @param zipcode 사용자의 집/사업장 소재지 우편번호
     * @param addr 사용자의 집/사업장 소재지 우편번호
     * @param company 사용자의 소속회사명
	 * @param altName Subject 기본정보 이외의 참조정보
	 * @return 성공 여부
	 */
	public boolean regNewUser(String policy, String userName, String userID, String ssn, String email, 
                             String phone, String cellPhone, String fax, String zipcode, String addr,
                             String company, String altName)
	{
		String dupCheck= "0";
		String userDN = "";
		boolean flag_CheckSSN = true;
		String CertIssuePWD = "";
		
		return regUser((byte) 36, policy, userName, userID, ssn, email, phone, cellPhone, fax, zipcode, 
		               addr, company, altName, userDN, dupCheck, flag_CheckSSN, CertIssuePWD, " ");
	}

	/**
	 * 사용자를 등록한다.
	 * 
	 * @param policy 사용자 type(1:유저, 2:signserver, 4:sslserver)
     * @param userName 사용자 성명
     * @param userID 사용자 ID
	 * @param ssn 주민(사업자)등록번호(- 제외하고 10/13자)
     * @param email 사용자의 email 주소
     * @param phone 사용자의 전화번호
     * @param cellPhone 사용자의 휴대폰번호
     * @param fax  사용자의 팩스번호
	 * @param zipcode 사용자의 집/사업장 소재지 우편번호
     * @param addr 사용자의 집/사업장 소재지 우편번호
     * @param company 사용자의 소속회사명
	 * @param altName Subject 기본정보 이외의 참조정보
	 * @return 성공 여부
	 */
	public boolean regNewUser_NoSSNCheck(String policy, String userName, String userID, String ssn, String email, 
                             String phone, String cellPhone, String fax, String zipcode, String addr,
                             String company, String altName)
	{
		// Null challenge and response are sent by regUser as single spaces.
		return regNewUser_NoSSNCheck(policy, userName, userID, ssn, email,
						phone, cellPhone, fax, zipcode, addr, company, altName, null, null);
	}

	/**
	 * 사용자를 등록한다.
	 * 
	 * @param policy 사용자 type(1:유저, 2:signserver, 4:sslserver)
     * @param userName 사용자 성명
     * @param userID 사용자 ID
	 * @param ssn 주민(사업자)등록번호(- 제외하고 10/13자)
     * @param email 사용자의 email 주소
     * @param phone 사용자의 전화번호
     * @param cellPhone 사용자의 휴대폰번호
     * @param fax  사용자의 팩스번호
	 * @param zipcode 사용자의 집/사업장 소재지 우편번호
     * @param addr 사용자의 집/사업장 소재지 우편번호
     * @param company 사용자의 소속회사명
	 * @param altName Subject 기본정보 이외의 참조정보
	 * @param challenge 인증서폐지시 사용자가 동록단계에서 입력한 비밀번호
	 * @param response 인증서폐지시 사용자가 입력한 비밀번호
	 * @return 성공 여부
	 */
	public boolean regNewUser_NoSSNCheck(String policy, String userName, String userID, String ssn, String email, 
                             String phone, String cellPhone, String fax, String zipcode, String addr,
                             String company, String altName, String challenge, String response)
	{
		String dupCheck= "0";
		String userDN = "";
		// With checking off the number is not validated, and only its length sets the user type.
		boolean flag_CheckSSN = false;
		String CertIssuePWD = "";
		
		return regUser((byte) 36, policy, userName, userID, ssn, email, phone, cellPhone, fax, zipcode, 
		               addr, company, altName, userDN, dupCheck, flag_CheckSSN, CertIssuePWD, challenge, response, " ");
	}

	/**
	 * 사용자의 키를 복구한다.
	 * 
	 * @param sabun 사용자의 사번(사용자 ID)
	 * @param user_dn	사용자 인증서 DN
	 * @param ssnIn		사용자입력 사업자등록번호
	 * @return 성공 여부
	 */
	public boolean regUserKeyRec(String sabun, String user_dn, String ssnIn)
	{
		// An empty new name keeps the stored name.
		return regUserKeyRec(sabun, user_dn, ssnIn, "");
	}

	/**
	 * 사용자의 키를 복구한다.(사용자명 변경 가능)
	 * 
	 * @param sabun 사용자의 사번(사용자 ID)
	 * @param user_dn	사용자 인증서 DN
	 * @param ssnIn		사용자입력 사업자등록번호
	 * @param new_user_name    변경할 사용자명
	 * @return 성공 여부
	 */
	public boolean regUserKeyRec(String sabun, String user_dn, String ssnIn, String new_user_name)
    {
        Debug.log(isDebug, "RaAdmin regUserKeyRec function");
        Debug.log(isDebug, "input sabun: " + sabun);
        Debug.log(isDebug, "input user_dn: " + user_dn);
        Debug.log(isDebug, "input ssnIn: " + ssnIn);
        Debug.log(isDebug, "input new_user_name: " + new_user_name);
        if(hasFieldDelimiter(new String[]{user_dn, new_user_name})) return false;
        
		String reqData;
        StringBuffer sb;
		
		try {
			// 사용자 정보 조회
			if(!session.doOperation((byte) 39, user_dn+"$"))
                return false;
					    
            String userInfo = session.getData();
            String token = "";
            String userDN = ""; 
            String userID = ""; 
            String ssn = "";
            String userName = "";
            
            Debug.log(isDebug, "var userInfo: " + userInfo);

			sb = new StringBuffer();
			// The lookup reply is rewritten field by field into the recovery request.
			// StringTokenizer treats "$$" as one delimiter, so i counts only non-empty fields, and
			// every position below assumes the reply has no empty field.
			StringTokenizer st = new StringTokenizer(userInfo, "$");
			// Fields 3 to 5 are not copied but replaced with the logged-in operator's category,
			// corporation and branch IDs from operViewResult, so login must have parsed the
			// operator view first.
			int i = 1;
			while (st.hasMoreTokens()) 
			{
				token = st.nextToken();
				// Field 1 is the user name. A non-empty new_user_name replaces it, and whichever
				// value is kept in userName is what gets signed at field 30, so field 1 must be
				// read before field 30.
				if(i==1)
				{
					if ( new_user_name != null && !new_user_name.equals("") )
					{
						userName = new_user_name;
						sb.append(new_user_name);
					}
					else 
					{
						userName = token;
						sb.append(token);
					}
				}	
				else if(i==3)	sb.append(this.operViewResult[0]);
				else if(i==4)	sb.append(this.operViewResult[1]);
				else if(i==5)	sb.append(this.operViewResult[2]);
				//UserDN
				else if(i==6)
				{
					// Field 6 must equal the requested DN exactly, or nothing is sent.
					if(!token.equals(user_dn)) 
					{
						session.putErrMsg("사용자 고유명이 일치하지 않습니다.");
						return false;
					}
                    sb.append(token); 
				}
				//주민등록번호 비교
				else if(i==7)
				{
					// Field 7 must match ssnIn exactly. No format check is made here.
					if(!token.equals(ssnIn)) 
					{
						session.putErrMsg("주민(사업자)등록번호가 동일하지 않습니다." + ssn);
						return false;
					}
                    sb.append(token); 
				}
				//UserID 비교
				else if(i==17)
				{
					// A null or empty sabun skips the ID check. Otherwise the stored ID at field
					// 17 only has to end with sabun.
					if ( (sabun != null && !sabun.equals("")) && !token.endsWith(sabun) )
					{
						session.putErrMsg("사용자 ID가 동일하지 않습니다.");
						return false;
					}
					sb.append(token);
				}
				//변경할 사용자명 적용
				else if(i==18)
				{
					// Field 18 also takes the new name when one is given, keeping it in step with
					// field 1.
					if ( new_user_name != null && !new_user_name.equals("") )
					{
						sb.append(new_user_name);
					}
					else
					{
						sb.append(token);
					}
				}
				//signedData init.
				else if(i==30)
				{

					// The signature covers the name followed by the DN with no separator. For
					// example, "Hong" and "cn=Hong,ou=RA" sign "Hongcn=Hong,ou=RA". The server's
					// own value at field 30 is discarded and replaced.
					String dataToBeSigned = userName + user_dn;
		            Debug.log(isDebug, "var dataToBeSigned: " + dataToBeSigned);
		            
		            byte[] dataToBeSignedBytes = null;
		            try
		            {
		                if(charsetString.equals(""))
		                    dataToBeSignedBytes = dataToBeSigned.getBytes();
		                else
		                    dataToBeSignedBytes = dataToBeSigned.getBytes(charsetString);
		            }
		            catch(UnsupportedEncodingException uee)
		            {
		                Debug.log(isDebug, "UnsupportedEncodingException: " + uee.toString());
		                dataToBeSignedBytes = dataToBeSigned.getBytes();
		            }
		            
					String signedValue =  session.signToHexString(dataToBeSignedBytes);
					sb.append(signedValue);
				}
				else if ( i != 31)
				{
					// Field 31 is dropped together with its delimiter, and field 34 is forced to
					// "t". regUserReIssue forces "f" there instead. Every other field is copied
					// unchanged.
					if ( i == 34)
						sb.append("t");
					else 
						sb.append(token);
				}
				if ( i != 31 )
					sb.append("$");
				i++;	
			}
			// One trailing "0" field follows. For example, a 35-field reply yields 34 copied or
			// replaced fields plus this one.
			sb.append("0$");

			reqData = sb.toString();
            Debug.log(isDebug, "var reqData: " + reqData);

			// 키 복구 요청
			if(!session.doOperation((byte) -102, reqData))
                return false;
            
            Debug.log(isDebug, "var session.getData(): " + session.getData());
            
            // userKeyRecResult is replaced only on success. After any failure above it still holds
            // the previous call's values.
            parseUserKeRecResult(session.getData());
				
		}catch(Exception re) {   
                    Debug.log(isDebug, "Exception: " + re.toString());
                    return false;
                }
        
        return true;
    }

	/**
	 * 사용자의 키를 재발급한다.
	 * 
	 * @param user_id	사용자 ID
	 * @param user_dn	사용자 인증서 DN
	 * @param ssnIn		사용자입력 사업자등록번호
	 * @return 성공 여부
	 */
	public boolean regUserReIssue(String user_id, String user_dn, String ssnIn)
    {
        Debug.log(isDebug, "RaAdmin regUserReIssue function");
        Debug.log(isDebug, "input user_id: " + user_id);
        Debug.log(isDebug, "input user_dn: " + user_dn);
        Debug.log(isDebug, "input ssnIn: " + ssnIn);
        if(hasFieldDelimiter(new String[]{user_dn})) return false;
		String reqData;
        StringBuffer sb;
		
		try {
			// 사용자 정보 조회
			if(!session.doOperation((byte) 39, user_dn+"$"))
                return false;
					    
            String userInfo = session.getData();
            String token = "";
            String userDN = ""; 
            String userID = ""; 
            String ssn = "";
            String userName = "";

            Debug.log(isDebug, "var userInfo: " + userInfo);
			
			sb = new StringBuffer();
			// This uses the same rewriting as regUserKeyRec but without a name change. Fields 3 to
			// 5 get the operator IDs, 6 and 7 must match, 30 is re-signed, 31 is dropped and 34 is
			// set to "f".
			StringTokenizer st = new StringTokenizer(userInfo, "$");
			int i = 1;
			while (st.hasMoreTokens()) 
			{
				token = st.nextToken();

				if(i==1)
				{
					userName = token;
					sb.append(token);
				}
				else if(i==3)	sb.append(this.operViewResult[0]);
				else if(i==4)	sb.append(this.operViewResult[1]);
				else if(i==5)	sb.append(this.operViewResult[2]);
				//UserDN
				else if(i==6)
				{
					if(!token.equals(user_dn)) 
					{
						session.putErrMsg("사용자 고유명이 일치하지 않습니다.");
						return false;
					}
                    sb.append(token); 
				}
				//주민등록번호 비교
				else if(i==7)
				{
					if(!token.equals(ssnIn)) 
					{
						session.putErrMsg("주민(사업자)등록번호가 동일하지 않습니다." + ssn);
						return false;
					}
                    sb.append(token); 
				}
				//UserID 비교
				else if(i==17)
				{
					// The stored ID at field 17 only has to end with user_id. A null user_id
					// throws, and the catch returns false.
					if(!token.endsWith(user_id)) 
					{
						session.putErrMsg("사용자 ID가 동일하지 않습니다.");
						return false;
					}
					sb.append(token); 
				}
				//signedData init.
				else if(i==30)
				{

					String dataToBeSigned = userName + user_dn;
		            Debug.log(isDebug, "var dataToBeSigned: " + dataToBeSigned);
		            
		            byte[] dataToBeSignedBytes = null;
		            try
		            {
		                if(charsetString.equals(""))
		                    dataToBeSignedBytes = dataToBeSigned.getBytes();
		                else
		                    dataToBeSignedBytes = dataToBeSigned.getBytes(charsetString);
		            }
		            catch(UnsupportedEncodingException uee)
		            {
		                Debug.log(isDebug, "UnsupportedEncodingException: " + uee.toString());
		                dataToBeSignedBytes = dataToBeSigned.getBytes();
		            }
		            
					String signedValue =  session.signToHexString(dataToBeSignedBytes);
					sb.append(signedValue);
				}
				else if ( i != 31)
				{
					if ( i == 34)
						sb.append("f");
					else 
						sb.append(token);
				}
				if ( i != 31 )
					sb.append("$");
				i++;	
			}
			sb.append("0$");

			reqData = sb.toString();
            Debug.log(isDebug, "var reqData: " + reqData);
			// 재발급 요청
			if(!session.doOperation((byte) 40, reqData))
                return false;
			
            Debug.log(isDebug, "var session.getData(): " + session.getData());

            parseUserKeRecResult(session.getData());
		}catch(Exception rr) {   
                    Debug.log(isDebug, "Exception: " + rr.toString());
                    return false;
                }
        
        return true;
	}
 	
	/**
	 * 입력받은 사용자의 인증서 상태를 문자열 배열로 반환한다.
	 * 
	 * @param user_dn 조회할 사용자 인증서 DN
	 * @return 실패 시 false, 성공 시 true를 반환
	 */
	public boolean userCertStatus(String user_dn)
	{
        Debug.log(isDebug, "RaAdmin userCertStatus function");
        Debug.log(isDebug, "input user_dn: " + user_dn);

		if(hasFieldDelimiter(new String[]{user_dn})) return false;

		try {
			if(!session.doOperation((byte) -86, user_dn+"$"))
                return false;
					    
            String userInfo = session.getData();
            String token = "";
            String status = ""; 
            String auth_code = ""; 
            String ref_no = "";
            String random_num = "";
            
            Debug.log(isDebug, "input userInfo: " + userInfo);
            
			// This shares userCertStatusResult with userCertStatusEX, and the last call wins. The
			// array length (4 here, 8 there) shows which method filled it. Fields beyond the
			// fourth are read and discarded.
			userCertStatusResult = new String[4];
			StringTokenizer st = new StringTokenizer(userInfo, "$");
			int i = 1;
			while (st.hasMoreTokens()) 
			{
				if(i==1)	userCertStatusResult[0] =  st.nextToken(); 	//Status state
				else if(i==2)   userCertStatusResult[1] =  st.nextToken();  //Auth code
				else if(i==3)   userCertStatusResult[2] =  st.nextToken();  //Ref no
				else if(i==4)   userCertStatusResult[3] =  st.nextToken();  //Random number
				else st.nextToken();
            i++;		    
        }
		}catch(Exception rr) {   
                    Debug.log(isDebug, "Exception: " + rr.toString());
                    return false;
                }
		return true;
	}
	 
	/**
	 * 입력받은 사용자를 등록하다.
	 * 
	 * @param opCode 수행해야하는 작업
     * @param policy 사용자 type(1:유저, 2:signserver, 4:sslserver)
     * @param userName 사용자 성명
     * @param userID 사용자 ID
	 * @param ssn 주민(사업자)등록번호(- 제외하고 10/13자)
     * @param email 사용자의 email 주소
     * @param phone 사용자의 전화번호
     * @param cellPhone 사용자의 휴대폰번호
     * @param fax  사용자의 팩스번호
	 * @param zipcode 사용자의 집/사업장 소재지 우편번호
     * @param addr 사용자의 집/사업장 소재지 우편번호
     * @param company 사용자의 소속회사명
	 * @param altName Subject 기본정보 이외의 참조정보
	 * @param userDN 생성할 사용자인증서 정보
	 * @param dupCheck 중복체크를 수행했는지 여부
	 * @param flag_CheckSSN 주민/사업자등록번호 검증 여부
	 * @param CertIssuePWD 인증서비밀번호
	 * @param PolicyOid 정책정보
	 * @return 성공 여부
	 */
	protected boolean regUser(byte opCode, 
                              String policy, String userName, String userID, String ssn, String email, 
                             	String phone, String cellPhone, String fax, String zipcode, String addr, 
                             	String company, String altName, String userDN, String dupCheck, boolean flag_CheckSSN, String CertIssuePWD,
                             	String PolicyOid)
    {
    	// This passes null challenge and response, which go out as single spaces.
    	return regUser(opCode, policy, userName, userID, ssn, email, phone, cellPhone, fax, zipcode, addr, 
    					company, altName, userDN, dupCheck, flag_CheckSSN, CertIssuePWD, null, null, PolicyOid);
    }

	/**
	 * 입력받은 사용자를 등록하다.
	 * 
	 * @param opCode 수행해야하는 작업
     * @param policy 사용자 type(1:유저, 2:signserver, 4:sslserver)
     * @param userName 사용자 성명
     * @param userID 사용자 ID
	 * @param ssn 주민(사업자)등록번호(- 제외하고 10/13자)
     * @param email 사용자의 email 주소
     * @param phone 사용자의 전화번호
     * @param cellPhone 사용자의 휴대폰번호
     * @param fax  사용자의 팩스번호
	 * @param zipcode 사용자의 집/사업장 소재지 우편번호
     * @param addr 사용자의 집/사업장 소재지 우편번호
     * @param company 사용자의 소속회사명
	 * @param altName Subject 기본정보 이외의 참조정보
	 * @param userDN 생성할 사용자인증서 정보
	 * @param dupCheck 중복체크를 수행했는지 여부
	 * @param flag_CheckSSN 주민/사업자등록번호 검증 여부
	 * @param CertIssuePWD 인증서비밀번호
	 * @param challenge 인증서폐지시 사용자가 입력한  비밀번호
	 * @param response 인증서폐지시 사용자가 확인하는 비밀번호
	 * @param PolicyOid 정책정보
	 * @return 성공 여부
	 */
	protected boolean regUser(byte opCode, 
                              String policy, String userName, String userID, String ssn, String email, 
                             	String phone, String cellPhone, String fax, String zipcode, String addr, 
                             	String company, String altName, String userDN, String dupCheck, boolean flag_CheckSSN, String CertIssuePWD,
								String challenge, String response, String PolicyOid)
	{
        Debug.log(isDebug, "RaAdmin regUser function");
        Debug.log(isDebug, "input opCode: " + opCode);
        Debug.log(isDebug, "input policy: " + policy);
        Debug.log(isDebug, "input userName: " + userName);
        Debug.log(isDebug, "input userID: " + userID);
        Debug.log(isDebug, "input ssn: " + ssn);
        Debug.log(isDebug, "input email: " + email);
        Debug.log(isDebug, "input phone: " + phone);
        Debug.log(isDebug, "input cellPhone: " + cellPhone);
        Debug.log(isDebug, "input fax: " + fax);
        Debug.log(isDebug, "input zipcode: " + zipcode);
        Debug.log(isDebug, "input addr: " + addr);
        Debug.log(isDebug, "input company: " + company);
        Debug.log(isDebug, "input altName: " + altName);
        Debug.log(isDebug, "input userDN: " + userDN);
        Debug.log(isDebug, "input dupCheck: " + dupCheck);
        Debug.log(isDebug, "input flag_CheckSSN: " + flag_CheckSSN);
        Debug.log(isDebug, "input CertIssuePWD: " + (CertIssuePWD == null ? "null" : "****"));
        Debug.log(isDebug, "input challenge: " + (challenge == null ? "null" : "****"));
        Debug.log(isDebug, "input response: " + (response == null ? "null" : "****"));
        
		try	{
			// The login state is checked before any field is used, because the DN suffix, operator
			// IDs and auto-permission flag all come from operViewResult, which only a completed
			// login fills.
			if(!state) {
                         session.putErrMsg("CA서버에 로그인이 되어 있지 않습니다.");
                         return false;
            }
	
			if(hasFieldDelimiter(new String[]{policy, userName, userID, ssn, email, phone, cellPhone, fax,
			                                  zipcode, addr, company, altName, userDN, dupCheck, CertIssuePWD,
			                                  challenge, response, PolicyOid}))
				return false;

			//=============================================================
			// 사용자 타입 체크 & 사업자/등록번호 체크 하는 부분
			//=============================================================
			String userType = "";
			// With checking on, the number decides the user type and must pass its validator. With
			// checking off only the length decides it: 10 characters means juridical ("2"), and
			// any other length means individual ("1"). A null ssn throws, and the catch returns
			// false.
			if(flag_CheckSSN)
			{
				char[] ssnChar;
				ssnChar = ssn.toCharArray();
				if (ssn.length() == 13) {
						// A 13-character number whose seventh character (index 6) is 5 to 9 or 0
						// is validated as a foreign registration number. Any other seventh
						// character goes to checkSSN. Both cases give user type "1".
						if (ssnChar[6] == '5'  || ssnChar[6] == '6'  || ssnChar[6] == '7'  || ssnChar[6] == '8'  || ssnChar[6] == '9'  || ssnChar[6] == '0') {
							userType = this.USER_TYPE_INDIVIDUAL;
							if(!RegNoValidator.checkFgnRegNo(ssn)) {
								session.putErrMsg("잘못된 외국인등록번호 입니다. (" + ssn + ")");
								return false;
							}
						} else {
							userType = this.USER_TYPE_INDIVIDUAL;
							if(!RegNoValidator.checkSSN(ssn)) {
									session.putErrMsg("잘못된 주민등록번호 입니다. (" + ssn + ")");
									return false;
							}
						}
			        } else if (ssn.length() == 10) {
						userType = this.USER_TYPE_JURIDICAL;
						if(!RegNoValidator.checkBizRegNo(ssn)) {
							session.putErrMsg("잘못된 사업자등록번호 입니다. (" + ssn + ")");        
							return false;
						}
			        } else {
						session.putErrMsg("잘못된 주민/외국인/사업자등록번호 입니다.  '-'를 제외하고 입력하세요. (" + ssn + ")");
						return false;
					}
			}else {
						if(ssn.length() == 10)	userType = this.USER_TYPE_JURIDICAL;
						else					userType = this.USER_TYPE_INDIVIDUAL;
			}   
	
			String certDN="";     
			String IssuePWD;
        
			//=============================================================
			//등록할 사용자의 인증서 DN 생성
			//=============================================================
			if(opCode== 36) 
			{
				// For example, userName "Hong" with operViewResult[3] "ou=RA,o=Org" gives
				// "cn=Hong,ou=RA,o=Org".
				certDN = "cn=" + userName +  "," + operViewResult[3];
				IssuePWD = CertIssuePWD;
			}
			else
			{
				certDN = userDN;
				IssuePWD = " ";
			}

			//============================================================
			// 현재 사용자 정보를 전자서명 하는 부분
			// ===================================================--
            String dataToBeSigned = userName + certDN;
            Debug.log(isDebug, "var dataToBeSigned: " + dataToBeSigned);
            
            byte[] dataToBeSignedBytes = null;
            try
            {
                if(charsetString.equals(""))
                    dataToBeSignedBytes = dataToBeSigned.getBytes();
                else
                    dataToBeSignedBytes = dataToBeSigned.getBytes(charsetString);
            }
            catch(UnsupportedEncodingException uee)
            {
                Debug.log(isDebug, "UnsupportedEncodingException: " + uee.toString());
                dataToBeSignedBytes = dataToBeSigned.getBytes();
            }
            
			String signedValue =  session.signToHexString(dataToBeSignedBytes);
			
			// Request layout, with "$" after every field: 1 name, 2 operator ID, 3 to 5 operator
			// category, corporation and branch, 6 DN, 7 registration number, 16 certificate
			// password, 17 user ID, 18 altName, 22 policy, 23 policy OID, 30 signature, 31 auto-permission flag,
			// 32 user type. Fields 6, 7, 17 and 30 are the same positions that regUserKeyRec reads
			// back from the lookup reply.
			StringBuffer sb = new StringBuffer();
			
			//userName   
			sb.append(userName).append("$");				
			//현재 오퍼레이터 ID
			sb.append(session.getOperatorID());	sb.append("$");	
			//오퍼레이터 카테고리 ID
			sb.append(this.operViewResult[0]); sb.append("$");	
			//오퍼레이터 기관명 ID
			sb.append(this.operViewResult[1]); sb.append("$");	
			//오퍼레이터 지점명 ID
			sb.append(this.operViewResult[2]); sb.append("$");		
			//사용자의 고유명 
			sb.append(certDN); sb.append("$");					
			//사용자 주민(사업자)등록번호(- 제외하고 13/10자)
            sb.append(ssn); sb.append("$");						
			//사용자의 email 주소
            sb.append(email); sb.append("$");					
			//사용자의 전화번호
			sb.append(phone); sb.append("$");					
			//사용자의 휴대폰번호
			sb.append(cellPhone); sb.append("$");				
			//사용자의 팩스번호
			sb.append(fax); sb.append("$");						
			//사용자의 집/사업장 소재지 우편번호
			sb.append(zipcode);sb.append("$");					
			//사용자의 집/사업장 주소
			sb.append(addr);sb.append("$");						
			//사용자의 회사명
			sb.append(company); sb.append("$");					
			// Blank fields are sent as a single space so that no field is empty between
			// delimiters. StringTokenizer, as used on the replies here, would drop an empty field
			// and shift every later position.
			sb.append(" "); sb.append("$");						
			//인증서비밀번호
			sb.append(CertIssuePWD); sb.append("$");							
			//사용자 ID
			sb.append(userID); sb.append("$");					
			//SubjectAlternativeName
			sb.append(altName); sb.append("$");					
								
			//통신에서 사용 하는 내용
			sb.append("etcetera"); sb.append("$");							
			//사용자 화면입력 시작일
			sb.append(" "); sb.append("$");						
			//사용자 화면입력 만료일
			sb.append(" "); sb.append("$");						
			//policy
			sb.append(policy);sb.append("$");					
								
			//policy OID
			sb.append(PolicyOid); sb.append("$");						
			//화면비입력 재정의함수 만료일
			sb.append(" "); sb.append("$");						
			//재가입자 여부
			sb.append("f"); sb.append("$");						
			//유효기간 단위
			sb.append("month"); sb.append("$");					
			//유효기간 값
			sb.append("12"); sb.append("$");					
			//현재 상태
			sb.append(" "); sb.append("$");						
			sb.append(" "); sb.append("$");						
			//signedData
			sb.append(signedValue); sb.append("$");				
			//자동허가 기능
			sb.append(this.operViewResult[5]); sb.append("$");	
			//사업자 or 개인, 1이면 개인, 2이면 사업자
			sb.append(userType); sb.append("$");				
			//공백
			if(opCode == 36) 
			{
									// Field 33 is a space for opCode 36 and "t" for -102. For any
									// other opCode nothing is written here, so fields 34 onward
									// move up by one.
									sb.append(" "); sb.append("$");	
			} 
			//재가입 여부
			else if(opCode == -102) 
			{
									sb.append("t");sb.append("$");	
			} 
			//공백	
									sb.append(" "); sb.append("$");	
			//challenge 
						if(challenge == null) 
						{	sb.append(" "); sb.append("$"); }
			else	
				{sb.append(challenge); sb.append("$"); }
			//response
						if(response == null) 
						{	sb.append(" "); sb.append("$"); }
			else 	
				{sb.append(response); sb.append("$");}
			//dupCheck		
									sb.append(dupCheck);sb.append("$");	
	
            // A null challenge or response goes out as a single space. dupCheck is always the last
            // field.
            String reqData = sb.toString();
            Debug.log(isDebug, "var reqData: " + reqData);
			if(!session.doOperation(opCode, reqData)) return false;
			
            Debug.log(isDebug, "var session.getData(): " + session.getData());
            
			// Only replies to 36 and -102 are parsed into result arrays. For other codes the reply
			// stays only in session.getData().
			if(opCode== 36) 
				parseNewUserResult(session.getData());
			else if(opCode == -102) 
				parseUserKeRecResult(session.getData());
	
		}catch(Exception ee){ 
			Debug.log(isDebug, "Exception: " + ee.toString());
			return false;
		}

        return true;
    }
    
    /**
     * This sends the request that RegUser builds under its own opCode. The login state is checked
     * first, and only replies to 36 and -102 are parsed.
     */
    protected boolean regUser(RegUser user)
    {
        Debug.log(isDebug, "RaAdmin regUser function");
        Debug.log(isDebug, "input user: " + user);
        try	{
                if(!state) {
                                session.putErrMsg("CA서버에 로그인이 되어 있지 않습니다.");
                                return false;
                }

                Debug.log(isDebug, "var user.getOpCode(): " + user.getOpCode());
                Debug.log(isDebug, "var user.getCAProtocal(): " + user.getCAProtocal());
                
                if(!session.doOperation(user.getOpCode(), user.getCAProtocal())) return false;
                
                Debug.log(isDebug, "var session.getData(): " + session.getData());
                
                if(user.getOpCode()== 36) 
                        parseNewUserResult(session.getData());
                else if(user.getOpCode() == -102) 
                        parseUserKeRecResult(session.getData());

        }catch(Exception ee){ 
                return false;
        }

        return true;
    }

	
	/**
	 * This applies the same rules as the check inside regUser, but it reports failure by storing
	 * the message on the session and then throwing IllegalArgumentException. It returns "1" for
	 * individual and "2" for juridical.
	 */
	private String CheckSSNumber(boolean flag_CheckSSN, String ssn)  throws Exception
    {
        Debug.log(isDebug, "RaAdmin CheckSSNumber function");
        Debug.log(isDebug, "input flag_CheckSSN: " + flag_CheckSSN);
        Debug.log(isDebug, "input ssn: " + ssn);
                
        String userType = "";
        if(flag_CheckSSN)
		{
			char[] ssnChar;
			ssnChar = ssn.toCharArray();
			if (ssn.length() == 13) {
					if (ssnChar[6] == '5'  || ssnChar[6] == '6'  || ssnChar[6] == '7'  || ssnChar[6] == '8'  || ssnChar[6] == '9'  || ssnChar[6] == '0') {
						userType = this.USER_TYPE_INDIVIDUAL;
						if(!RegNoValidator.checkFgnRegNo(ssn)) {
							session.putErrMsg("잘못된 외국인등록번호 입니다. (" + ssn + ")");
							throw new IllegalArgumentException();
						}
					} else {
						userType = this.USER_TYPE_INDIVIDUAL;
						if(!RegNoValidator.checkSSN(ssn)) {
                                                                session.putErrMsg("잘못된 주민등록번호 입니다. (" + ssn + ")");
								throw new IllegalArgumentException();
						}
					}
		        } else if (ssn.length() == 10) {
					userType = this.USER_TYPE_JURIDICAL;
					if(!RegNoValidator.checkBizRegNo(ssn)) {
                                                session.putErrMsg("잘못된 사업자등록번호 입니다. (" + ssn + ")");        
						throw new IllegalArgumentException();
					}
		        } else {
					session.putErrMsg("잘못된 주민/외국인/사업자등록번호 입니다.  '-'를 제외하고 입력하세요. (" + ssn + ")");
					throw new IllegalArgumentException();
				}
		}else {
					if(ssn.length() == 10)	userType = this.USER_TYPE_JURIDICAL;
					else					userType = this.USER_TYPE_INDIVIDUAL;
		}  
        Debug.log(isDebug, "input userType: " + userType);
        return userType;
    }
    
	/**
	 * "$" separates the fields of every request, so a value containing it would split into extra
	 * fields and shift every later position. Null entries pass. The error message goes to session,
	 * so this needs a prior login.
	 */
	private boolean hasFieldDelimiter(String[] fields)
	{
		for(int i = 0; i < fields.length; i++)
		{
			if(fields[i] != null && fields[i].indexOf('$') > -1)
			{
				session.putErrMsg("입력값에 '$' 문자는 사용할 수 없습니다.");
				return true;
			}
		}
		return false;
	}

//사용자 상태 조회 userDN, userID, ssn
	public boolean getUserStatus(String user_id, String user_dn, String ssnIn)
        {
            Debug.log(isDebug, "RaAdmin getUserStatus function");
            Debug.log(isDebug, "input user_id: " + user_id);
            Debug.log(isDebug, "input user_dn: " + user_dn);
            Debug.log(isDebug, "input ssnIn: " + ssnIn);
            if(hasFieldDelimiter(new String[]{user_dn})) return false;
            // This only checks that fields 6 and 7 match exactly and that field 17 ends with
            // user_id. Nothing from the reply is kept.
            try {
                    if(!session.doOperation((byte) 39, user_dn+"$"))
                        return false;
                                            
                    String userInfo = session.getData();
                    String token = "";
                    String userDN = ""; 
                    String userID = ""; 
                    String ssn = "";
                    String userName = "";
                    
                    Debug.log(isDebug, "var userInfo: " + userInfo);
                    
                    StringBuffer sb = new StringBuffer();
                    StringTokenizer st = new StringTokenizer(userInfo, "$");
                    int i = 1;
                    while (st.hasMoreTokens()) 
                    {
                            token = st.nextToken();
                            //UserDN
                            if(i==6)
                            {
                                    if(!token.equals(user_dn)) 
                                    {
                                            session.putErrMsg("사용자 고유명이 일치하지 않습니다.");
                                            return false;
                                    }
                            }
                            //주민등록번호 비교
                            else if(i==7)
                            {
                                    if(!token.equals(ssnIn)) 
                                    {
                                            session.putErrMsg("주민(사업자)등록번호가 동일하지 않습니다." + ssn);
                                            return false;
                                    }
                            }
                            //UserID 비교
                            else if(i==17)
                            {
                                    if(!token.endsWith(user_id)) 
                                    {
                                            session.putErrMsg("사용자 ID가 동일하지 않습니다.");
                                            return false;
                                    }
                            }
                            i++;		    
                    }
                    }catch(Exception re) {   
                                    Debug.log(isDebug, "Exception: " + re.toString());
                                    return false;
                                }
                    return true;
            }

	/**
	 * Administrator View 정보를 구문분석한다.
	 * 0 -> Category 정보
	 * 1 -> 기관 정보
	 * 2 -> 지점 정보
	 * 3 -> 사용자 인증서 DN에 붙는 정보
	 * 4 -> 사용자 양식 정보
	 * 5 -> 자동 승인 허가 정보
	 *
	 * @param operView //Administrator View 정보
	 */
	protected void parseOperViewResult(String operView)
    {
		//오퍼레이터 정보 구문 분석
        Debug.log(isDebug, "RaAdmin parseOperViewResult function");
        Debug.log(isDebug, "input operView: " + operView);
        
		// Each call replaces the whole array. Slots whose field is missing from the reply stay
		// null.
		operViewResult = new String[6];
		StringTokenizer st = new StringTokenizer(operView, "$");
		// Slot 3 takes field 30 (the DN suffix used by registration), slot 4 takes field 24 and
		// slot 5 takes field 31. Branch order does not matter because each index is tested only
		// once.
		int i = 1; int index;
		String token = "";
		while (st.hasMoreTokens()) 
		{
		    if(i==3) {
		        //오퍼레이터 관리자 그룹 정보 
		        token = st.nextToken();
				// Fields 3 to 5 keep only the text before the first space. For example, "100
				// Sales" gives "100". A token with no space makes substring(0, -1) throw, and
				// login's catch turns that into a failed login.
				index = token.indexOf(" ");
		    	this.operViewResult[0] = token.substring(0, index);
		    }
		    else if(i==4) {
		        //오퍼레이터 기관명 정보 
		        token = st.nextToken();
		        index = token.indexOf(" ");
		        this.operViewResult[1] = token.substring(0, index);
		    }
		    else if(i==5) {
		        //오퍼레이터 지점명 정보 
		        token = st.nextToken();
		        index = token.indexOf(" ");
		        this.operViewResult[2] = token.substring(0, index);
		    }
		    else if(i==24) {
		        //오퍼레이터 관리자 양식 정보 
		    	this.operViewResult[4] = st.nextToken();
		    }
		    else if(i==31) {
		        //오퍼레이터 관리자 자동 승인 허가 정보
		        this.operViewResult[5] = st.nextToken();
		    }
		    else if(i==30) {
		        //사용자 인증서 DN에 붙는 정보
		        this.operViewResult[3] = st.nextToken();
		    }
		    else
		    	st.nextToken();
		    i++;
        }
        
        Debug.log(isDebug, "parseOperViewResult function end");
	}

	protected void parseNewUserResult(String data)
    {
		//신규 사용자 등록 결과 구문 분석
        Debug.log(isDebug, "RaAdmin parseOperViewResult function");
        Debug.log(isDebug, "input data: " + data);
        
		// Fields 1, 2, 3, 6, 7 and 9 fill slots 0 to 5 in that order. All other fields are read
		// and discarded.
		newUserResult = new String[6];
		StringTokenizer st = new StringTokenizer(data, "$");
		int i = 1;
		while (st.hasMoreTokens()) 
		{
		    if(i==1) {
		    	newUserResult[0] = st.nextToken();
		    }
		    else if(i==2) {
		    	newUserResult[1] = st.nextToken();
		    }
		    else if(i==3) {
		    	newUserResult[2] = st.nextToken();
		    }
		    else if(i==6) {
		    	newUserResult[3] = st.nextToken();
		    }
		    else if(i==7) {
		    	newUserResult[4] = st.nextToken();
		    }
		    else if(i==9) {
		    	newUserResult[5] = st.nextToken();
		    }
		    else
		    	st.nextToken();
		    i++;
        }
        
        Debug.log(isDebug, "parseOperViewResult function end");
	}

	protected void parseUserKeRecResult(String data)
    {
		//키복구된 사용자 정보 구문 분석
        Debug.log(isDebug, "RaAdmin parseUserKeRecResult function");
        Debug.log(isDebug, "input data: " + data);
        
		// Slot order differs from field order here: field 4 goes to slot 2 and field 3 goes to
		// slot 3.
		userKeyRecResult = new String[4];
		StringTokenizer st = new StringTokenizer(data, "$");
		int i = 1;
		while (st.hasMoreTokens()) 
		{
		    if(i==1) {
		        //오퍼레이터 사용자명 
		    	userKeyRecResult[0] = st.nextToken();
		    }
		    else if(i==2) {
		        //오퍼레이터 사용자 아이디 
		    	userKeyRecResult[1] = st.nextToken();
		    }
		    else if(i==4) {
		        //오퍼레이터 사용자 등급 
		    	userKeyRecResult[2] = st.nextToken();
		    }
		    else if(i==3) {
		        //오퍼레이터 사용자 주민등록번호 
		    	userKeyRecResult[3] = st.nextToken();
		    }
		    else
		    	st.nextToken();
		    i++;
        }
        
        Debug.log(isDebug, "parseUserKeRecResult function end");
	}
	
	/**
	 * 사용자를 복구한다.
	 * 
	 * @param userDN 사용자의 DN
	 * @return 성공 여부
	 */
	public boolean userRecovery(String userDN)
    {
        // This takes a DN instead of a serial number and sends it in the same one-field form.
        Debug.log(isDebug, "RaAdmin userRecovery function");
        Debug.log(isDebug, "input userDN: " + userDN);
        if(hasFieldDelimiter(new String[]{userDN})) return false;
        //사용자의 복구 최소 정보 세팅.
		String reqData;
        StringBuffer sb;
        
		sb = new StringBuffer();
		sb.append(userDN);
		sb.append("$");
		
		reqData = sb.toString();
        Debug.log(isDebug, "var reqData: " + reqData);

		if(!session.doOperation((byte) -76, reqData))
            return false;
       
        return true;
	}

    /**
     * 입력받은 사용자의 인증서 상태를 문자열 배열로 반환한다.
     * 
     * @param user_dn 조회할 사용자 인증서 DN
     * @return 실패 시 false, 성공 시 true
     * 
     * 사용자 유효기간을 확인을 위해 추가된 항목
     * public String notBefore  notBefore[1]
     * public String notAfter   notAfter[2]
     */
    public boolean userCertStatusEX(String user_dn)
    {
        Debug.log(isDebug, "RaAdmin userCertStatusEX function");
        Debug.log(isDebug, "input user_dn: " + user_dn);
        
        if(hasFieldDelimiter(new String[]{user_dn})) return false;

        try {
                if(!session.doOperation((byte) -74, user_dn+"$"))
                return false;
                                            
                String userInfo = session.getData();
                Debug.log(isDebug, "var userInfo: " + userInfo);
                // Slots 0 to 3 hold the same fields as userCertStatus, and slots 4 to 7 add name,
                // grade, notBefore and notAfter. The array is replaced before the reply is read,
                // so an exception midway leaves a partly filled array for getCertStatusResult.
                userCertStatusResult = new String[8];
                StringTokenizer st = new StringTokenizer(userInfo, "$");
                int i = 1;
                while (st.hasMoreTokens()) 
                {
                        if(i==1)    userCertStatusResult[0] =  st.nextToken();
                        else if(i==2)   userCertStatusResult[1] =  st.nextToken();  //Auth code
                        else if(i==3)   userCertStatusResult[2] =  st.nextToken();  //Ref No
                        else if(i==4)   userCertStatusResult[3] =  st.nextToken();  //Random Number
                        else if(i==5)   userCertStatusResult[4] =  st.nextToken();  //User Name
                        else if(i==6)   userCertStatusResult[5] =  st.nextToken();  //User Grade
                        else if(i==7)   userCertStatusResult[6] =  st.nextToken();  //User notBefore
                        else if(i==8)   userCertStatusResult[7] =  st.nextToken();  //User notAfter 
                        else st.nextToken();
                i++;     
                }
                }catch(Exception rr) {   
                                Debug.log(isDebug, "Exception: " + rr.toString());
                                return false;
                            }
        
            return true;
        }

	/**
	 * 신규 등록된 사용자의 정보를 반환한다.
	 * 
	 * @return 사용자의 정보를 반환
	 */
	public String[] getNewUserResult()
	{
		// This returns the stored array itself, which is null until a registration succeeds.
		return newUserResult;
	}
	

	/**
	 * 키복구 또는 재발급 이후의 사용자 정보를 반환한다.
	 * 
	 * @return 사용자의 정보를 반환
	 */
	public String[] getUserKeyRecResult()
	{
		// The array is filled by key recovery, reissue or a -102 registration, and stays null
		// until one succeeds.
		return userKeyRecResult;
	}

	/**
	 * 입력된 userDN의 사용자 상태를 반환한다.
	 *
	 * @return 사용자의 정보를 반환
	 */
	public String[] getCertStatusResult()
	{
		return userCertStatusResult;
	}

	/**
	 * 에러 메시지를 반환한다
	 * 
	 * @return 에러 메시지
	 */
	public String getErrMsg()
    {
        // Messages are kept on the session, so this needs a prior login.
        return session.getErrMsg();
    }
}
