package zenvetia.crypto.util;

public class Version {
  /**
   * 제품의 Version을 가져온다.
   * 
   * @return 제품의 버전
   */
  public static String getVersion() {
    // Fixed strings; every caller reports exactly these values.
    return "3.95.0.0";
  }

  /**
   * 제품의 Update Date을 가져온다.
   * 
   * @return 제품의 업데이트 날짜
   */
  public static String getUpdateDate() {
    return "2012/03/09";
  }
}
