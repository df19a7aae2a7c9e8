package zenvetia.crypto.util;

/**
 * <p>Title: base64 형식이 잘못된 경우의 예외 처리를 담당하는 Class
 */


public class InvalidBase64Exception
	extends Exception {

	/**
	 * 생성자
	 */
	public InvalidBase64Exception() {}

    /**
    * 에러 메시지를 입력받는 생성자
    * @param msg [IN] 에러 메시지
    */
	public InvalidBase64Exception(String msg) {
	
		super(msg);
	}
}
