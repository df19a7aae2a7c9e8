package zenvetia.pkix.opp;

/**
 *  <PRE>
 *  OP코드 값 상수들의 interface </PRE>
 */ 
public interface OperationCode {


	// 000, 공통
	public static final byte MSG_LOGINREQ         =(byte)0x10;
	// 001, 인증서 정책생성 관리	
	public static final byte OP_CERTPOL_ADD       = 0x11;
	// 002, 인증서 정책 List
	public static final byte OP_CERTPOL_LIST      = 0x12;
	// 003, 인증서 정책 View
	public static final byte OP_CERTPOL_VIEW      = 0x13;
	// 004, 인증서 정책 수정 
	public static final byte OP_CERTPOL_MOD       = 0x14;
	// 005, 인증서 정책 삭제
	public static final byte OP_CERTPOL_DEL       = 0x15;
	// 006, 인증서 폐지정책 information 보기
	public static final byte OP_CRLPOL_VIEW       = 0x16; 
	// 007, 인증서 폐지정책 수정
	public static final byte OP_CRLPOL_MOD        = 0x17; 
	// 008, 인증서 디렉토리 정책 information 보기
	public static final byte OP_DIRPOL_VIEW       = 0x18; 
	// 009, 인증서 디렉토리 정책 수정 
	public static final byte OP_DIRPOL_MOD        = 0x19; 
	// 010, 사용자 비밀번호 정책 information 보기
	public static final byte OP_PASSPOL_VIEW      = 0x1A; 
	// 011, 사용자 비밀번호 정책 수정
	public static final byte OP_PASSPOL_MOD       = 0x1B; 
	// 012, 운영자 생성
	public static final byte OP_OPER_NEW          = 0x1C; 
	// 013, 운영자 List
	public static final byte OP_OPER_LIST         = 0x1D; 
	// 014, 운영자 View
	public static final byte OP_OPER_VIEW         = 0x1E; 
	// 015, 운영자 인증서 발급 
	public static final byte OP_OPER_ISSUE        = 0x1F; 
	// 016, 운영자 수정 
	public static final byte OP_OPER_MOD          = 0x20; 
	// 017, 운영자 삭제
	public static final byte OP_OPER_DEL          = 0x21; 
	// 018, 운영자 인증서 조회
	public static final byte OP_OPER_CERT         = 0x22; 
	// 019, 운영자 인증서 폐지
	public static final byte OP_OPER_REV          = 0x23; 
	// 020, 일반 사용자 생성
	public static final byte OP_USER_NEW          = 0x24; 
	// 021, 요청된 개인 인증서 발급 
	public static final byte CMP = (byte) 0x25;
	// 022, 일반사용자 List
	public static final byte OP_USER_LIST         = 0x26; 
	// 023, 개인사용자 View
	public static final byte OP_USER_VIEW         = 0x27; 
	// 024, 개인사용자 인증서 발급 
	public static final byte OP_USER_ISSUE        = 0x28; 
	// 025, 개인 사용자 수정 
	public static final byte OP_USER_MOD          = 0x29; 
	// 026, 개인 사용자 삭제
	public static final byte OP_USER_DEL          = 0x2A; 
	// 027, 개인 사용자 인증서 조회
	public static final byte OP_USER_CERT         = 0x2B; 
	// 028, 개인 사용자 인증서 폐지 
	public static final byte OP_USER_REV          = 0x2C; 	
	// 029, 개인 사용자 인증서 복구
	public static final byte OP_USER_RECOV        = 0x2D; 
	// 030, 개인 사용자 인증서 보내기 
	public static final byte OP_USER_MAIL         = 0x2E; 
	// 031, 개인 사용자 인증서 보내기 ==> 인증서를 보기
	// (binary, formated, bubble)
	public static final byte OP_CERT_VIEW         = 0x2F; 
	// 032, 분류자 생성
	public static final byte OP_CATEGORY_NEW      = 0x30; 
	// 033, 분류자 List
	public static final byte OP_CATEGORY_LIST     = 0x31; 
	// 034, 분류코드, 분류명을 콤보로 얻기 위함
	public static final byte OP_CATEGORY_COMBO    = 0x32; 
	// 035, 분류자 View
	public static final byte OP_CATEGORY_VIEW     = 0x33; 
	// 036, 분류자 수정 
	public static final byte OP_CATEGORY_MOD      = 0x34; 
	// 037, 분류자 삭제
	public static final byte OP_CATEGORY_DEL      = 0x35; 
	// 038, 기관생성
	public static final byte OP_CORP_NEW          = 0x36; 
	// 039, 기관 List
	public static final byte OP_CORP_LIST         = 0x37; 	
	// 040, 기관코드, 기관명을 콤보로 얻기 위함
	public static final byte OP_CORP_COMBO        = 0x38; 
	// 041, 기관 View
	public static final byte OP_CORP_VIEW         = 0x39; 
	// 042, 기관 수정 
	public static final byte OP_CORP_MOD          = 0x3A; 
	// 043, 기관 삭제
	public static final byte OP_CORP_DEL          = 0x3B; 
	// 044, 지사생성
	public static final byte OP_BRANCH_NEW        = 0x3C; 
	// 045, 지사 List
	public static final byte OP_BRANCH_LIST       = 0x3D; 
	// 046, 지사코드, 지사명을 콤보로 얻기 위함
	public static final byte OP_BRANCH_COMBO      = 0x3E; 
	// 047, 지사 View 
	public static final byte OP_BRANCH_VIEW       = 0x3F; 
	// 048, 지사 수정 
	public static final byte OP_BRANCH_MOD        = 0x40; 
	// 049, 지사 삭제
	public static final byte OP_BRANCH_DEL        = 0x41; 
	// 050, 은행생성
	public static final byte OP_BANK_NEW          = 0x42; 
	// 051, 은행 List
	public static final byte OP_BANK_LIST         = 0x43; 
	// 052, 은행코드, 은행명을 콤보로 얻기 위함
	public static final byte OP_BANK_COMBO        = 0x44; 
	// 053, 은행 View 
	public static final byte OP_BANK_VIEW         = 0x45; 	
	// 054, 은행 수정 
	public static final byte OP_BANK_MOD          = 0x46; 
	// 055, 은행 삭제
	public static final byte OP_BANK_DEL          = 0x47; 
	// 056, 카드회사생성
	public static final byte OP_CARD_NEW          = 0x48; 
	// 057, 카드회사 List
	public static final byte OP_CARD_LIST         = 0x49; 	
	// 058, 카드회사코드, 카드회사명을 콤보로 얻기 위함
	public static final byte OP_CARD_COMBO        = 0x4A; 	
	// 059, 카드회사 View
	public static final byte OP_CARD_VIEW         = 0x4B; 
	// 060, 카드 회사 수정 
	public static final byte OP_CARD_MOD          = 0x4C; 
	// 061, 카드 회사 삭제
	public static final byte OP_CARD_DEL          = 0x4D; 	
	// 062, 기본 자기 자신 정보 신규 생성
	public static final byte OP_THIS_NEW          = 0x4E; 
	// 063, 자기자신 View
	public static final byte OP_THIS_VIEW         = 0x4F; 

	// 064, RA 서버 인증 요청
	public static final byte OP_2510_AUTH         = 0x50;
	// 065, RA 서버 인증 요청 추가데이터
	public static final byte OP_2510_AUTH2        = 0x51;

	// 066, RA 서버 인증서 발급 요청
	public static final byte OP_2510_ISSUE        = 0x52;
	// 067, RA 서버 인증서 발급 요청
	public static final byte OP_2510_ISSUE2       = 0x53;
	// 068, pkcs#12 인증서 발급
	public static final byte OP_PKCS_ISSUE        = 0x54;
	// 069, pkcs#12 인증서 발급
	public static final byte OP_PKCS_ISSUE2       = 0x55;
	// 070, pkcs#12 인증서, 키 임포트
	public static final byte OP_PKCS_IMPORT       = 0x56;    
	// 071, pkcs#12 인증서, 키 임포트
	public static final byte OP_PKCS_IMPORT2      = 0x57;  

	// 072, CA 인증서 List(all)
	public static final byte OP_CA_LIST           = 0x58;
	// 073, CA 인증서 View(Da)
	public static final byte OP_CA_VIEW           = 0x59;
	// 074, CA 인증서 발급 
	public static final byte OP_CA_ISSUE          = 0x5A;
	// 075, CA 인증서 속성 수정 
	public static final byte OP_CA_MOD            = 0x5B;
	// 076, CA 인증서 삭제
	public static final byte OP_CA_DEL            = 0x5C;
	// 077, CA 인증서 조회
	public static final byte OP_CA_CERT           = 0x5D;
	// 078, CA 인증서 폐지  
	public static final byte OP_CA_REV            = 0x5E;
	// 079, CRL 갱신 
	public static final byte OP_CRL_UPD           = 0x5F;
	// 080, 폐기된 CA 인증서 List
	public static final byte OP_REVCA_LIST        = 0x60;
	// 081, ARL List
	public static final byte OP_ARL_LIST          = 0x61;
	// 082, ARL View
	public static final byte OP_ARL_VIEW          = 0x62;
	// 083, 폐기된 사용자 인증서 List
	public static final byte OP_REVUSR_LIST       = 0x63;
	// 084, CRL List
	public static final byte OP_CRL_LIST          = 0x64;
	// 085, CRL View
	public static final byte OP_CRL_VIEW          = 0x65;
	// 086, 감사 기록 List
	public static final byte OP_AUDIT_LIST        = 0x66;
	// 087, 감사 기록 View
	public static final byte OP_AUDIT_VIEW        = 0x67;
	// 088, 감사 기록 검색
	public static final byte OP_AUDIT_SEARCH      = 0x68;
	// 089, 대기열 List
	public static final byte OP_WAIT_LIST         = 0x69;
	// 090, 대기열 View
	public static final byte OP_WAIT_VIEW         = 0x6A;
	// 091, 대기열 승인
	public static final byte OP_WAIT_APPR         = 0x6B;
	// 092, 대기열 인증
	public static final byte OP_WAIT_AUTH         = 0x6C;
	// 093, 대기열 중복 DN 설정
	public static final byte OP_WAIT_DN           = 0x6D;
	// 094, 대기열 거부
	public static final byte OP_WAIT_REJ          = 0x6E;
	// 095, 승인 처리된 사용자 List
	public static final byte OP_APPR_LIST         = 0x6F;
	// 096, 승인 처리된 사용자 View
	public static final byte OP_APPR_VIEW         = 0x70;
	// 097, 승인 처리된 사용자 삭제
	public static final byte OP_APPR_DEL          = 0x71;
	// 098, 거부 처리된 사용자 List
	public static final byte OP_REJ_LIST          = 0x72;
	// 099, 거부 처리된 사용자 View
	public static final byte OP_REJ_VIEW          = 0x73;
	// 100, 거부 처리된 사용자 삭제
	public static final byte OP_REJ_DEL           = 0x74;
	// 101, 디렉토리 등록
	public static final byte OP_ATTR_POST         = 0x75;
	// 102, 디렉토리 삭제
	public static final byte OP_ATTR_DEL          = 0x76;
	// 103, 디렉토리 View
	public static final byte OP_ATTR_VIEW         = 0x77;
	// 104, Entry 생성.
	public static final byte OP_ENTRY_NEW         = 0x78;
	// 105, Entry 삭제
	public static final byte OP_ENTRY_DEL         = 0x79;
	// 106, User Cert 디렉토리 등록 
	public static final byte OP_USER_ATTR_POST    = 0x7A;
	// 107, User Cert 디렉토리 삭제
	public static final byte OP_USER_ATTR_DEL     = 0x7B;
	// 108, User Cert 디렉토리 View
	public static final byte OP_USER_ATTR_VIEW    = 0x7C;
	// 109, CA 디렉토리 등록
	public static final byte OP_CA_ATTR_POST      = 0x7D;
	// 110, CA 디렉토리 삭제
	public static final byte OP_CA_ATTR_DEL       = 0x7E;
	// 111, CA 디렉토리 View
	public static final byte OP_CA_ATTR_VIEW      = 0x7F;
	// 112, ARL 디렉토리 등록
	public static final byte OP_ARL_ATTR_POST     = (byte)0x80;
	// 113, ARL 디렉토리 삭제
	public static final byte OP_ARL_ATTR_DEL      = (byte)0x81;
	// 114, CRL 디렉토리 등록
	public static final byte OP_CRL_ATTR_POST     = (byte)0x82;
	// 115, CRL 디렉토리 삭제 
	public static final byte OP_CRL_ATTR_DEL      = (byte)0x83;
	// 116, 통계정보 가져오기
	public static final byte OP_STATISTIC         = (byte)0x84;
	// 117, 인증서정책정보 View
	public static final byte OP_GENPOL_VIEW       = (byte)0x85;
	// 118, 인증서정책정보 수정
	public static final byte OP_GENPOL_MOD        = (byte)0x86;
	// 119, 사용자정보 검색
	public static final byte OP_USER_SEARCH       = (byte)0x87;
	// 120, 사용자 인증서 리스트
	public static final byte OP_USER_CERT_LIST    = (byte)0x88;
	// 121, 사용자 인증서2(uid) 조회
	public static final byte OP_USER_CERT2        = (byte)0x89;

	// 122, 통계정보 - email 단위 검색
	public static final byte OP_STATISTIC2        = (byte)0x8A;
	// 123, 통계정보 - issuer 단위 검색
	public static final byte OP_STATISTIC3        = (byte)0x8B;

	// 124, [감사정보] 모니터링 항목 가져오기
	public static final byte OP_MONITOR           = (byte)0x8C;
	// 126, 인증서폐지 requester의 Object타입 변경
	public static final byte OP_WAIT_REV          = (byte)0x8E;
	// 127, 서명검증용인증서 발급
	public static final byte OP_WAIT_REV_ISSUE    = (byte)0x8F;

	/**
	 *  비밀번호 변경 
	 *  */	
	public static final byte OP_PASSWD_CHANGE     = (byte)0x8A;
	/**	 
	 * 감사기록검색2 operation modification */
	public static final byte OP_AUDIT_LIST2       = (byte)0x8C;
	/**	 
	 * 감사기록검색3 operation modification */
	public static final byte OP_AUDIT_LIST3       = (byte)0x8D;
	
	/**
	 * 디렉토리 정책 목록 얻기
	 */	
	public static final byte OP_DPPOL_LIST        = (byte)0x98;
	/**
	 * CRL 폐기
	 */
	public static final byte OP_CRL_DEL           = (byte)0x99;
	/**
	 * 사용자 인증서 폐기시 키복구를 위한 파라미터 저장 
	 */
	public static final byte OP_USER_KEYREC       = (byte)0x9A;	
	/**
	 * 폐지사용자 검색
	 */
	public static final byte OP_REVUSR_SEARCH     = (byte)0x9B;
	
	/** 데몬 정보 모니터링을 위한 operation code */
	public final static byte OP_DAEM_MON          = (byte) 0x9C;
	
	/** 관리자가 로그인 되어 있는 동안, 사용자가 online 인지 여부를 알기 위한  operation code */
	public final static byte OP_INQUIRY_USER_ONLINE = (byte) 0x9D;

	/***
	 * sub options
	 */
	public final static byte COP_FILE_WAIT       =  0x01;
	/**
	 * Sub-option values 0x01 to 0x03 lie below the lowest operation code, 0x10, so none of them
	 * equals any operation code in this interface.
	 */
	public final static byte COP_FILE_LIST       =  0x02;
	/**
	 * The value sits on the next line. It is still a compile-time byte constant, so it can be used
	 * as a switch case label.
	 */
	public final static byte COP_FILE_APPROVED_LIST
	= 0x03;

	/***
	 * Windows TCP/IP Stack을 위해 정의한 operation code 번호
	 */
	public final static byte WOP_X509_ISSUE      = (byte) 0x9E;
	/**
	 * The Windows codes continue one step at a time from 0x9E, right after OP_INQUIRY_USER_ONLINE
	 * at 0x9D. Every value from 0x80 up needs the (byte) cast and is stored as a negative number:
	 * 0x9F is -97.
	 */
	public final static byte WOP_WTLS_ISSUE      = (byte) 0x9F;
	/**
	 * 0xA0 is stored as -96. When comparing with an int from InputStream.read(), which returns 0
	 * to 255, mask the byte with & 0xFF first, or the match against 160 fails.
	 */
	public final static byte WOP_X509_REVOKE     = (byte) 0xA0;
	public final static byte WOP_WTLS_REVOKE     = (byte) 0xA1;
	public final static byte WOP_WTLS_USERVIEW   = (byte) 0xA2;
	public final static byte WOP_WTLS_USER_DEL   = (byte) 0xA3;
	/**
	 * 0xA4 is stored as -92; the same masking applies to every code in this block.
	 */
	public final static byte WOP_CA_CERT_INFO    = (byte) 0xA4;
	public final static byte WOP_CA_UPD_INFO     = (byte) 0xA5;
	public final static byte WOP_WTLS_KEY_UPD    = (byte) 0xA6;
	public final static byte WOP_X509_KEY_UPD    = (byte) 0xA7;
	public final static byte WOP_X509_USERCANCEL = (byte) 0xA8;
	/**
	 * Last of the consecutive Windows codes: 0xA9, stored as -87.
	 */
	public final static byte WOP_GET_CAINFO   = (byte) 0xA9;
	/**
	 * 0xAA follows the Windows block directly.
	 */
	public final static byte OP_CERTSTATUS = (byte) 0xAA;
	/**
	 * 0xB4 is declared ahead of 0xB2 and 0xB5 below. Declaration order does not follow the values,
	 * so check by value before taking a new code.
	 */
	public final static byte OP_USER_REACT = (byte) 0xB4;
	// KDP 상태값 업데이트
	public final static byte OP_KUP_FLAG_UPDATE = (byte) 0xB2;
	// KDP 재공수 발행
	public final static byte OP_REPAY_RESET = (byte) 0xB5;

	/**
	 * 0xB6 is the highest code here. No constant in this interface uses 0xAB to 0xB1 or 0xB3.
	 */
	public final static byte OP_CERTSTATUS_VIEW = (byte) 0xB6;
	
}
