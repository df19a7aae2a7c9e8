/*
 * Test driver with three static methods. Each one logs in through RaAdmin using the static server
 * address, port, key file and certificate file, runs one RA operation, prints the outcome and logs
 * out. On any failure it prints getErrMsg and calls System.exit(0), so none of the later steps
 * run.
 */
package zenvetia.pkix.opp;

/**
 * 관리자 로그인 후 여러가지 RA 오퍼레이션을 시험하는 클래스 
 */
public class CALoginTest 
{
	/**
	 * Server address and port passed to every login call.
	 */
	public static String caIP			="ca-server.example";
	public static int    port 			=4501;
	/**
	 * LDAP host and port, used only by userRev.
	 */
	public static String ldap_host	="ldap.example";
	public static int	  ldap_port	=389;
	public static String keyFilePath="./keypair/BRAadmin/braadmin.key";
	public static String certFilePath="./keypair/BRAadmin/braadmin.der";
	/**
	 * Passed as the first argument of regNewUser. certPolicyOid is not read by any method here.
	 */
	public static String certPolicy ="1등급 인증서";
	public static String certPolicyOid="1.2.410.200004.5.2.1.1";
	
	/**
	 * DN으로 사용자 폐지 하는 함수 사용 예제
	*/
	public static void userRevoke()
	{
		//관리자 로그인
		RaAdmin admin = new RaAdmin();
		// The success branch is empty. Failure ends the JVM with status 0, which is the same
		// status a success returns.
		if( admin.login(caIP,port,keyFilePath,certFilePath) )
		{
			
		}  else {  System.out.println(admin.getErrMsg()); System.exit(0); }
		
		System.out.println("\n=====================================================================\n");
		
		//인증서 폐지
		String userDN = "cn=홍길동10,ou=인증센터,ou=예시정보,ou=테스트 RA,ou=licensedCA,o=EXAMPLE,c=KR";
		System.out.println(userDN);
		// The code 0x05 and the LDAP host and port are passed to userRev unchanged.
		if( admin.userRev(userDN,0x05,ldap_host,ldap_port ) ) 
		{
			System.out.println("success");
		}else { System.out.println(admin.getErrMsg()); System.exit(0); }
		
		admin.logout();
		System.out.println("\n=====================================================================\n");
		
	}
	
	/**
	 * 사용자 등록 테스트
	 */
	public static void regNewUser()
	{
		//관리자 로그인
		RaAdmin admin = new RaAdmin();
		if( admin.login(caIP,port,keyFilePath,certFilePath) )
		{
			
		}  else {  System.out.println(admin.getErrMsg()); System.exit(0); }
		
		System.out.println("\n=====================================================================\n");
		

		if( admin.regNewUser(certPolicy,"홍길동","100000","1111112222222",
                         "user@mail.example","0000000","0100000000",
                         "0000001","200000",
						 "서울 예시구 예시동 예시아파트 1동 101호",
						 "예시정보(주)","잘되라") )
		{
			
		}  else {  System.out.println(admin.getErrMsg()); System.exit(0); }
		
		// This is read only after regNewUser has succeeded. The values print on one line with " :
		// " after each one.
		String[] regInfo = admin.getNewUserResult();
		
		for(int i=0; i < regInfo.length; i++)
		{
			System.out.print(regInfo[ i ]+" : ") ;  
		}
		
		admin.logout();
		System.out.println("\n=====================================================================\n");
		
	}
	
	
	/**
	 * 사용자 키 복구를 위해 사용자의 정보를 공개키와 함께 등록하는 테스트   
	 */
	public static void regUserKeyRec() 
	{
		//관리자 로그인
		RaAdmin admin = new RaAdmin();
		if( admin.login(caIP,port,keyFilePath,certFilePath) )
		{
			
		}  else {  System.out.println(admin.getErrMsg()); System.exit(0); }
		
	
		if( admin.regUserKeyRec("1",
               "cn=홍길동12,ou=인증센터,ou=예시정보,ou=테스트 RA,ou=licensedCA,o=EXAMPLE,c=KR",
               "1111112222222") )
		{
		}  else {  System.out.println(admin.getErrMsg()); System.exit(0); }
		
		 // The result is read before logout and printed after it, one value per line.
		 String[] regInfo = admin.getUserKeyRecResult();
		 
		 admin.logout();
		 
		 for( int i =0; i < regInfo.length; i++ )
		 {
		     System.out.println(regInfo[i]);  
		 }
	}
	
}
