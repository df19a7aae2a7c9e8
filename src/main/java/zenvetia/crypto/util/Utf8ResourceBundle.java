package zenvetia.crypto.util;

import java.util.ResourceBundle;

/**
 * <p>UTF-8 로 저장된 properties 리소스를 읽는 ResourceBundle 유틸리티 </p>
 */
public class Utf8ResourceBundle {

	/**
	 * 기본 로캘로 리소스 번들을 읽는다. (Java 9 부터 properties 번들은 UTF-8 로 읽힌다.)
	 * @param baseName 번들 이름 (예: "zenvetia.crypto.util.resource.timezone.timezone")
	 * @return 리소스 번들
	 * @throws java.util.MissingResourceException 리소스가 없는 경우
	 */
	public static ResourceBundle getBundle(String baseName) {
		return ResourceBundle.getBundle(baseName);
	}
}
