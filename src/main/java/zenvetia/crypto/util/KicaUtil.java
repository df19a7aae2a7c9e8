package zenvetia.crypto.util;

/**
 * <p>바이트 비교, 16진 문자열, 고정 길이 숫자 문자열 유틸리티 </p>
 */
public class KicaUtil {

	/**
	 * 두 바이트 배열의 내용이 같은지 비교
	 * @param a 비교 대상
	 * @param b 비교 대상
	 * @return 길이와 내용이 같으면 true
	 */
	public static boolean equalsBinData(byte[] a, byte[] b) {
		return java.util.Arrays.equals(a, b);
	}

	/**
	 * 바이트 배열을 16진 문자열(소문자)로 변환
	 * @param data 데이타
	 * @return 16진 문자열
	 */
	public static String toHexString(byte[] data) {
		StringBuffer sb = new StringBuffer(data.length * 2);
		for (int i = 0; i < data.length; i++) {
			sb.append(Character.forDigit((data[i] >> 4) & 0x0f, 16));
			sb.append(Character.forDigit(data[i] & 0x0f, 16));
		}
		return sb.toString();
	}

	/**
	 * 숫자를 앞을 0으로 채운 10자리 문자열로 변환
	 * @param n 숫자
	 * @return 10자리 문자열 (예: 123 -> "0000000123")
	 */
	public static String tenDigitNumber(int n) {
		return String.format("%010d", n);
	}

	/**
	 * 숫자 문자들의 바이트 배열을 int 로 변환 (예: "0000000123" -> 123)
	 * @param chars 숫자 문자들
	 * @return int 값
	 * @throws NumberFormatException 숫자가 아닌 문자가 있는 경우
	 */
	public static int charsToDigit(byte[] chars) {
		return Integer.parseInt(new String(chars));
	}
}
