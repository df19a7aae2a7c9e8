package zenvetia.crypto.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * <p>UTF-8 로 저장된 properties 리소스를 읽는 ResourceBundle 유틸리티 </p>
 */
public class Utf8ResourceBundle {

	/**
	 * 기본 로캘로 리소스 번들을 읽는다.
	 * @param baseName 번들 이름 (예: "zenvetia.crypto.util.resource.timezone.timezone")
	 * @return 리소스 번들
	 * @throws java.util.MissingResourceException 리소스가 없는 경우
	 */
	public static ResourceBundle getBundle(String baseName) {
		return ResourceBundle.getBundle(baseName, Locale.getDefault(),
				Utf8ResourceBundle.class.getClassLoader(), new Utf8Control());
	}

	private static class Utf8Control extends ResourceBundle.Control {

		public java.util.List getFormats(String baseName) {
			return FORMAT_PROPERTIES;
		}

		public ResourceBundle newBundle(String baseName, Locale locale, String format,
				ClassLoader loader, boolean reload) throws IOException {
			String resourceName = toResourceName(toBundleName(baseName, locale), "properties");
			InputStream in = loader.getResourceAsStream(resourceName);
			if (in == null)
				return null;
			try {
				return new PropertyResourceBundle(new InputStreamReader(in, "UTF-8"));
			}
			finally {
				in.close();
			}
		}
	}
}
