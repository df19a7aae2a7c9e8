/*
 * Holds the fields of one registration request as mutable strings plus a byte code. getCAProtocal
 * serialises the string fields into a single '$'-delimited line in a fixed order. Callers set only
 * the fields they need, and the rest keep their initial values, most of them a single space, so
 * every segment of the line has at least one character. The byte code is stored and read apart
 * from the line, and no field is validated here.
 */
package zenvetia.pkix.opp;

public class RegUser{
	
	/**
	 * Leaves every field at its declared default and does nothing else.
	 */
	public RegUser(){
	}

	//필드 Getter 접근자
	public byte getOpCode(){ 				return bOpCode;				}
	/**
	 * Each getter returns its field as stored, including a null passed to the matching setter.
	 * Every string getter feeds getCAProtocal exactly once; getOpCode is the only getter the line
	 * does not use.
	 */
	public String getAddr()	{				return sAddr;				}
	public String getAltName(){				return sAltName;			}
	public String getAutoIssue(){			return sAutoIssue;			}
	public String getAutoPermissionFlag(){	return sAutoPermissionFlag;	}
	public String getBranchID(){			return sBranchID;			}
	public String getCategoryID(){			return sCategoryID;			}
	public String getCellPhone(){			return sCellPhone;			}
	public String getCertDN()	{			return sCertDN;				}
	public String getChallenge(){			return sChallenge;			}
	public String getCompany()	{			return sCompany;			}
	public String getCompanyAddr()	{		return sCompanyAddr;		}
	public String getCorporationID(){		return sCorporationID;		}
	public String getDepartment()	{		return sDepartment;			}
	public String getDupCheck()	{			return sDupCheck;			}
	public String getEmail()	{			return sEmail;				}
	public String getEname(){				return sEname;				}
	public String getFax()	{				return sFax;				}
	public String getOperatorID()	{		return sOperatorID;			}
	public String getPaycompany(){			return sPaycompany;			}
	public String getPayserial(){			return sPayserial;			}	
	public String getPayway(){				return sPayway;				}
	public String getPhone()	{			return sPhone;				}
	public String getPolicy()	{			return sPolicy;				}
	public String getPolicy_id(){			return sPolicy_id;			}
	public String getPolicy_serial(){		return sPolicy_serial;		}
	public String getRejoinFlag(){			return sRejoinFlag;			}
	public String getResponse()	{			return sResponse;			}
	public String getSignedValue(){			return sSignedValue;		}
	public String getSsn()	{				return sSsn;				}
	public String getUserID()	{			return sUserID;				}
	public String getUserName()	{			return sUserName;			}
	public String getUserType()	{			return sUserType;			}
	public String getValidity()	{			return sValidity;			}
	public String getValidityEnd(){			return sValidityEnd;		}
	public String getValidityStart(){		return sValidityStart;		}	
	public String getValidityUnit(){		return sValidityUnit;		}
	public String getZipcode()	{			return sZipcode;			}
	
	//필드 Setter 접근자
	public void setOpCode(byte opCode){
		// getCAProtocal ignores this byte, so changing it does not alter the line.
		bOpCode = opCode;
	}
	
	/**
	 * Setters store the argument as given, with no trimming or checks. A value containing '$' adds
	 * a segment to getCAProtocal's output and shifts every later field. A null value is appended
	 * as the text null.
	 */
	public void setAddr(String addr){
		sAddr = addr;
	}

	public void setAltName(String altName){
		sAltName = altName;
	}

	public void setAutoIssue(String autoIssue) {
		sAutoIssue = autoIssue;
	}
	
	public void setAutoPermissionFlag(String autoPermissionFlag) {
		sAutoPermissionFlag = autoPermissionFlag;
	}

	public void setBranchID(String branchID) {
		sBranchID = branchID;
	}

	public void setCategoryID(String categoryID) {
		sCategoryID = categoryID;
	}

	public void setCellPhone(String cellPhone) {
		sCellPhone = cellPhone;
	}

	public void setCertDN(String certDN) {
		sCertDN = certDN;
	}

	public void setChallenge(String challenge) {
		sChallenge = challenge;
	}

	public void setCompany(String company) {
		sCompany = company;
	}

	public void setCompanyAddr(String companyAddr) {
		sCompanyAddr = companyAddr;
	}

	public void setCorporationID(String corporationID) {
		sCorporationID = corporationID;
	}

	public void setDepartment(String department) {
		sDepartment = department;
	}

	public void setDupCheck(String dupCheck) {
		sDupCheck = dupCheck;
	}

	public void setEmail(String email) {
		sEmail = email;
	}

	public void setEname(String ename) {
		sEname = ename;
	}

	public void setFax(String fax) {
		sFax = fax;
	}

	public void setOperatorID(String operatorID) {
		sOperatorID = operatorID;
	}

	public void setPaycompany(String paycompany) {
		sPaycompany = paycompany;
	}

	public void setPayserial(String payserial) {
		sPayserial = payserial;
	}

	public void setPayway(String payway) {
		sPayway = payway;
	}

	public void setPhone(String phone) {
		sPhone = phone;
	}

	public void setPolicy(String policy) {
		sPolicy = policy;
	}

	public void setPolicy_id(String policy_id) {
		sPolicy_id = policy_id;
	}

	public void setPolicy_serial(String policy_serial) {
		sPolicy_serial = policy_serial;
	}

	public void setRejoinFlag(String rejoinFlag) {
		sRejoinFlag = rejoinFlag;
	}

	public void setResponse(String response) {
		sResponse = response;
	}

	public void setSignedValue(String signedValue) {
		sSignedValue = signedValue;
	}

	/**
	 * Stored without any checksum test; RegNoValidator.checkSSN performs one only if a caller
	 * invokes it.
	 */
	public void setSsn(String ssn) {
		sSsn = ssn;
	}

	public void setUserID(String userID) {
		sUserID = userID;
	}

	public void setUserName(String userName) {
		sUserName = userName;
	}

	public void setUserType(String userType) {
		sUserType = userType;
	}

	public void setValidity(String validity) {
		sValidity = validity;
	}

	public void setValidityEnd(String validityEnd) {
		sValidityEnd = validityEnd;
	}

	public void setValidityStart(String validityStart) {
		sValidityStart = validityStart;
	}

	public void setValidityUnit(String validityUnit) {
		sValidityUnit = validityUnit;
	}

	public void setZipcode(String zipcode) {
		sZipcode = zipcode;
	}

	
	//데이터 전송에 필요한 프로토콜 만들어주기
	public String getCAProtocal(){
		// Appends each string field followed by '$', giving 37 segments. Position is the only
		// field boundary in the line, so reordering, adding or removing an append shifts every
		// later field. A fresh object's line therefore begins with " $ $", and the line always
		// ends with a separator.
		StringBuffer sb = new StringBuffer();
		sb.append(getUserName()).append("$");
		sb.append(getOperatorID()).append("$");
		sb.append(getCategoryID()).append("$");
		sb.append(getCorporationID()).append("$");
		sb.append(getBranchID()).append("$");
		sb.append(getCertDN()).append("$");
		sb.append(getSsn()).append("$");
		sb.append(getEmail()).append("$");
		sb.append(getPhone()).append("$");
		sb.append(getCellPhone()).append("$");
		sb.append(getFax()).append("$");
		sb.append(getZipcode()).append("$");
		sb.append(getAddr()).append("$");
		sb.append(getCompany()).append("$");
		sb.append(getDepartment()).append("$");
		sb.append(getCompanyAddr()).append("$");
		sb.append(getUserID()).append("$");
		sb.append(getAltName()).append("$");
		sb.append(getPayway()).append("$");
		sb.append(getPaycompany()).append("$");
		sb.append(getPayserial()).append("$");
		sb.append(getPolicy()).append("$");
		sb.append(getPolicy_id()).append("$");
		sb.append(getPolicy_serial()).append("$");
		// The auto-issue flag, the validity unit and the validity length sit next to each other,
		// so an untouched object contributes f$month$12$ here.
		sb.append(getAutoIssue()).append("$");
		sb.append(getValidityUnit()).append("$");
		sb.append(getValidity()).append("$");
		sb.append(getValidityStart()).append("$");
		sb.append(getValidityEnd()).append("$");
		sb.append(getSignedValue()).append("$");
		sb.append(getAutoPermissionFlag()).append("$");
		sb.append(getUserType()).append("$");
		sb.append(getRejoinFlag()).append("$");
		sb.append(getEname()).append("$");
		// The last three segments come from fields that have no label and default to a single
		// space.
		sb.append(getChallenge()).append("$");
		sb.append(getResponse()).append("$");
		sb.append(getDupCheck()).append("$");
		return sb.toString();
	}
	
	/**
	 * Defaults to 0x20 and is reached only through getOpCode and setOpCode.
	 */
	private byte	bOpCode						= 0x20;			//요청코드
	/**
	 * A single space is the default for most string fields, so a field that is never set still
	 * yields a one-character segment in getCAProtocal.
	 */
	private String	sUserName					= " ";			//사용자 이름
	private String	sOperatorID					= " ";			//운영자의 ID			수신측_id
	private String	sCategoryID					= " ";			//회원그룹 ID (priClass)	category
	private String	sCorporationID				= " ";			//업체 레벨 ID(부서: OU)	dept
	private String	sBranchID					= " ";			//지역구분				zone
	private String	sCertDN						= " ";			//사용자의 DN			dn
	private String	sSsn						= " ";			//주민번호				 ssn
	private String	sEmail						= " ";			//email
	private String	sPhone						= " ";			//전화번호				 phone
	private String	sCellPhone					= " ";			//휴대전화번호			hphone
	private String	sFax						= " ";			//FAX번호				 fax
	private String	sZipcode					= " ";			//집주소 우편번호		zipcode
	private String	sAddr						= " ";			//집주소					 addr
	private String	sCompany					= " ";			//회사명					 company
	private String	sDepartment					= " ";			//부서명					 department
	private String	sCompanyAddr				= " ";			//회사주소				companyaddr
	private String	sUserID						= " ";			//사용자 ID				user_id
	private String	sAltName					= " ";			//alt name				altname
	/**
	 * Unlike most fields, this one defaults to the word etcetera rather than a space.
	 */
	private String	sPayway						= "etcetera";	//수수료지불방식		payway
	private String	sPaycompany					= " ";			//카드회사이름			paycompany
	private String	sPayserial					= " ";			//일련번호				payserial
	private String	sPolicy						= " ";			//선택 인증서 정책이름	policy
	private String	sPolicy_id					= " ";			//policy의 ID			policy_id
	private String	sPolicy_serial				= " ";			//정책일련번호			policy_serial
	/**
	 * The defaults f, month and 12 are sent unchanged when their setters are not called.
	 */
	private String	sAutoIssue					= "f";			//자동발급 유무			autoissue
	private String	sValidityUnit				= "month";		//인증서유효기간단위	validity_unit
	private String	sValidity					= "12";			//인증서 유효기간		validity
	private String	sValidityStart				= " ";			//발급시 인증서 시작날짜	validity_start
	private String	sValidityEnd				= " ";			//발급시 인증서 끝 날짜	validity_end
	private String	sSignedValue				= " ";			//signed_value
	private String	sAutoPermissionFlag			= " ";			//등록후 자동승인 유무		autopermission_flag
	private String	sUserType					= " ";			//사용자 등급 (개인, 단체)	user_type
	private String	sRejoinFlag					= " ";			//재등록플래그값		rejoin_flag
	private String	sEname						= " ";			//영문 이름				ename
	/**
	 * These three fields form the final three segments of getCAProtocal's line.
	 */
	private String	sChallenge					= " ";
	private String	sResponse					= " ";
	private String	sDupCheck					= " ";
}
