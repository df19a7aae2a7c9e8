package zenvetia.crypto.util;

/**
 * <p><strong>ByteUtil</strong>에서는 byte 에 대한 유틸리티함수를 제공한다. </p>
 */
public class ByteUtil {

	/**
	 * byte[] 을 int 로 변환 
	 * @param data byte[] 데이타
	 * @return int 값 
	 */	
	public static int byteToint(byte[] data) {
		  // Reads data[0..3] as a big-endian int, e.g. {0x00,0x00,0x01,0x02} gives 258; data needs
		  // at least four bytes.
		  int result = 0;
		  int sizeOfint = 4;
		  int buf = 0;
		  for(int i=0; i<sizeOfint; i++){
		   // Masking with 0xff stops sign extension, so byte 0x80 adds 128 rather than -128.
		   buf = ((int)data[i] & 0xff);
		   result = (result | (buf << ((sizeOfint-i-1)*8)));
		   buf = 0;
		  }
		  return result;
	 }
		 
	/**
	 * int 을 byte[] 으로 변환
	 * @param n int값
	 * @return byte[] 값
	 */
	public static byte[] intToByte(int n) {
		int sizeOfint = 4;
		byte[] result = new byte[sizeOfint];
		for(int i=0; i<sizeOfint; i++){
			result[i] = (byte)(n>>> ((sizeOfint-i-1)*8));
		}
		return result;
	}

}
