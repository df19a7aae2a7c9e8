package zenvetia.crypto.util;

/**
 * <p>Base64 인코딩/디코딩 유틸리티 </p>
 */
public class Base64Util {

	/** 줄바꿈 시 한 줄의 문자 수 */
	private static final int LINE_LENGTH = 64;

	/**
	 * Base64 인코딩 (줄바꿈 없음)
	 * @param data 인코딩할 데이타
	 * @return Base64 문자열, data 가 null 이면 null
	 */
	public static String encode(byte[] data) {
		return encode(data, false);
	}

	/**
	 * Base64 인코딩
	 * @param data 인코딩할 데이타
	 * @param lineBreaks true 이면 64 문자마다 "\n" 을 넣는다
	 * @return Base64 문자열, data 가 null 이면 null
	 */
	public static String encode(byte[] data, boolean lineBreaks) {
		if (data == null)
			return null;
		String b64 = java.util.Base64.getEncoder().encodeToString(data);
		if (!lineBreaks)
			return b64;

		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b64.length(); i += LINE_LENGTH) {
			if (i > 0)
				sb.append("\n");
			sb.append(b64.substring(i, Math.min(i + LINE_LENGTH, b64.length())));
		}
		return sb.toString();
	}

	/**
	 * Base64 디코딩. CR, LF, 탭과 공백은 건너뛴다.
	 * @param b64 Base64 문자열
	 * @return 디코딩된 데이타
	 * @throws InvalidBase64Exception 길이나 문자가 Base64 형식이 아닌 경우
	 */
	public static byte[] decode(String b64) throws InvalidBase64Exception {
		StringBuffer sb = new StringBuffer(b64.length());
		for (int i = 0; i < b64.length(); i++) {
			char c = b64.charAt(i);
			if (c == '\r' || c == '\n' || c == ' ' || c == '\t')
				continue;
			if (!((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| c == '+' || c == '/' || c == '='))
				throw new InvalidBase64Exception("Base64 Encoding 형식의 데이터가 아닙니다.(문자세트 오류)");
			sb.append(c);
		}
		if (sb.length() % 4 != 0)
			throw new InvalidBase64Exception("Base64 Encoding 형식의 데이터가 아닙니다.(데이터 길이 오류)");
		try {
			return java.util.Base64.getDecoder().decode(sb.toString());
		}
		catch (IllegalArgumentException e) {
			// '=' 가 끝이 아닌 곳에 있는 경우
			throw new InvalidBase64Exception("Base64 Encoding 형식의 데이터가 아닙니다.(문자세트 오류)");
		}
	}
}
