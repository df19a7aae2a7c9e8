/*
 * Packs an algorithm/mode string, an IV and a symmetric key into one byte array and reads them
 * back out. Byte 0 holds a one-byte code chosen from the name and mode, bytes 1 to 16 hold the IV,
 * and the key follows from byte 17. algorithmCode2AlgorithmName, getIv and getSymetricKey each
 * read a part of the layout that codeIvKey2Structure writes. When the algorithm string can't be
 * parsed, the builder records errorMsg and errorCode, and getErrorMsg returns them later.
 */
package zenvetia.crypto.util;

import java.util.StringTokenizer;

public class StructureKeyUtil {
	protected String       errorMsg;
	protected String       errorCode        = "Error";
	protected String       stackTraceMsg;
	protected Debug        debug;
	
	/**
	 * 구조: [0] 알고리즘 코드, [1~16] IV, [17~] 대칭키
	 */
	public byte[] codeIvKey2Structure(String algorithm,byte[] symetricKey, byte[] iv){
		int  dataLength = symetricKey.length;
		// The 17 extra bytes are one code byte plus a fixed 16-byte IV slot, so a 16-byte key
		// gives a 33-byte structure.
		byte[] returnData = new byte[dataLength + 17];
		String algName = null;
		String algMode = null;

		try{
			// Only the first two "/" tokens are used, so "SEED/CBC/PKCS5" gives SEED and CBC. A
			// string with no "/" makes the second nextToken throw, and the method returns null.
			StringTokenizer st = new StringTokenizer(algorithm,"/");
			algName = st.nextToken();
			algMode = st.nextToken();

		}catch(Exception _nsae){
			errorMsg="지정한 알고리즘을 지원하지 않습니다.";
    		errorCode="Error_0086";
			stackTraceMsg=Debug.logException(_nsae);
			return null;
		}

		// An unmatched name or mode leaves byte 0 at 0, which algorithmCode2AlgorithmName maps to
		// null.
		if(algName.equals("SEED")){	
			if (algMode.equals("CBC")) {
				returnData[0] = (byte) 0x11;
			} else if (algMode.equals("ECB")) {
				returnData[0] = (byte) 0x12;
			} else if (algMode.equals("OFB")) {
				returnData[0] = (byte) 0x13;
			} else if  (algMode.equals("CFB")) {
				returnData[0] = (byte) 0x14;
			} else if  (algMode.equals("MAC")) {
				returnData[0] = (byte) 0x15;
			}
		}else if(algName.equals("DES")){
			if (algMode.equals("CBC")) {
				returnData[0] = (byte) 0x21;
			} else if (algMode.equals("ECB")) {
				returnData[0] = (byte) 0x22;
			} else if (algMode.equals("CFB")) {
				returnData[0] = (byte) 0x24;
			} else if (algMode.equals("EDE")) {
				returnData[0] = (byte) 0x26;
			} else if (algMode.equals("EDE3")) {
				returnData[0] = (byte) 0x27;
			} 
		}else if(algName.equals("ARIA")){
			if (algMode.equals("CBC")) {
				returnData[0] = (byte) 0x31;
			} else if (algMode.equals("ECB")) {
				returnData[0] = (byte) 0x32;
			} else if (algMode.equals("OFB")) {
				returnData[0] = (byte) 0x33;
			} else if (algMode.equals("CFB")) {
				returnData[0] = (byte) 0x34;
			}
		}

		// A shorter IV is zero-filled and a longer one is cut to its first 16 bytes. For example,
		// an 8-byte IV fills bytes 1 to 8 and leaves 9 to 16 as zeros.
		for(int i = 0; i < 16; i++) {
			if(i < iv.length )
				returnData[i+1] = iv[i];
			else
				returnData[i+1] = 0;
		} 
		
		for(int i = 0; i < dataLength; i++) {
			returnData[i+17] = symetricKey[i];
		} 

		return returnData;
	}


	/**
	 * Every known code maps back to its name and mode with "/PKCS5" added. An unknown code gives
	 * null, and so does an empty array, because the index exception is swallowed.
	 */
	protected String algorithmCode2AlgorithmName(byte[] structureKey){

		String algorithmNameMode = null;

		try{

			if (structureKey[0] == ((byte) 0x11)) {
				algorithmNameMode = "SEED/CBC/PKCS5";	
			} 

			if (structureKey[0] == ((byte) 0x12)) {
				algorithmNameMode = "SEED/ECB/PKCS5";
			}
	
			if (structureKey[0] == ((byte) 0x13)) {
				algorithmNameMode = "SEED/OFB/PKCS5";
			}
			
			if (structureKey[0] == ((byte) 0x14)) {
				algorithmNameMode = "SEED/CFB/PKCS5";
			}

			if (structureKey[0] == ((byte) 0x15)) {
				algorithmNameMode = "SEED/MAC/PKCS5";
			}

			if (structureKey[0] == ((byte) 0x21)) {
				algorithmNameMode = "DES/CBC/PKCS5";
			}

			if (structureKey[0] == ((byte) 0x22)) {
				algorithmNameMode = "DES/ECB/PKCS5";
			}
		
			if (structureKey[0] == ((byte) 0x24)) {
				algorithmNameMode = "DES/CFB/PKCS5";
			}

			if (structureKey[0] == ((byte) 0x26)) {
				algorithmNameMode = "DES/EDE/PKCS5";
			}

			if (structureKey[0] == ((byte) 0x27)) {
				algorithmNameMode = "DES/EDE3/PKCS5";
			}

			if (structureKey[0] == ((byte) 0x31)) {
				algorithmNameMode = "ARIA/CBC/PKCS5";
			}

			if (structureKey[0] == ((byte) 0x32)) {
				algorithmNameMode = "ARIA/ECB/PKCS5";
			}
			
			if (structureKey[0] == ((byte) 0x33)) {
				algorithmNameMode = "ARIA/OFB/PKCS5";
			}

			if (structureKey[0] == ((byte) 0x34)) {
				algorithmNameMode = "ARIA/CFB/PKCS5";
			}
		} catch(Exception e){

		}
		return algorithmNameMode;
	}


	protected byte[] getIv(byte[] structureKey) throws Exception{

		byte[] iv = new byte[16];
		int  dataLength = 16;

		// DES 계열은 8바이트 IV
		if( (structureKey[0] == ((byte) 0x21)) || (structureKey[0] == ((byte) 0x22)) || (structureKey[0] == ((byte) 0x23)) || (structureKey[0] == ((byte) 0x24)) || (structureKey[0] == ((byte) 0x26)) || (structureKey[0] == ((byte) 0x27)) ) {
			dataLength = 8;
			iv = new byte[8];
		}

		try{

			// For the DES codes only 8 bytes are read, so the zero padding in bytes 9 to 16 is
			// dropped. A structure too short for the IV throws, and the exception is rethrown.
			for(int i = 0; i < dataLength; i++) {
				iv[i] = structureKey[i+1];
			} 
		}catch(Exception e){
			throw e;
		}		
		return iv;
	}


	protected byte[] getSymetricKey(byte[] structureKey) throws Exception{
		// An array shorter than 17 bytes gives a negative length, and the allocation below throws
		// outside the try.
		int  dataLength = structureKey.length - 17;
		byte[] symetricKey = new byte[dataLength];

		try{
			for(int i = 0; i < dataLength; i++) {
				symetricKey[i] = structureKey[i+17];
			} 
		}catch(Exception e){
			throw e;
		}
		return symetricKey;
	}
	
	/**
	 * 에러 메시지를 반환한다.<br>
	 * @param langMode 언어 모드 <br><br>
	 * 1. 한국어 : 1 <br>
	 *    English      :  2 
	 * @return 에러 메시지
	 */
	public String      getErrorMsg(String langMode){
	  CommonLog      commonLog			 = new CommonLog();
		
		// "1" returns errorMsg, which stays null until a failure sets it. "2" converts errorCode,
		// which defaults to "Error", through CommonLog. Any other mode gets a fixed hint string.
		if(langMode.equals("1")){
			return errorMsg;
		}else if(langMode.equals("2")){ 
			return commonLog.convertLogLang(errorCode, langMode);
		}
		return "1: Korean, 2: English Error Message return. language mode check.";
	}
}
