package zenvetia.crypto.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * <p>파일 입출력 유틸리티 </p>
 */
public class FileUtil {

	/**
	 * 파일의 내용을 모두 읽는다.
	 * @param fileName 파일 이름
	 * @return 파일 내용
	 * @throws java.io.FileNotFoundException 파일이 없는 경우
	 * @throws IOException 읽기 오류
	 */
	public static byte[] readBytesFromFileName(String fileName) throws IOException {
		FileInputStream fis = new FileInputStream(fileName);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = fis.read(buf)) != -1)
				bos.write(buf, 0, len);
			return bos.toByteArray();
		}
		finally {
			fis.close();
		}
	}

	/**
	 * 데이타를 파일에 쓴다. 파일이 있으면 덮어쓴다.
	 * @param data 데이타
	 * @param fileName 파일 이름
	 * @throws IOException 쓰기 오류
	 */
	public static void writeBytesToFile(byte[] data, String fileName) throws IOException {
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			fos.write(data);
		}
		finally {
			fos.close();
		}
	}
}
