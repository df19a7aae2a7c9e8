/*
 * Maps error codes to English log message text. convertLogLang is the only public method: when the
 * language mode is "2" it builds a fresh table with getEnglishLogCodeTable and returns the English
 * text stored under the given code, and for any other mode it returns a fixed hint string. A
 * second private builder, getEnglishLogTable, pairs Korean message text with the same English
 * wording; its trailing number comments line up with the Error_ suffixes used by the code table.
 * The class has no fields, so calls share no state and need no set-up or call order.
 */
package zenvetia.crypto.util;

/**
 * Has no fields and no constructor logic, so one instance can serve any number of lookups and a
 * new one costs nothing. Every lookup rebuilds its table from scratch, so nothing is cached
 * between calls and no call can see changes made by another.
 */
public class CommonLog{

	/////////////////////////////////////////////////////////////////
	// Common Log Message convertLogLang Method
	/////////////////////////////////////////////////////////////////
	public String convertLogLang(String errorCode, String langMode){
		// Starts as the empty string rather than null. This matters on the failure path: if
		// anything inside the try throws before the lookup assigns a new value, this "" is what
		// the caller gets back.
		String returnStr = "";
		// Declared as a raw Hashtable with no type parameters. Values must therefore be cast back
		// to String after get, and the compiler does not check that every stored value really is a
		// String.
		java.util.Hashtable defaultLogMsgTable = null;

		// The whole body sits in one try so that any exception from the mode check, the table
		// build or the lookup ends up in the single catch below instead of reaching the caller.
		try{
			// Only the exact string "2" selects the English table; "2 " with a space or any other
			// spelling takes the else branch. If langMode is null, equals is called on null and
			// throws a NullPointerException, which the catch turns into a printed stack trace and
			// an "" return value.
			if(langMode.equals("2")){    //ENGLISH message
				// Builds a brand-new Hashtable on each call, holding all of the "Error" and
				// "Error_" entries. The table is local to this call, so concurrent callers each
				// work on their own copy.
				defaultLogMsgTable = getEnglishLogCodeTable();
				// Hashtable.get returns null when no entry matches, and that null then replaces
				// the "" default. For example, "Error_0001" returns "Nothing password file.",
				// while "Error_0100" returns null because code 100 is stored under "Error_00100".
				// A null errorCode makes get throw a NullPointerException before the assignment
				// runs, so in that case the method returns "".
				returnStr = (String)defaultLogMsgTable.get(errorCode);
			}
			else{
				// Taken for every mode except "2", including "1" and "". The errorCode is not
				// looked at on this path, and this hint comes back as a non-null string. A caller
				// that checks only for null or "" will therefore treat it as a real message.
				return "1: Korean, 2: English Error Message return. language mode check.";
			}
		}
		catch(Exception e){
			// The stack trace goes to standard error and nothing is rethrown. The method then
			// falls through and returns whatever returnStr held at the time of the failure, which
			// on every failure path shown is still "".
			e.printStackTrace();
		}

		// Reached after a successful lookup, giving the message text or null for an unknown code,
		// or after a caught exception, giving "". The early return in the else branch skips this
		// line.
		return returnStr;
	}


	// common log message getter
	private java.util.Hashtable getEnglishLogTable() throws Exception{

		// Returns a table that maps Korean message text to its English equivalent, so a caller
		// holding the Korean wording of a message could recover the English one. Keys must match
		// character for character, including spaces, punctuation and embedded newlines. The method
		// declares throws Exception, but none of the steps shown can throw a checked exception.
		java.util.Hashtable defaultLogMsgTable = null;

		// A Hashtable rejects null keys and null values by throwing. Every put below uses a
		// literal string for both arguments, so this build does not hit that case. If two puts
		// ever share the same key, the later value silently replaces the earlier one.
		defaultLogMsgTable =  new java.util.Hashtable();
		// Each put takes the Korean text as its key and the English text as its value. The
		// trailing number comment gives the code this wording has in getEnglishLogCodeTable; here
		// 0001 matches "Error_0001", and both tables give "Nothing password file.".
		defaultLogMsgTable.put("패스 워드 파일이 존재 하지 않습니다." , 			"Nothing password file.");				//0001
		defaultLogMsgTable.put("개인키 복호화 실패" , 						"Private key descrambling failed.");	//0002
		defaultLogMsgTable.put("개인키 파일이 없습니다."							, "Nothing private key file.");			//0003
		// From here on, most puts split their two arguments across lines, sometimes with blank
		// lines between them. The comma before the English text belongs to the same put call, so
		// the layout has no effect on the stored key or value.
		defaultLogMsgTable.put("대칭키 복호화 실패"

																				, "Symetric key descrambling failed."); //0004
		defaultLogMsgTable.put("잘못된 Base64 문자열 입니다."

																				, "Base64 String is wrong.");			//0005
		defaultLogMsgTable.put("인증서 초기화 에러"

																				, "Certificate initializing error.");	//0006
		// The key embeds a command-line usage line with Korean argument placeholders, and the
		// English value mirrors it with "password" and "Encrypted password file name.". This is
		// code 0007, matching "Error_0007" in the code table.
		defaultLogMsgTable.put("Usage : java PasswdEnc 패스워드 암호화된패스워드저장파일명"

																				, "Usage : Java PasswdEnc  password  Encrypted password file name.");	//0007
		defaultLogMsgTable.put("지정되지 않은 키생성 모드입니다."

																				, "Key generate mode not specified.");		//0008
		defaultLogMsgTable.put("Message Digest가 지정되지 않았습니다."

																				, "Message Digest not specified.");			//0009
		defaultLogMsgTable.put("PBE Key가 아닙니다."

																				, "Not PBE Key.");								//0010
		defaultLogMsgTable.put("PBE parameters가 올바르지 않습니다."

																				, "PBE parameters is wrong.");				//0011
		// Entries 0012 to 0014 cover failures while decoding a private key. They are kept as
		// separate keys so that a wrong password (0012), an unknown key format (0013) and a failed
		// decode after descrambling (0014) each keep their own English wording.
		defaultLogMsgTable.put("개인키 복호화에 실패했습니다. 패스워드를 확인하십시요."

																				, "private key decoding failed. please check password.");	//0012
		defaultLogMsgTable.put("알수 없는 개인키 형식 입니다. 개인키 파일을 확인 하십시요!"

																				, "Unknown private key type. please check private key file.");	//0013
		defaultLogMsgTable.put("복호화된 개인키 디코딩에 실패했습니다."

																				, "Descrambled private key decoding failed.");	//0014

		// Entries 0015 to 0020 cover digest, signature and Base64 failures. The two Base64 keys
		// differ only in their parenthesised suffix, and that suffix decides which of the two
		// English values, data length error or string set error, is returned.
		defaultLogMsgTable.put("메시지 다이제스트가 일치하지 않습니다."

																				, "Message digest incorrect.");									//0015
		defaultLogMsgTable.put("잘못된 전자 서명 입니다."

																				, "Digital signature is wrong");								//0016
		defaultLogMsgTable.put("전자서명 검증에 실패했습니다. 키쌍이 일치하는지 확인하십시요"

																				, "Digital signature verification failed. please check key pair correct.");	//0017
		defaultLogMsgTable.put("전자서명 검증에 실패했습니다."

																				, "Digital signature verification failed."); //0018
		defaultLogMsgTable.put("Base64 Encoding 형식의 데이터가 아닙니다.(데이터 길이 오류)"

																				, "Data is not Base64 encoding type.(Data length error)");	//0019
		defaultLogMsgTable.put("Base64 Encoding 형식의 데이터가 아닙니다.(문자세트 오류)"

																				, "Data is not Base64 encoding type.(String set error)");	//0020
		defaultLogMsgTable.put("DER 타입의 올바른 인증서가 아닙니다."

																				, "This certificate is not straight DER type."); 					//0021
		// Entries 0022 and 0025 have different Korean keys but the same English value,
		// "Certificate file not found.". A reverse lookup from English text to a single code is
		// therefore not unique.
		defaultLogMsgTable.put("인증서 파일을 찾을 수 없습니다."

																				, "Certificate file not found.");   //0022
		defaultLogMsgTable.put("파일에서 읽던 중 에러가 발생했습니다."

																				, "File read error."); 		//0023
		defaultLogMsgTable.put("이 인증서의 발급자 인증서를 받아 오는데 실패했습니다."

																				, "Issuer certificate receive failed.");	//0024
		defaultLogMsgTable.put("파일명으로 명시된 인증서 파일을 찾을 수 없습니다."

																				, "Certificate file not found."); //0025
		defaultLogMsgTable.put("인증서 디코딩에 실패 했습니다."

																				, "Certificate decoding failed.");		//0026
		defaultLogMsgTable.put("디렉토리서버에 연결할 수 없습니다."

																				, "Connecting failed to directory server.");	//0027
		defaultLogMsgTable.put("PEM 타입 인증서를 DER 타입으로 전환 중 에러가 발생했습니다."

																				, "Convert error : PEM type certificate to DER type certificate.");	//0028
		defaultLogMsgTable.put("잘못된 공개키 정보 입니다."

																				, "Public key information is wrong.");		//0029
		// Entries 0030 and 0034 also share one English value, "Certificate' real name & input real
		// name is not agree.", under two different Korean keys. Both are kept because the keys
		// themselves differ.
		defaultLogMsgTable.put("신원 확인 중 인증서의 실명과 입력된 실명이 일치하지 않습니다."

																				, "Certificate' real name & input real name is not agree.");	//0030
		defaultLogMsgTable.put("random값 Base64 디코딩에 실패했습니다."

																				, "Random Base64 decoding failed.");					//0031
		defaultLogMsgTable.put("잘못된 랜덤값 입니다."

																				, "Random value is wrong.");							//0032
		defaultLogMsgTable.put("SubjectAltName 객체 생성에 실패했습니다."

																				, "Generate subjectAltName object failed.");			//0033
		defaultLogMsgTable.put("입력된 실명과 인증서의 실명이 서로 일치하지 않습니다."

																				, "Certificate' real name & input real name is not agree.");	//0034
		defaultLogMsgTable.put("VID해쉬 알고리즘이 잘못되었습니다."

																				, "VID Hash algorithm is wrong.");	 //0035
		defaultLogMsgTable.put("Zenvetia Provider가 등록되지 않았습니다."

																				, "Zenvetia provider is not registered."); //0036
		defaultLogMsgTable.put("해쉬값이 일치하지 않습니다."

																				, "Hash value is not coincide.");      //0037
		defaultLogMsgTable.put("ROOT 인증서의 유효기간이 만료 되었습니다."

																				, "Root certificate invalid.");        //0038
		// The key ends with a colon and a space, while the English value ends with a period and
		// has no trailing separator. Text built by joining this key with a further value would
		// therefore not line up with text built from the English value.
		defaultLogMsgTable.put("최상위인증기관공개키알고리즘: "

																				, "Top layer certificate authority public key algorithm."); //0039
		defaultLogMsgTable.put("최상위인증기관공개키파라미터: "

                                                                                , "Top layer certificate authority public key parameter."); //0040
		// The key starts with a Korean particle and no subject, and the English value starts with
		// " : ". Both are fragments meant to follow other text such as a certificate name, so the
		// leading space and colon are part of the stored value.
		defaultLogMsgTable.put("의 전자서명 검증에 실패했습니다."

                                                                                , " : Digital signature verification failed."); //0041
		// The key is two literals joined with +. Java folds this into one constant, " 인증서의 유효기간이
		// 만료 되었습니다.", with two spaces in the middle because the first literal ends with a space
		// and the second starts with one. A lookup must use exactly that joined text.
		defaultLogMsgTable.put(" 인증서의 유효기간이 "

                                                                                + " 만료 되었습니다."
                                                                                , "Certificate invalid."); //0042
		// Like several other keys, this one starts with a space. The space is part of the key, so
		// trimming the lookup text would cause a miss and a null result.
		defaultLogMsgTable.put(" 발급자 명칭과 검증할 인증서의 소유자 명칭이 일치 하지 않습니다."

                                                                                , "Issuer name & certificate owner name not coincide."); //0043
		defaultLogMsgTable.put("인증서의 NameConstraints가 잘못되었습니다."

                                                                                , "Certificate NameConstraints is wrong."); //0044
		defaultLogMsgTable.put(" 인증서의 정책 검증에 실패 했습니다."

                                                                                , "Certificate policy verification failed."); //0045
		defaultLogMsgTable.put("인증서의 BC 필드가 없습니다."

                                                                                , "nothing BC field."); //0046
		// Entries 0047, 0049 and 0050 follow the same fragment pattern as 0041: the Korean key
		// starts with a particle, and the English value starts with " : " so it can be appended to
		// a name supplied elsewhere.
		defaultLogMsgTable.put("의 BasicConstraints 정보가 잘못되었습니다."

                                                                                , " : BasicConstraints information is wrong."); //0047
		defaultLogMsgTable.put("인증경로최대허용길이가 잘못 되었습니다."

                                                                                , "Max length of certification path is wrong."); //0048
		defaultLogMsgTable.put("의 키사용 목적 설정이 잘못되었습니다."

                                                                                , " : Goal setting of key usage is wrong."); //0049
		defaultLogMsgTable.put("의 키사용 확장 필드가 잘못 되었습니다."

                                                                                , " : A key use expansion field worked wrong."); //0050
		defaultLogMsgTable.put("인증서 정책 검증에 실패했습니다."

                                                                                , "Failed in certificate policy verification."); //0051
		defaultLogMsgTable.put("사용자 인증서의 유효기간이 만료 되었습니다."

                                                                                , "The expiry date of a user certificate expired"); //0052
		// Entries 0052 to 0080 cover CA, ROOT CA, CRL and ARL checks. Several pairs have almost
		// the same wording but different spacing in the key, for example 0062 and 0147, and each
		// remains a separate entry under its own key.
		defaultLogMsgTable.put("CA의 인증서 유효기간이 만료 되었습니다."

                                                                                , "The CA certificate expired."); //0053
		defaultLogMsgTable.put("CA 디렉토리 서버 접속에 실패 했습니다."

                                                                                , "Failed to CA directory server connection."); //0054
		defaultLogMsgTable.put("인증서와 CRL을 저장할 폴더가 존재하지 않습니다."

                                                                                , "A folder to save a certificate and CRL does not exist."); //0055
		defaultLogMsgTable.put("CA 디렉토리 서버 접속 초기화에 실패 했습니다."

                                                                                , "Failed to initialization accessed CA directory server."); //0056
		defaultLogMsgTable.put("CA의 인증서를 얻지 못했습니다."

                                                                                , "Were not able to get a CA certificate."); //0057
		defaultLogMsgTable.put("ROOT CA인증서의 유효기간이 만료되었습니다."

                                                                                , "The expiry date of a ROOT CA certificate was expired."); //0058
		defaultLogMsgTable.put("ROOT CA 디렉토리 서버 접속에 실패 했습니다."

                                                                                , "Failed to ROOT CA directory server connection."); //0059
		defaultLogMsgTable.put("ROOT CA 디렉토리 서버 접속 초기화에 실패 했습니다."

                                                                                , "Did failure to initialization accessed ROOT CA directory server."); //0060
		defaultLogMsgTable.put("ROOT CA의 인증서를 구할 수 없습니다."

                                                                                , "Cannot get a certificate of ROOT CA."); //0061
		defaultLogMsgTable.put("Root CA 인증서의 전자서명 검증에 실패 했습니다."

                                                                                , "failed to digital signature verification of a Root CA certificate."); //0062
		defaultLogMsgTable.put("ROOT crl의 유효기간이 만료되었습니다."

                                                                                , "The expiry date of ROOT crl was expired."); //0063
		defaultLogMsgTable.put("LDAP 서버에 접속 중 장애가 발생했습니다."

                                                                                , "A failure in LDAP server during connection."); //0064
		defaultLogMsgTable.put("ARL 생성에 실패 했습니다."

                                                                                , "Failed to an ARL generation."); //0065
		defaultLogMsgTable.put("ARL의 전자 서명 검증에 실패 했습니다."

                                                                                , "Failed to digital signature verification of ARL."); //0066
		defaultLogMsgTable.put("유효한 ROOT CA 인증서를 구할 수 없습니다."

                                                                                , "Cannot get an effective ROOT CA certificate."); //0067
		defaultLogMsgTable.put("유효한 CA의 인증서를 구할 수 없습니다."

                                                                                , "Cannot get an effective CA certificate."); //0068
		defaultLogMsgTable.put("CA 인증서의 전자 서명 검증에 실패 했습니다."

                                                                                , "Failed to digital signature verification of a CA certificate."); //0069
		defaultLogMsgTable.put("CA 디렉토리 서버에서 CRL을 얻지 못해 파일에서 읽습니다."

                                                                                , "Cannot get CRL at CA directory server. read at files."); //0070
		defaultLogMsgTable.put("CRL을 파일에서도 읽을 수 없습니다."

                                                                                , "Cannot read CRL at a file."); //0071
		defaultLogMsgTable.put("파일에서 읽은 CRL은 유효기간이 만료 되었습니다."

                                                                                , "The CRL expiry date to read at files expired."); //0072
		defaultLogMsgTable.put("사용자 CRL의 유효기간이 만료되었습니다."

                                                                                , "The expiry date of user CRL was expired."); //0073
		defaultLogMsgTable.put("CA 디렉토리 서버에서 CRL을 얻지 못했습니다."

                                                                                , "Were not able to get CRL at CA directory server."); //0074
		defaultLogMsgTable.put("사용자 인증서의 전자 서명 검증에 실패 했습니다."

                                                                                , "Failed to digital signature verification of a user certificate."); //0075
		defaultLogMsgTable.put("CRL의 전자 서명 검증에 실패했습니다."

                                                                                , "Failed in digital signature verification of CRL."); //0076
		defaultLogMsgTable.put("사용자 인증서는 이미 폐지된 인증서 입니다."

                                                                                , "A user certificate is the certificate which was already abolished."); //0077
		defaultLogMsgTable.put("해당 CRL이 유효기간이 만료 되었습니다."

                                                                                , "The expiry date of CRL expired."); //0078
		defaultLogMsgTable.put("사용자 인증서는 폐지되었습니다."

                                                                                , "User certificate was abolished."); //0079
		defaultLogMsgTable.put("인증서의 AKI필드와 CRL의 AKI필드의 KeyID가 일치하지 않습니다."

                                                                                , "KeyID of an AKI field of a certificate and an AKI field of CRL is not matched."); //0080
		// Entries 0081 to 0084 are labels, not errors; each value ends with " : " so that a data
		// value can follow. The keys and values of 0082 to 0084 begin with a newline character,
		// which is part of the stored text and starts a new output line when the labels are
		// chained.
		defaultLogMsgTable.put("원문 데이터 값 : "

                                                                                , "Original data value : "); //0081
		defaultLogMsgTable.put("\n암호화된 SEED Key 값 : "

			                                                                    , "\nAn encrypted SEED Key value : "); //0082
		defaultLogMsgTable.put("\n대칭키로 암호화한 데이타 값 : "
			                                                                    , "\nData value encrypted to a symmetric key : "); //0083
		defaultLogMsgTable.put("\n복호화된 SEED Key 값 : "
			                                                                    , "\nA decrypted SEED Key value : "); //0084
		// Entries 0085 to 0105 cover cipher set-up and use. Encryption messages (0090, 0096 to
		// 0098) and decryption messages (0100, 0102, 0104) are stored as separate entries, each
		// with its own English wording.
		defaultLogMsgTable.put("대칭키 알고리즘에는 적용할 수 없는 초기화 메소드입니다."
			                                                                    , "Be the initialization method which cannot apply to symmetric key algorithm."); //0085
		defaultLogMsgTable.put("지정한 알고리즘을 지원하지 않습니다."
				                                                                , "Not supported to designated algorithm."); //0086
		defaultLogMsgTable.put("지정한 서비스 Provider를 찾을 수 없습니다."
                                                                                , "Cannot find the designated service Provider."); //0087
		defaultLogMsgTable.put("지정한 Padding 형식을 지원하지 않습니다."
                                                                                , "Not supported to designated Padding format."); //0088
		defaultLogMsgTable.put("인증서에 관련된 에러가 발생했습니다."
                                                                                , "An error related to a certificate occurred."); //0089
		defaultLogMsgTable.put("암호화를 위한 키가 올바르지 않습니다."
                                                                                , "A key for encryption is not correct."); //0090
		defaultLogMsgTable.put("RSA 암호화를 위한 초기화에 실패했습니다."
                                                                                , "Failed in initialization for RSA encryption."); //0091
		defaultLogMsgTable.put("공개키 알고리즘에는 적용할 수 없는 초기화 메소드입니다."
                                                                                , "Be the initialization method which cannot apply to public key algorithm."); //0092

		// The English value names two causes, a wrong key length or null, because the Korean key
		// covers both. Code 0093 matches "Error_0093".
		defaultLogMsgTable.put("잘못된 대칭키 입니다. 키길이가 잘못되었거나 null입니다."
			                                                                    , "Be wrong symmetric key. Key length was wrong, or null."); //0093
		defaultLogMsgTable.put("지정한 알고리즘의 Key Spec을 지원하지 않습니다."
				                                                                , "Not supported to Key Spec of designated algorithm."); //0094
		defaultLogMsgTable.put("암호화 모듈 초기화가 수행되지 않았습니다."
                                                                                , "encryption module Initialization was not run."); //0095
		defaultLogMsgTable.put("암호화를 위한 블럭 사이즈가 올바르지 않습니다."
                                                                                , "A block size for encryption is not correct."); //0096
		defaultLogMsgTable.put("암호화를 위한 패딩이 올바르지 않습니다."
                                                                                , "Padding for encryption is not correct."); //0097
		defaultLogMsgTable.put("암호화를 위한 알고리즘이 올바르지 않습니다."
                                                                                , "Algorithm for encryption is not correct."); //0098
		defaultLogMsgTable.put(" : 데이터 암호화에 실패 했습니다."
                                                                                , " : Failed to data enciphering."); //0099
		defaultLogMsgTable.put("복호화를 위한 키가 올바르지 않습니다."
                                                                                , "A key for decipherment is not correct."); //0100
		defaultLogMsgTable.put("Base64 인코딩이 잘못되었습니다."
                                                                                , "The Base64 encoding was wrong."); //0101
		defaultLogMsgTable.put("복호화를 위한 블럭 사이즈가 올바르지 않습니다."
                                                                                , "A block size for decipherment is not correct."); //0102
		defaultLogMsgTable.put("개인키와 공개키가 일치하는지 확인해 주십시요."
                                                                                , "Please confirm public key private key."); //0103
		defaultLogMsgTable.put("복호화를 위한 알고리즘이 올바르지 않습니다."
                                                                                , "Algorithm for decipherment is not correct."); //0104
		defaultLogMsgTable.put(" : 데이터 복호화에 실패했습니다."
                                                                                , " : Failed in data decipherment."); //0105
		defaultLogMsgTable.put("PKCS#7 서명을 검증할 파일을 찾을 수 없습니다."
                                                                                , "Cannot find a file to verify PKCS#7 signature."); //0106
		defaultLogMsgTable.put("PKCS#7 파일을 읽는 도중 에러가 발생했습니다."
                                                                                , "While read a PKCS#7 file, an error occurred."); //0107
		defaultLogMsgTable.put("원문을 저장할 파일 경로가 잘못되었습니다."
                                                                                , "A file path to save the original was wrong."); //0108
		// The keys for 0109 and 0120 differ only in spacing: two spaces before the final word in
		// 0109 and one in 0120. Because they differ, both survive as separate entries, and both
		// map to "Cannot find an original file.".
		defaultLogMsgTable.put("원문  파일을 찾을 수 없습니다."
                                                                                , "Cannot find an original file."); //0109
		// This key starts with a Latin letter P in front of the Korean text. The P is part of the
		// key, so a lookup without it misses this entry.
		defaultLogMsgTable.put("P원문  파일을 읽는 도중 에러가 발생했습니다."
                                                                                , "While read an original file, an error occurred."); //0110
		defaultLogMsgTable.put("정상적인 PKCS#7 메시지가 아닙니다."
                                                                                , "Be not normal PKCS#7 messages."); //0111
		defaultLogMsgTable.put("대칭키 복호화에 실패했습니다. 키쌍이 일치하는지 확인해 보십시오."
                                                                                , "Failed in symmetric key decipherment. Please confirm pair of key matched."); //0112
		defaultLogMsgTable.put("지정한 파일이 없습니다."
                                                                                , "Designated file do not exist."); //0113
		defaultLogMsgTable.put("파일을 읽는 도중 입출력 오류가 발생하였습니다."
                                                                                , "While read a file, input/output error occurred."); //0114
		defaultLogMsgTable.put("개인키 파일을 찾을 수 없습니다."
                                                                                , "Cannot find private key file."); //0115
		defaultLogMsgTable.put("올바른 PEM 형식의 개인키가 아닙니다."
                                                                                , "Private key for PEM type is not correct."); //0116
		defaultLogMsgTable.put("비밀번호가 맞지 않거나 또는 손상된 개인키 입니다."
                                                                                , "Incorrect password or damaged private key."); //0117
		defaultLogMsgTable.put("알 수 없는 형식의 개인키 입니다."
                                                                                , "Unknown private key type."); //0118
		defaultLogMsgTable.put("개인키 파일에 신원 확인 정보가 없습니다."
                                                                                , "There is not identify information to private key file."); //0119
		defaultLogMsgTable.put("원문 파일을 찾을 수 없습니다."
                                                                                , "Cannot find an original file."); //0120
		defaultLogMsgTable.put("암호화를 위한 초기화 작업에 실패했습니다."
                                                                                , "initialization work for encryption has failed."); //0121
		defaultLogMsgTable.put("암호화된 데이터를 저장할 파일을 찾을 수 없습니다."
                                                                                , "Cannot find a file to save data encrypted."); //0122
		// The keys for 0123 and 0127 differ by one Korean syllable in the second word. Both
		// therefore stay in the table, and both map to "An error occurred in a file during
		// read/write.".
		defaultLogMsgTable.put("파읽에 읽거나 쓰던중 에러가 발생했습니다."
                                                                                , "An error occurred in a file during read/write."); //0123
		defaultLogMsgTable.put("파일스트림을 닫는데 실패했습니다."
                                                                                , "File stream close failed."); //0124
		defaultLogMsgTable.put("암호화된 파일을 찾을 수 없습니다."
                                                                                , "Cannot find a file encrypted."); //0125
		defaultLogMsgTable.put("복호화된 데이터를 저장할 파일을 찾을 수 없습니다."
                                                                                , "Cannot find a file that save decipherment data."); //0126
		defaultLogMsgTable.put("파읽에 일거나 쓰던중 에러가 발생했습니다."
                                                                                , "An error occurred in a file during read/write."); //0127
		// Entries 0128 and 0129 report a comparison result, original text matched or not matched
		// with the decoded text, rather than a failure. They still sit in this error table
		// alongside the other entries.
		defaultLogMsgTable.put("원문과 복호문이 일치함"
                                                                                , "The original string and a decoded string are matched."); //0128
		defaultLogMsgTable.put("원문과 복호문이 일치 하지 않음"
                                                                                , "The original string and a decoded string are not matched."); //0129
		defaultLogMsgTable.put("LDAP Protocol 이 아닙니다."
                                                                                , "Be not LDAP Protocol."); //0130
		defaultLogMsgTable.put("해당 알고리즘을 찾을 수 없습니다."
                                                                                , "Cannot find relevant algorithm."); //0131
		defaultLogMsgTable.put("해당 프로바이더를 찾을 수 없습니다."
                                                                                , "Cannot find relevant provider."); //0132
		defaultLogMsgTable.put("메시지 다이제스트를 생성할 파일을 찾을 수 없습니다."
                                                                                , "Cannot find file that generate message digest."); //0133
		defaultLogMsgTable.put("파일을 읽는 도중 에러가 발생했습니다."
                                                                                , "While read a file, an error occurred."); //0134
		defaultLogMsgTable.put("다이제스트를 저장할 파일을 생성할 수 없습니다."
                                                                                , "Cannot generate a file that save digest."); //0135
		// Entries 0136 and 0143 end with a separator, " : " or " --> ", in both key and value, so
		// the response text or exception detail can be appended after them.
		defaultLogMsgTable.put("잘못된 응답 : "
                                                                                , "Wrong answer : "); //0136
		defaultLogMsgTable.put("request와 response의 난수가 일치 하지 않습니다."
                                                                                , "Random number of request and response does not agreement."); //0137
		defaultLogMsgTable.put("OCSP 서버의 인증서 검증에 실패했습니다."
                                                                                , "Failed in certificate verification of OCSP server."); //0138
		defaultLogMsgTable.put("요청한 인증서와 응답의 인증서가 일치 하지 않습니다."
                                                                                , "Certificate of request and response does not agreement."); //0139
		defaultLogMsgTable.put("응답 메시지의 전자 서명이 잘못 되었습니다."
                                                                                , "A digital signature of response message is wrong."); //0140
		defaultLogMsgTable.put("권한이 없는 응답자로부터 생성된 메시지 입니다."
                                                                                , "generated message from respondents without authority."); //0141
		defaultLogMsgTable.put("응답 시간이 맞지 않습니다."
                                                                                , "Incorrect response time"); //0142
		defaultLogMsgTable.put("Response를 받는 도중 에러가 발생했습니다. --> "
                                                                                , "While got Response, an error occurred. --> "); //0143
		defaultLogMsgTable.put("OCSP서버 인증서의 유효기간이 만료 되었습니다."
                                                                                , "The expiry date of an OCSP server certificate expired."); //0144
		defaultLogMsgTable.put("CA 인증서의 유효기간이 만료되었습니다.."
                                                                                , "The expiry date of a CA certificate was expired."); //0145
		defaultLogMsgTable.put("OCSP서버 인증서의 인증 경로가 유효하지 않습니다."
                                                                                , "Authentication path of an OCSP server certificate is not valid"); //0146
		defaultLogMsgTable.put("ROOT인증서의 전자서명 검증에 실패했습니다."
                                                                                , "Failed in digital signature verification of a ROOT certificate."); //0147
		defaultLogMsgTable.put("ARL의 유효기간이 만료되었습니다."
                                                                                , "The expiry date of ARL was expired."); //0148
		defaultLogMsgTable.put("ARL생성에 실패했습니다."
                                                                                , "Failed in an ARL generation."); //0149
		// The ARL pair 0149 and 0150 repeats the meaning of 0065 and 0066 with different Korean
		// spacing and English wording. Each pair stays separate, so a caller gets the English
		// phrasing that matches the Korean text it looks up.
		defaultLogMsgTable.put("ARL의 전사서명 검증에 실패했습니다."
                                                                                , "Failed in digital signature verification of ARL."); //0150
		defaultLogMsgTable.put("ROOT 인증서가 폐지되었습니다."
                                                                                , "ROOT certificate was abolished."); //0151
		defaultLogMsgTable.put("CA 인증서의 전자서명 검증에 실패했습니다."
                                                                                , "Failed in electronic signature verification of a CA certificate."); //0152
		defaultLogMsgTable.put("CA 인증서가 폐지되었습니다."
                                                                                , "CA certificate was abolished."); //0153
		defaultLogMsgTable.put("CRL의 유효기간이 만료되었습니다."
                                                                                , "The expiry date of CRL was expired."); //0154
		defaultLogMsgTable.put("CRL생성에 실패했습니다."
                                                                                , "Failed in a CRL generation."); //0155
		defaultLogMsgTable.put("CRL의 전자서명 검증에 실패했습니다."
                                                                                , "Failed in digital signature verification of CRL."); //0156
		defaultLogMsgTable.put("OCSP 인증서의 전자서명 검증에 실패했습니다."
                                                                                , "Failed in digital signature verification of an OCSP certificate."); //0157
		defaultLogMsgTable.put("OCSP 인증서가 폐지되었습니다."
                                                                                , "OCSP certificate was abolished."); //0158
		defaultLogMsgTable.put("전자 서명할 파일을 찾을 수 없습니다."
                                                                                , "Cannot find a file to get a digital signature."); //0159
		defaultLogMsgTable.put("PKCS7 메시지를 저장할 경로명이 잘못되었습니다."
                                                                                , "PKCS7 message save path name was wrong."); //0160
		defaultLogMsgTable.put("서명용 인증서 초기화 실패했습니다.  인증서 상태를 확인하십시요"
                                                                                , "Certificate initialization for signature failed. Please confirm certificate state."); //0161
		defaultLogMsgTable.put("암호화할 파일을 찾을 수 없습니다."
                                                                                , "Cannot find a file to encrypt."); //0162
		defaultLogMsgTable.put("암호화용 인증서 초기화에 실패했습니다."
                                                                                , "Failed in certificate initialization for encryption."); //0163
		defaultLogMsgTable.put("서명용 인증서 초기화에 실패했습니다."
                                                                                , "Failed in certificate initialization for signature."); //0164
		defaultLogMsgTable.put("PKCS#7 메시지의 서명 검증에 실패했습니다."
                                                                                , "Failed in signature verification of PKCS#7 message."); //0165
		defaultLogMsgTable.put("전자 서명할 원문 파일을 찾을 수 없습니다."
                                                                                , "Cannot find an original file to do a digital signature."); //0166
		defaultLogMsgTable.put("인증서 Set이 초기화 되지 않았습니다."
                                                                                , "Certificate Set did not become initialization."); //0167
		defaultLogMsgTable.put("해당 인증서의 등급을 확인 하시고 사용하여 주시기 바랍니다."
                                                                                , "Confirmation does a grade of a relevant certificate, and should use."); //0168
		defaultLogMsgTable.put("입력받은 사용자의 DN과 서명한 인증서의 DN이 일치하지 않습니다."
                                                                                , "DN of a user getting input and DN of the certificate which signed are not matched."); //0169
		// Code 0170 holds a sample sentence rather than an error. The whitespace after the closing
		// quote of the key lies outside the string literal and does not change the key.
		defaultLogMsgTable.put("테스트 문자열입니다. 너무 길경우이렇게 엔터로 넘긴 후 담줄에 계속 해주세요"              			                                                                    , "Be test character string.Please continuously do to the following rope if too long after in this way having turned over by Enter."); //0170
		defaultLogMsgTable.put("DER타입 인증서가 아니거나 인증서 형식이 잘못 되었습니다."
			                                                                   , "Were not DER type certificates, or a certificate format was wrong."); //0171
		defaultLogMsgTable.put("잘못된 형식의 인증서 입니다."
			                                                                   , "Wrong format certificate."); //0172
		defaultLogMsgTable.put("개인키 파일을 읽는 중 에러가 발생했습니다."
                                                                               , "While read private key file, an error occurred."); //0173
		defaultLogMsgTable.put("PKCS7 DATA 생성에 실패 했습니다."
                                                                               , "failed to a PKCS7 DATA generation."); //0174
		defaultLogMsgTable.put("PKCS7 Message 타입이 잘못 되었습니다."
                                                                               , "PKCS7 Message type was wrong."); //0175
		defaultLogMsgTable.put("알고리즘명이 잘못 되었습니다."
                                                                               , "Algorithm name was wrong."); //0176
		defaultLogMsgTable.put("서비스 프로바이더 등록이 잘못 되었습니다."
                                                                               , "Service provider registration was wrong."); //0177
		defaultLogMsgTable.put("서명시 예외가 발생 했습니다."
                                                                               , "Exception occurred when doing signature."); //0178
		defaultLogMsgTable.put("전자서명중 에러가 발생했습니다."
                                                                               , "error occurred during digital signature."); //0179
		defaultLogMsgTable.put("Base 64 형식의 스트링이 아닙니다."
                                                                               , "Be not Base64 strings."); //0180
		defaultLogMsgTable.put("전자서명 검증 중 에러가 발생했습니다."
                                                                               , "An error occurred during digital signature verification."); //0181
		defaultLogMsgTable.put("SeedKey 복호화에 실패 하였습니다."
                                                                               , "failed to SeedKey decipherment."); //0182
		defaultLogMsgTable.put("BASE 64 형식의 값이 아닙니다."
                                                                               , "Be not Base64 values."); //0183
		defaultLogMsgTable.put("서명에 실패하였습니다."
                                                                               , "Signature failed."); //0184
		defaultLogMsgTable.put("서명 검증에 실패하였습니다."
                                                                               , "Failed in signature verification."); //0185
		defaultLogMsgTable.put("유효하지 않은 키형식 입니다."
                                                                               , "Be the key formats that are not valid."); //0186
		defaultLogMsgTable.put("전자서명 Update에 실패했습니다."
                                                                               , "Failed in digital signature Update."); //0187
		defaultLogMsgTable.put("전자서명을 하던 중 에러가 발생했습니다."
                                                                               , "While did digital signature, an error occurred."); //0188
		defaultLogMsgTable.put("서명 검증용 인증선를 처리하던 중 에러가 발생했습니다."
                                                                               , "While dealt with a certificate for signature verification, an error occurred."); //0189
		defaultLogMsgTable.put("서명 검증을 초기화에 실패했습니다."
                                                                               , "Failed in initialization in signature verification."); //0190
		defaultLogMsgTable.put("전자서명 검증 Update에 실패했습니다."
                                                                               , "Failed in digital signature verification Update."); //0191
		defaultLogMsgTable.put("서명 검증에 실패했습니다. 키쌍이 일치하는지 확인해 주십시오."
                                                                               , "Failed in signature verification. Please confirm pair of key matched."); //0192
		defaultLogMsgTable.put("서명 검증에 실패했습니다. 원문이 일치하는지 확인해 주십시오."
                                                                               , "Failed in signature verification. Please confirm original string."); //0193
		defaultLogMsgTable.put("키 값은 NULL일 수 없습니다."
                                                                               , "Key value cannot be NULL."); //0194
		defaultLogMsgTable.put("대칭키 암호화 초기화 중 에러가 발생했습니다."
                                                                               , "Error occurred during symmetric key encryption initialization."); //0195
		defaultLogMsgTable.put("올바르지 않은 형식의 대칭키 입니다."
                                                                               , "Be the formal symmetric keys which are not correct."); //0196
		defaultLogMsgTable.put("암호화 초기화 과정이 정상적으로 수행되지 않았습니다."
                                                                               , "An encryption initialization process was not normally executed"); //0197
		defaultLogMsgTable.put("잘못된 타임 스탬프 토큰 값 입니다."
                                                                               , "Be wrong time stamp token value."); //0198
		defaultLogMsgTable.put("타임 스탬프 토큰 디코딩에 실패 했습니다."
                                                                               , "Failed to time stamp token decoding."); //0199
		defaultLogMsgTable.put("TSA 서버로 부터 응답을 받지 못했습니다."
                                                                               , "Were not able to get an answer from TSA server."); //0200
		defaultLogMsgTable.put("응답 메시지 검증을 실패 했습니다."
                                                                               , "Failed in response message verification."); //0201
		defaultLogMsgTable.put("SubjectPublicKeyInfo 디코딩에 실패했습니다."
                                                                               , "Failed in SubjectPublicKeyInfo decoding."); //0202
		defaultLogMsgTable.put("ResponseExtensions의 잘못된 Asn1 태그번호 입니다."
                                                                               , "Wrong Asn1 tag numbers of ResponseExtensions."); //0203
		defaultLogMsgTable.put("ResponseExtensions의 OID가 잘못되었습니다."
                                                                               , "OID of ResponseExtensions was wrong."); //0204
		defaultLogMsgTable.put("요청된 타임스탬프 메시지 다이제스트와 응답된 다이제스트가 다릅니다."
                                                                               , "Time stamp message digest requested and digest responded to are different."); //0205
		defaultLogMsgTable.put("인증서의 키 사용 정보가 옳지 않습니다."
                                                                               , "Key use information of a certificate is not correct."); //0206
		defaultLogMsgTable.put("인증서의 키 사용 OID가 옳지 않습니다."
																			   , "Key use OID of a certificate is not correct."); //0207
		defaultLogMsgTable.put("nonce값이 일치 하지 않습니다."
                                                                               , "Nonce value does not do an agreement."); //0208
		defaultLogMsgTable.put("유효하지 않은 TSA인증서 입니다."
                                                                               , "Be the TSA certificates which are not valid."); //0209
		defaultLogMsgTable.put("유효 기간이 지난 TSA인증서 입니다."
                                                                               , "Be TSA certificates having passed by the expiry date."); //0210
		defaultLogMsgTable.put("디렉토리서버에서 인증서 검색에 실패하였습니다."
                                                                               , "Failed in a certificate search at directory server."); //0211
		// The English value states the range as "between 7 to 1", the reverse of the numbers in
		// the Korean key. Code 0212 matches "Error_00212" in the code table.
		defaultLogMsgTable.put("인증서 폐지사유는 1에서 7사이이여야 합니다."
                                                                               , "There must be a certificate abolition reason between 7 to 1."); //0212
		defaultLogMsgTable.put("사용자 고유명이 일치하지 않습니다."
                                                                               , "User unique name are not matched."); //0213
		defaultLogMsgTable.put("주민(사업자)등록번호가 동일하지 않습니다."
                                                                               , "A resident (an operator) registered number is not same."); //0214
		defaultLogMsgTable.put("사용자 ID가 동일하지 않습니다."
                                                                               , "User ID is not same."); //0215
		defaultLogMsgTable.put("CA서버에 로그인이 되어 있지 않습니다."
                                                                               , "Did not login to CA server"); //0216
		// Keys 0217 to 0220 end with an empty pair of parentheses, which the English values do not
		// have. A lookup by Korean text must include the "()" to find these entries.
		defaultLogMsgTable.put("잘못된 외국인등록번호 입니다. ()"
                                                                               , "Be wrong foreigner registered numbers."); //0217
		defaultLogMsgTable.put("잘못된 주민등록번호 입니다. ()"
                                                                               , "Be the wrong resident registration numbers."); //0218
 		defaultLogMsgTable.put("잘못된 사업자등록번호 입니다. ()"
                                                                               , "Be wrong operator registered numbers."); //0219
		// The English value keeps the instruction to enter the number without the '-' character,
		// which is also written in the Korean key. Both strings contain two spaces before that
		// instruction in the key only.
		defaultLogMsgTable.put("잘못된 주민/외국인/사업자등록번호 입니다.  '-'를 제외하고 입력하세요. ()"
                                                                               , "Be wrong resident/foreigner/operator registered numbers. Please input except '-'."); //0220
		// Entries 0221 to 0224 are result fragments that start with " : " in both key and value,
		// ready to follow the number that was checked. The Korean keys have two spaces after the
		// colon, while the English values have one.
		defaultLogMsgTable.put(" :  참 주민등록번호 !"
                                                                               , " : Right resident registration number !"); //0221
		defaultLogMsgTable.put(" :  거짓 주민등록번호 !"
                                                                               , " : False resident registration number !"); //0222
		defaultLogMsgTable.put(" :  참 사업자등록번호 !"
                                                                               , " : Right operator registered number !"); //0223
		defaultLogMsgTable.put(" :  거짓 사업자등록번호 !"
                                                                               , " : False operator registered number !"); //0224
		defaultLogMsgTable.put("CA서버로 로그인을 할 수 없습니다."
                                                                               , "Cannot login to CA server."); //0225
		defaultLogMsgTable.put("CA서버로 데이터 전송에 실패했습니다."
                                                                               , "Failed in data transmission to CA server."); //0226
		defaultLogMsgTable.put("CA서버로부터 데이터 수신에 실패했습니다."
                                                                               , "Failed in data receipt from CA server."); //0227
		defaultLogMsgTable.put("전자서명 생성에 실패했습니다."
                                                                               , "Failed in an digital signature generation."); //0228
		defaultLogMsgTable.put("PBE 키가 아닙니다."
																			   , "Be not PBE key."); //0229
		defaultLogMsgTable.put("PBE Parameter Spec 이 아닙니다."
																			   , "Be not PBE Parameter Spec."); //0230
		// The key starts with ".crl", so it is meant to follow a name supplied elsewhere. The
		// English value starts with "The expiry date of .crl" instead of a separator.
		defaultLogMsgTable.put(".crl의 유효기간이 만료 되었습니다."
																			   , "The expiry date of .crl became expiration."); //0231

		// This entry, code 0247, is placed before 0232 here but last in getEnglishLogCodeTable.
		// Insertion order has no effect on Hashtable lookups, so the placement changes nothing.
		defaultLogMsgTable.put("PKCS7 메시지에서 전자서명 시간을 가져올 수 없습니다."
																			   , "Can not return signed time of PKCS7 message."); //0247
		// Entries 0232 and 0233 form one message in two parts: the first ends mid-sentence with ",
		// " and the second starts with a space, so joining them with some text in between gives a
		// full sentence.
		defaultLogMsgTable.put(" CRL을 저장소로 부터 획득 하던 중 "
																			   , " CRL : While acquisition does CRL from storages, "); //0232
		defaultLogMsgTable.put(" 에러가 발생했습니다."
																			   , " error occurred."); //0233
		defaultLogMsgTable.put("의 AKI 키정보가 일치하지 않습니다."
																			   , " AKI key information is not matched."); //0234
		defaultLogMsgTable.put("의 AKI Subject와 Issuer가 일치하지 않습니다."
																			   , " AKI Subject and Issuer are not matched."); //0235
		defaultLogMsgTable.put("의 AKI Subject와 Issuer 일련번호가 일치하지 않습니다."
																			   , " AKI Subject and Issuer serial numbers are not matched."); //0236
		// Entries 0237 to 0246 are sentence pieces that name two certificates in turn. Values
		// ending in " and " must be followed by a second name and a closing fragment such as 0238
		// or 0240, so their trailing spaces are part of the value.
		defaultLogMsgTable.put(" 의 AuthorityKeyIdentifier와 "
																			   , "'s AuthorityKeyIdentifier and "); //0237
		defaultLogMsgTable.put("의 AuthorityKeyIdentifier가 일치하지 않습니다."
																			   , "'s AuthorityKeyIdentifier are not matched."); //0238
		defaultLogMsgTable.put(" 의 발급자 명과 "
																			   , "'s issuer name and "); //0239
		defaultLogMsgTable.put("의 발급자가 일치 하지 않습니다."
																			   , "'s issuer name are not matched."); //0240
		defaultLogMsgTable.put("은 다음과 같은 사유로 폐지된 인증서 입니다. 폐지사유 : "
																			   , " is certificate mouths abolished by the following thought. Abolition reason : "); //0241
		defaultLogMsgTable.put("인증서의 CRL 배포점과 "
																			   , "certificate's CRL release point and "); //0242
		defaultLogMsgTable.put("의 CRL 배포점이 일치 하지 않습니다."
																			   , "'s CRL release point does not matched."); //0243
		defaultLogMsgTable.put(") 인증서의 "
																			   , ") certificate's "); //0244
		// This key differs from 0239's only by the missing leading space and the missing trailing
		// space. Because the keys differ, both entries exist, and both give "'s issuer name and ".
		defaultLogMsgTable.put("의 발급자 명과"
																			   , "'s issuer name and "); //0245
		defaultLogMsgTable.put("의 소유자 명이 일치하지 않습니다."
																			   , "'s owner name are not matched."); //0246

		// Returns the filled table to the caller. Nothing in the class keeps a reference to it
		// after that.
		return defaultLogMsgTable;
 	}


	/**
	 * Builds the table that convertLogLang searches, keyed by "Error" plus a numeric suffix. It
	 * creates a new Hashtable on each call and keeps nothing between calls.
	 */
	private java.util.Hashtable getEnglishLogCodeTable() throws Exception{

		java.util.Hashtable defaultLogMsgTable = null;

		// A fresh Hashtable is created on each call, so a caller may modify the returned table
		// without affecting later lookups.
		defaultLogMsgTable =  new java.util.Hashtable();
		// The bare key "Error", with no suffix, holds a generic message and is separate from the
		// numbered codes below. A lookup for "Error_" or "Error_0" matches nothing and returns
		// null.
		defaultLogMsgTable.put("Error" , "Exception System log checked");

		// Codes 1 to 99 use a four-digit zero-padded suffix, so code 1 is "Error_0001" and code 99
		// is "Error_0099". Callers must pad to exactly four digits; "Error_001" or "Error_1"
		// returns null from convertLogLang.
		defaultLogMsgTable.put("Error_0001" , "Nothing password file.");
		defaultLogMsgTable.put("Error_0002" , "Private key descrambling failed.");
		defaultLogMsgTable.put("Error_0003" , "Nothing private key file.");
		defaultLogMsgTable.put("Error_0004" , "Symetric key descrambling failed.");
		defaultLogMsgTable.put("Error_0005" , "Base64 String is wrong.");
		defaultLogMsgTable.put("Error_0006" , "Certificate initializing error.");
		defaultLogMsgTable.put("Error_0007" , "Usage : Java PasswdEnc  password  Encrypted password file name.");
		defaultLogMsgTable.put("Error_0008" , "Key generate mode not specified.");
		defaultLogMsgTable.put("Error_0009" , "Message Digest not specified.");
		defaultLogMsgTable.put("Error_0010" , "Not PBE Key.");
		defaultLogMsgTable.put("Error_0011" , "PBE parameters is wrong.");
		defaultLogMsgTable.put("Error_0012" , "private key decoding failed. please check password.");
		defaultLogMsgTable.put("Error_0013" , "Unknown private key type. please check private key file.");
		defaultLogMsgTable.put("Error_0014" , "Descrambled private key decoding failed.");
		defaultLogMsgTable.put("Error_0015" , "Message digest incorrect.");
		defaultLogMsgTable.put("Error_0016" , "Digital signature is wrong");
		defaultLogMsgTable.put("Error_0017" , "Digital signature verification failed. please check key pair correct.");
		defaultLogMsgTable.put("Error_0018" , "Digital signature verification failed.");
		defaultLogMsgTable.put("Error_0019" , "Data is not Base64 encoding type.(Data length error)");
		defaultLogMsgTable.put("Error_0020" , "Data is not Base64 encoding type.(String set error)");
		// From this entry on, the trailing comment repeats the code number. Each value matches the
		// English value that getEnglishLogTable stores under the Korean text with the same number.
		defaultLogMsgTable.put("Error_0021" , "This certificate is not straight DER type."); //0021
		defaultLogMsgTable.put("Error_0022" , "Certificate file not found.");   //0022
		defaultLogMsgTable.put("Error_0023" , "File read error."); 		//0023
		defaultLogMsgTable.put("Error_0024" , "Issuer certificate receive failed.");	//0024
		defaultLogMsgTable.put("Error_0025" , "Certificate file not found."); //0025
		defaultLogMsgTable.put("Error_0026" , "Certificate decoding failed.");		//0026
		defaultLogMsgTable.put("Error_0027" , "Connecting failed to directory server.");	//0027
		defaultLogMsgTable.put("Error_0028" , "Convert error : PEM type certificate to DER type certificate.");	//0028
		defaultLogMsgTable.put("Error_0029" , "Public key information is wrong.");		//0029
		defaultLogMsgTable.put("Error_0030" , "Certificate' real name & input real name is not agree.");	//0030
		defaultLogMsgTable.put("Error_0031" , "Random Base64 decoding failed.");					//0031
		defaultLogMsgTable.put("Error_0032" , "Random value is wrong.");							//0032
		defaultLogMsgTable.put("Error_0033" , "Generate subjectAltName object failed.");			//0033
		defaultLogMsgTable.put("Error_0034" , "Certificate' real name & input real name is not agree.");	//0034
		defaultLogMsgTable.put("Error_0035" , "VID Hash algorithm is wrong.");	 //0035
		defaultLogMsgTable.put("Error_0036" , "Zenvetia provider is not registered."); //0036
		defaultLogMsgTable.put("Error_0037" , "Hash value is not coincide.");      //0037
		defaultLogMsgTable.put("Error_0038" , "Root certificate invalid.");        //0038
		defaultLogMsgTable.put("Error_0039" , "Top layer certificate authority public key algorithm."); //0039
		defaultLogMsgTable.put("Error_0040" , "Top layer certificate authority public key parameter."); //0040
		// Values such as 0041, 0047, 0049 and 0050 start with " : " and are returned by
		// convertLogLang exactly as stored. A caller is expected to put a subject such as a
		// certificate name in front of them.
		defaultLogMsgTable.put("Error_0041" , " : Digital signature verification failed."); //0041
		defaultLogMsgTable.put("Error_0042" , "Certificate invalid."); //0042
		defaultLogMsgTable.put("Error_0043" , "Issuer name & certificate owner name not coincide."); //0043
		defaultLogMsgTable.put("Error_0044" , "Certificate NameConstraints is wrong."); //0044
		defaultLogMsgTable.put("Error_0045" , "Certificate policy verification failed."); //0045
		defaultLogMsgTable.put("Error_0046" , "nothing BC field."); //0046
		defaultLogMsgTable.put("Error_0047" , " : BasicConstraints information is wrong."); //0047
		defaultLogMsgTable.put("Error_0048" , "Max length of certification path is wrong."); //0048
		defaultLogMsgTable.put("Error_0049" , " : Goal setting of key usage is wrong."); //0049
		defaultLogMsgTable.put("Error_0050" , " : A key use expansion field worked wrong."); //0050
		defaultLogMsgTable.put("Error_0051" , "Failed in certificate policy verification."); //0051
		defaultLogMsgTable.put("Error_0052" , "The expiry date of a user certificate expired"); //0052
		defaultLogMsgTable.put("Error_0053" , "The CA certificate expired."); //0053
		defaultLogMsgTable.put("Error_0054" , "Failed to CA directory server connection."); //0054
		defaultLogMsgTable.put("Error_0055" , "A folder to save a certificate and CRL does not exist."); //0055
		defaultLogMsgTable.put("Error_0056" , "Failed to initialization accessed CA directory server."); //0056
		defaultLogMsgTable.put("Error_0057" , "Were not able to get a CA certificate."); //0057
		defaultLogMsgTable.put("Error_0058" , "The expiry date of a ROOT CA certificate was expired."); //0058
		defaultLogMsgTable.put("Error_0059" , "Failed to ROOT CA directory server connection."); //0059
		defaultLogMsgTable.put("Error_0060" , "Did failure to initialization accessed ROOT CA directory server."); //0060
		defaultLogMsgTable.put("Error_0061" , "Cannot get a certificate of ROOT CA."); //0061
		defaultLogMsgTable.put("Error_0062" , "failed to digital signature verification of a Root CA certificate."); //0062
		defaultLogMsgTable.put("Error_0063" , "The expiry date of ROOT crl was expired."); //0063
		defaultLogMsgTable.put("Error_0064" , "A failure in LDAP server during connection."); //0064
		defaultLogMsgTable.put("Error_0065" , "Failed to an ARL generation."); //0065
		defaultLogMsgTable.put("Error_0066" , "Failed to digital signature verification of ARL."); //0066
		defaultLogMsgTable.put("Error_0067" , "Cannot get an effective ROOT CA certificate."); //0067
		defaultLogMsgTable.put("Error_0068" , "Cannot get an effective CA certificate."); //0068
		defaultLogMsgTable.put("Error_0069" , "Failed to digital signature verification of a CA certificate."); //0069
		defaultLogMsgTable.put("Error_0070" , "Cannot get CRL at CA directory server. read at files."); //0070
		defaultLogMsgTable.put("Error_0071" , "Cannot read CRL at a file."); //0071
		defaultLogMsgTable.put("Error_0072" , "The CRL expiry date to read at files expired."); //0072
		defaultLogMsgTable.put("Error_0073" , "The expiry date of user CRL was expired."); //0073
		defaultLogMsgTable.put("Error_0074" , "Were not able to get CRL at CA directory server."); //0074
		defaultLogMsgTable.put("Error_0075" , "Failed to digital signature verification of a user certificate."); //0075
		defaultLogMsgTable.put("Error_0076" , "Failed in digital signature verification of CRL."); //0076
		defaultLogMsgTable.put("Error_0077" , "A user certificate is the certificate which was already abolished."); //0077
		defaultLogMsgTable.put("Error_0078" , "The expiry date of CRL expired."); //0078
		defaultLogMsgTable.put("Error_0079" , "User certificate was abolished."); //0079
		defaultLogMsgTable.put("Error_0080" , "KeyID of an AKI field of a certificate and an AKI field of CRL is not matched."); //0080
		// Codes 0081 to 0084 return labels rather than errors. Values 0082 to 0084 begin with
		// "\n", so printing them puts each label on its own line after the text before it.
		defaultLogMsgTable.put("Error_0081" , "Original data value : "); //0081
		defaultLogMsgTable.put("Error_0082" , "\nAn encrypted SEED Key value : "); //0082
		defaultLogMsgTable.put("Error_0083" , "\nData value encrypted to a symmetric key : "); //0083
		defaultLogMsgTable.put("Error_0084" , "\nA decrypted SEED Key value : "); //0084
		defaultLogMsgTable.put("Error_0085" , "Be the initialization method which cannot apply to symmetric key algorithm."); //0085
		defaultLogMsgTable.put("Error_0086" , "Not supported to designated algorithm."); //0086
		defaultLogMsgTable.put("Error_0087" , "Cannot find the designated service Provider."); //0087
		defaultLogMsgTable.put("Error_0088" , "Not supported to designated Padding format."); //0088
		defaultLogMsgTable.put("Error_0089" , "An error related to a certificate occurred."); //0089
		defaultLogMsgTable.put("Error_0090" , "A key for encryption is not correct."); //0090
		defaultLogMsgTable.put("Error_0091" , "Failed in initialization for RSA encryption."); //0091
		defaultLogMsgTable.put("Error_0092" , "Be the initialization method which cannot apply to public key algorithm."); //0092
		defaultLogMsgTable.put("Error_0093" , "Be wrong symmetric key. Key length was wrong, or null."); //0093
		defaultLogMsgTable.put("Error_0094" , "Not supported to Key Spec of designated algorithm."); //0094
		defaultLogMsgTable.put("Error_0095" , "encryption module Initialization was not run."); //0095
		defaultLogMsgTable.put("Error_0096" , "A block size for encryption is not correct."); //0096
		defaultLogMsgTable.put("Error_0097" , "Padding for encryption is not correct."); //0097
		defaultLogMsgTable.put("Error_0098" , "Algorithm for encryption is not correct."); //0098
		defaultLogMsgTable.put("Error_0099" , " : Failed to data enciphering."); //0099
		// From code 100 on, the suffix is "00" followed by the three-digit number, not four
		// digits. For example, code 100 is "Error_00100" and code 247 is "Error_00247", so a
		// caller that pads every code to four digits gets null for these.
		defaultLogMsgTable.put("Error_00100" , "A key for decipherment is not correct."); //0100
		defaultLogMsgTable.put("Error_00101" , "The Base64 encoding was wrong."); //0101
		defaultLogMsgTable.put("Error_00102" , "A block size for decipherment is not correct."); //0102
		defaultLogMsgTable.put("Error_00103" , "Please confirm public key private key."); //0103
		defaultLogMsgTable.put("Error_00104" , "Algorithm for decipherment is not correct."); //0104
		defaultLogMsgTable.put("Error_00105" , " : Failed in data decipherment."); //0105
		defaultLogMsgTable.put("Error_00106" , "Cannot find a file to verify PKCS#7 signature."); //0106
		defaultLogMsgTable.put("Error_00107" , "While read a PKCS#7 file, an error occurred."); //0107
		defaultLogMsgTable.put("Error_00108" , "A file path to save the original was wrong."); //0108
		// Codes 109 and 120 return the same text, as do 123 and 127, and 22 and 25. A message
		// string alone cannot identify the code that produced it.
		defaultLogMsgTable.put("Error_00109" , "Cannot find an original file."); //0109
		defaultLogMsgTable.put("Error_00110" , "While read an original file, an error occurred."); //0110
		defaultLogMsgTable.put("Error_00111" , "Be not normal PKCS#7 messages."); //0111
		defaultLogMsgTable.put("Error_00112" , "Failed in symmetric key decipherment. Please confirm pair of key matched."); //0112
		defaultLogMsgTable.put("Error_00113" , "Designated file do not exist."); //0113
		defaultLogMsgTable.put("Error_00114" , "While read a file, input/output error occurred."); //0114
		defaultLogMsgTable.put("Error_00115" , "Cannot find private key file."); //0115
		defaultLogMsgTable.put("Error_00116" , "Private key for PEM type is not correct."); //0116
		defaultLogMsgTable.put("Error_00117" , "Incorrect password or damaged private key."); //0117
		defaultLogMsgTable.put("Error_00118" , "Unknown private key type."); //0118
		defaultLogMsgTable.put("Error_00119" , "There is not identify information to private key file."); //0119
		defaultLogMsgTable.put("Error_00120" , "Cannot find an original file."); //0120
		defaultLogMsgTable.put("Error_00121" , "initialization work for encryption has failed."); //0121
		defaultLogMsgTable.put("Error_00122" , "Cannot find a file to save data encrypted."); //0122
		defaultLogMsgTable.put("Error_00123" , "An error occurred in a file during read/write."); //0123
		defaultLogMsgTable.put("Error_00124" , "File stream close failed."); //0124
		defaultLogMsgTable.put("Error_00125" , "Cannot find a file encrypted."); //0125
		defaultLogMsgTable.put("Error_00126" , "Cannot find a file that save decipherment data."); //0126
		defaultLogMsgTable.put("Error_00127" , "An error occurred in a file during read/write."); //0127
		// Codes 128 and 129 return a match or no-match result for original and decoded text, which
		// is why an informational line sits under an Error_ key.
		defaultLogMsgTable.put("Error_00128" , "The original string and a decoded string are matched."); //0128
		defaultLogMsgTable.put("Error_00129" , "The original string and a decoded string are not matched."); //0129
		defaultLogMsgTable.put("Error_00130" , "Be not LDAP Protocol."); //0130
		defaultLogMsgTable.put("Error_00131" , "Cannot find relevant algorithm."); //0131
		defaultLogMsgTable.put("Error_00132" , "Cannot find relevant provider."); //0132
		defaultLogMsgTable.put("Error_00133" , "Cannot find file that generate message digest."); //0133
		defaultLogMsgTable.put("Error_00134" , "While read a file, an error occurred."); //0134
		defaultLogMsgTable.put("Error_00135" , "Cannot generate a file that save digest."); //0135
		defaultLogMsgTable.put("Error_00136" , "Wrong answer : "); //0136
		defaultLogMsgTable.put("Error_00137" , "Random number of request and response does not agreement."); //0137
		defaultLogMsgTable.put("Error_00138" , "Failed in certificate verification of OCSP server."); //0138
		defaultLogMsgTable.put("Error_00139" , "Certificate of request and response does not agreement."); //0139
		defaultLogMsgTable.put("Error_00140" , "A digital signature of response message is wrong."); //0140
		defaultLogMsgTable.put("Error_00141" , "generated message from respondents without authority."); //0141
		defaultLogMsgTable.put("Error_00142" , "Incorrect response time"); //0142
		defaultLogMsgTable.put("Error_00143" , "While got Response, an error occurred. --> "); //0143
		defaultLogMsgTable.put("Error_00144" , "The expiry date of an OCSP server certificate expired."); //0144
		defaultLogMsgTable.put("Error_00145" , "The expiry date of a CA certificate was expired."); //0145
		defaultLogMsgTable.put("Error_00146" , "Authentication path of an OCSP server certificate is not valid"); //0146
		defaultLogMsgTable.put("Error_00147" , "Failed in digital signature verification of a ROOT certificate."); //0147
		defaultLogMsgTable.put("Error_00148" , "The expiry date of ARL was expired."); //0148
		defaultLogMsgTable.put("Error_00149" , "Failed in an ARL generation."); //0149
		defaultLogMsgTable.put("Error_00150" , "Failed in digital signature verification of ARL."); //0150
		defaultLogMsgTable.put("Error_00151" , "ROOT certificate was abolished."); //0151
		defaultLogMsgTable.put("Error_00152" , "Failed in electronic signature verification of a CA certificate."); //0152
		defaultLogMsgTable.put("Error_00153" , "CA certificate was abolished."); //0153
		defaultLogMsgTable.put("Error_00154" , "The expiry date of CRL was expired."); //0154
		defaultLogMsgTable.put("Error_00155" , "Failed in a CRL generation."); //0155
		defaultLogMsgTable.put("Error_00156" , "Failed in digital signature verification of CRL."); //0156
		defaultLogMsgTable.put("Error_00157" , "Failed in digital signature verification of an OCSP certificate."); //0157
		defaultLogMsgTable.put("Error_00158" , "OCSP certificate was abolished."); //0158
		defaultLogMsgTable.put("Error_00159" , "Cannot find a file to get a digital signature."); //0159
		defaultLogMsgTable.put("Error_00160" , "PKCS7 message save path name was wrong."); //0160
		defaultLogMsgTable.put("Error_00161" , "Certificate initialization for signature failed. Please confirm certificate state."); //0161
		defaultLogMsgTable.put("Error_00162" , "Cannot find a file to encrypt."); //0162
		defaultLogMsgTable.put("Error_00163" , "Failed in certificate initialization for encryption."); //0163
		defaultLogMsgTable.put("Error_00164" , "Failed in certificate initialization for signature."); //0164
		defaultLogMsgTable.put("Error_00165" , "Failed in signature verification of PKCS#7 message."); //0165
		defaultLogMsgTable.put("Error_00166" , "Cannot find an original file to do a digital signature."); //0166
		defaultLogMsgTable.put("Error_00167" , "Certificate Set did not become initialization."); //0167
		defaultLogMsgTable.put("Error_00168" , "Confirmation does a grade of a relevant certificate, and should use."); //0168
		defaultLogMsgTable.put("Error_00169" , "DN of a user getting input and DN of the certificate which signed are not matched."); //0169
		// Code 170 returns the sample sentence also stored in getEnglishLogTable. It is looked up
		// like any other code.
		defaultLogMsgTable.put("Error_00170" , "Be test character string.Please continuously do to the following rope if too long after in this way having turned over by Enter."); //0170
		defaultLogMsgTable.put("Error_00171" , "Were not DER type certificates, or a certificate format was wrong."); //0171
		defaultLogMsgTable.put("Error_00172" , "Wrong format certificate."); //0172
		defaultLogMsgTable.put("Error_00173" , "While read private key file, an error occurred."); //0173
		defaultLogMsgTable.put("Error_00174" , "failed to a PKCS7 DATA generation."); //0174
		defaultLogMsgTable.put("Error_00175" , "PKCS7 Message type was wrong."); //0175
		defaultLogMsgTable.put("Error_00176" , "Algorithm name was wrong."); //0176
		defaultLogMsgTable.put("Error_00177" , "Service provider registration was wrong."); //0177
		defaultLogMsgTable.put("Error_00178" , "Exception occurred when doing signature."); //0178
		defaultLogMsgTable.put("Error_00179" , "error occurred during digital signature."); //0179
		defaultLogMsgTable.put("Error_00180" , "Be not Base64 strings."); //0180
		defaultLogMsgTable.put("Error_00181" , "An error occurred during digital signature verification."); //0181
		defaultLogMsgTable.put("Error_00182" , "failed to SeedKey decipherment."); //0182
		defaultLogMsgTable.put("Error_00183" , "Be not Base64 values."); //0183
		defaultLogMsgTable.put("Error_00184" , "Signature failed."); //0184
		defaultLogMsgTable.put("Error_00185" , "Failed in signature verification."); //0185
		defaultLogMsgTable.put("Error_00186" , "Be the key formats that are not valid."); //0186
		defaultLogMsgTable.put("Error_00187" , "Failed in digital signature Update."); //0187
		defaultLogMsgTable.put("Error_00188" , "While did digital signature, an error occurred."); //0188
		defaultLogMsgTable.put("Error_00189" , "While dealt with a certificate for signature verification, an error occurred."); //0189
		defaultLogMsgTable.put("Error_00190" , "Failed in initialization in signature verification."); //0190
		defaultLogMsgTable.put("Error_00191" , "Failed in digital signature verification Update."); //0191
		defaultLogMsgTable.put("Error_00192" , "Failed in signature verification. Please confirm pair of key matched."); //0192
		defaultLogMsgTable.put("Error_00193" , "Failed in signature verification. Please confirm original string."); //0193
		defaultLogMsgTable.put("Error_00194" , "Key value cannot be NULL."); //0194
		defaultLogMsgTable.put("Error_00195" , "Error occurred during symmetric key encryption initialization."); //0195
		defaultLogMsgTable.put("Error_00196" , "Be the formal symmetric keys which are not correct."); //0196
		defaultLogMsgTable.put("Error_00197" , "An encryption initialization process was not normally executed"); //0197
		defaultLogMsgTable.put("Error_00198" , "Be wrong time stamp token value."); //0198
		defaultLogMsgTable.put("Error_00199" , "Failed to time stamp token decoding."); //0199
		defaultLogMsgTable.put("Error_00200" , "Were not able to get an answer from TSA server."); //0200
		defaultLogMsgTable.put("Error_00201" , "Failed in response message verification."); //0201
		defaultLogMsgTable.put("Error_00202" , "Failed in SubjectPublicKeyInfo decoding."); //0202
		defaultLogMsgTable.put("Error_00203" , "Wrong Asn1 tag numbers of ResponseExtensions."); //0203
		defaultLogMsgTable.put("Error_00204" , "OID of ResponseExtensions was wrong."); //0204
		defaultLogMsgTable.put("Error_00205" , "Time stamp message digest requested and digest responded to are different."); //0205
		defaultLogMsgTable.put("Error_00206" , "Key use information of a certificate is not correct."); //0206
		defaultLogMsgTable.put("Error_00207" , "Key use OID of a certificate is not correct."); //0207
		defaultLogMsgTable.put("Error_00208" , "Nonce value does not do an agreement."); //0208
		defaultLogMsgTable.put("Error_00209" , "Be the TSA certificates which are not valid."); //0209
		defaultLogMsgTable.put("Error_00210" , "Be TSA certificates having passed by the expiry date."); //0210
		defaultLogMsgTable.put("Error_00211" , "Failed in a certificate search at directory server."); //0211
		// The value states the revocation reason range as running from 7 to 1; the text is
		// returned as stored, without any check on a reason value.
		defaultLogMsgTable.put("Error_00212" , "There must be a certificate abolition reason between 7 to 1."); //0212
		defaultLogMsgTable.put("Error_00213" , "User unique name are not matched."); //0213
		defaultLogMsgTable.put("Error_00214" , "A resident (an operator) registered number is not same."); //0214
		defaultLogMsgTable.put("Error_00215" , "User ID is not same."); //0215
		defaultLogMsgTable.put("Error_00216" , "Did not login to CA server"); //0216
		defaultLogMsgTable.put("Error_00217" , "Be wrong foreigner registered numbers."); //0217
		defaultLogMsgTable.put("Error_00218" , "Be the wrong resident registration numbers."); //0218
 		defaultLogMsgTable.put("Error_00219" , "Be wrong operator registered numbers."); //0219
		defaultLogMsgTable.put("Error_00220" , "Be wrong resident/foreigner/operator registered numbers. Please input except '-'."); //0220
		// Codes 221 to 224 start with " : " and report a right or false registration number. A
		// caller puts the checked number in front of them.
		defaultLogMsgTable.put("Error_00221" , " : Right resident registration number !"); //0221
		defaultLogMsgTable.put("Error_00222" , " : False resident registration number !"); //0222
		defaultLogMsgTable.put("Error_00223" , " : Right operator registered number !"); //0223
		defaultLogMsgTable.put("Error_00224" , " : False operator registered number !"); //0224
		defaultLogMsgTable.put("Error_00225" , "Cannot login to CA server."); //0225
		defaultLogMsgTable.put("Error_00226" , "Failed in data transmission to CA server."); //0226
		defaultLogMsgTable.put("Error_00227" , "Failed in data receipt from CA server."); //0227
		defaultLogMsgTable.put("Error_00228" , "Failed in an digital signature generation."); //0228
		defaultLogMsgTable.put("Error_00229" , "Be not PBE key."); //0229
		defaultLogMsgTable.put("Error_00230" , "Be not PBE Parameter Spec."); //0230
		defaultLogMsgTable.put("Error_00231" , "The expiry date of .crl became expiration."); //0231

		// Codes 232 to 246 have no trailing number comments, but their suffixes follow the same
		// "00" plus three-digit rule. Several of them are sentence pieces that callers join in
		// order, such as 237 with 238 and 239 with 240.
		defaultLogMsgTable.put("Error_00232" , " CRL : While acquisition does CRL from storages, ");
		defaultLogMsgTable.put("Error_00233" , " error occurred.");
		defaultLogMsgTable.put("Error_00234" , " AKI key information is not matched.");
		defaultLogMsgTable.put("Error_00235" , " AKI Subject and Issuer are not matched.");
		defaultLogMsgTable.put("Error_00236" , " AKI Subject and Issuer serial numbers are not matched.");
		defaultLogMsgTable.put("Error_00237" , "'s AuthorityKeyIdentifier and ");
		defaultLogMsgTable.put("Error_00238" , "'s AuthorityKeyIdentifier are not matched.");
		defaultLogMsgTable.put("Error_00239" , "'s issuer name and ");
		defaultLogMsgTable.put("Error_00240" , "'s issuer name are not matched.");
		// The value begins with a space and ends with "Abolition reason : ". A certificate name
		// goes before it and the reason text after it.
		defaultLogMsgTable.put("Error_00241" , " is certificate mouths abolished by the following thought. Abolition reason : ");
		defaultLogMsgTable.put("Error_00242" , "certificate's CRL release point and ");
		defaultLogMsgTable.put("Error_00243" , "'s CRL release point does not matched.");
		defaultLogMsgTable.put("Error_00244" , ") certificate's ");
		defaultLogMsgTable.put("Error_00245" , "'s issuer name and ");
		defaultLogMsgTable.put("Error_00246" , "'s owner name are not matched.");
		// Code 247 is the highest suffix in the table. A lookup for any higher code, or any gap in
		// the numbering, returns null from convertLogLang.
		defaultLogMsgTable.put("Error_00247" , "Can not return signed time of PKCS7 message."); //0247
		// Returns the populated table to convertLogLang, which reads one value from it and then
		// drops it, so each lookup builds and discards its own copy.
		return defaultLogMsgTable;
        	}
}
