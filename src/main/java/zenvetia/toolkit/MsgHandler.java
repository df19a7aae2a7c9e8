package zenvetia.toolkit;

import zenvetia.crypto.util.Base64Util;
import zenvetia.crypto.util.KicaUtil;

/**
 * 서명자 DN, 전자 서명값, 시간 정보, 인증서 시리얼 번호로 이루어진 메시지를
 * 생성(compose())하고 분할(parse())하는 기능을 제공한다.
 */
public class MsgHandler {
   private byte[] signerDN;
   private byte[] signature;
   private byte[] timeStamp;
   private String serialNo;
   
   /**
    * 각 항목을 하나의 메시지로 묶고 Base64로 인코딩한다. 앞의 40바이트는
    * 각 항목의 크기와 시리얼 번호를 10자리 숫자로 나타낸다. 오류가 발생하면
    * null을 반환한다.
    * <html>
    * <body bgcolor="#ffffff">
    * <table border="0" align="left">
    *    <tr height="30"><td width="170">Number(byte)</td><td align="left">Message</td></tr>
    *    <tr height="30"><td>10</td><td>size of Signer DN</td></tr>
    *    <tr height="30"><td>10</td><td>size of Signature</td></tr>
    *    <tr height="30"><td>10</td><td>size of Time Stamp</td></tr>
    *    <tr height="30"><td>10</td><td>Serial No</td></tr>
    *    <tr><td colspan=3><hr size=1></td></tr>
    *    <tr height="30"><td>N</td><td>Signer DN</td></tr>
    *    <tr height="30"><td>M</td><td>Signature</td></tr>
    *    <tr height="30"><td>L</td><td>Time Stamp<td></tr>
    * </table>
    * </body>
    * </html>
    * @param signerDN 서명자 DN
    * @param signature 전자 서명값
    * @param timeStamp 시간 정보
    * @param serialNo 인증서 시리얼 번호
    * @return Base64로 인코딩된 메시지
    * @exception Exception
    */
   public String compose(String signerDN, String signature,
                         String timeStamp, String serialNo)
      throws Exception {
      String signedMsg = null;
      
      try {
         StringBuffer retVal = new StringBuffer();
         retVal.append(KicaUtil.tenDigitNumber(signerDN.getBytes().length));
         retVal.append(KicaUtil.tenDigitNumber(signature.length()));
         retVal.append(KicaUtil.tenDigitNumber(timeStamp.length()));
         if (serialNo.length() > 10) throw new NumberFormatException(serialNo);
         retVal.append(String.format("%010d", Long.parseLong(serialNo)));
         retVal.append(signerDN);
         retVal.append(signature);
         retVal.append(timeStamp);
         signedMsg = Base64Util.encode(retVal.toString().getBytes());
      } catch(Exception e) {
      }
      
      return signedMsg;
   }
   
   /**
    * Base64로 인코딩된 메시지를 디코딩하여 각 항목으로 분할한다.
    * 오류가 발생하면 각 항목을 비우고 예외를 던진다.
    * <html>
    * <body bgcolor="#ffffff">
    * <table border="0" align="left">
    *    <tr height="30"><td width="170">Number(byte)</td><td align="left">Message</td></tr>
    *    <tr height="30"><td>10</td><td>size of Signer DN</td></tr>
    *    <tr height="30"><td>10</td><td>size of Signature</td></tr>
    *    <tr height="30"><td>10</td><td>size of Time Stamp</td></tr>
    *    <tr height="30"><td>10</td><td>Serial No</td></tr>
    *    <tr><td colspan=3><hr size=1></td></tr>
    *    <tr height="30"><td>N</td><td>Signer DN</td></tr>
    *    <tr height="30"><td>M</td><td>Signature</td></tr>
    *    <tr height="30"><td>L</td><td>Time Stamp<td></tr>
    * </table>
    * </body>
    * </html>
    * @param b64SignedMsg Base64로 인코딩된 메시지
    * @exception Exception
    */
   public void parse(String b64SignedMsg)
      throws Exception {
      try {
         byte[] signedMsg = Base64Util.decode(b64SignedMsg);
         String tmp = new String(signedMsg);
         
         // first 40-bytes means size of each component.
         int szDN = KicaUtil.charsToDigit(tmp.substring(0, 10).getBytes());
         int szSignature = KicaUtil.charsToDigit(tmp.substring(10, 20).getBytes());
         int szTimeStamp = KicaUtil.charsToDigit(tmp.substring(20, 30).getBytes());
         serialNo = (new StringBuffer(String.valueOf(Long.parseLong(tmp.substring(30, 40))))).toString();
         signerDN = new byte[szDN];
         signature = new byte[szSignature];
         timeStamp = new byte[szTimeStamp];
         System.arraycopy(signedMsg, 40, signerDN, 0, szDN);
         System.arraycopy(signedMsg, 40+szDN, signature, 0, szSignature);
         System.arraycopy(signedMsg, 40+szDN+szSignature, timeStamp, 0, szTimeStamp);
      }catch(Exception e) {
         signerDN = null;
         signature = null;
         timeStamp = null;
         serialNo = null;
         throw e;
      }
   }
   
   /**
    * 서명자 DN을 반환한다.
    * @return 서명자 DN
    */
   public String getSignerDN() { return new String(signerDN); }
   
   /**
    * 인증서 시리얼 번호를 반환한다.
    * @return 인증서 시리얼 번호
    */
   public String getSerialNumber() { return serialNo; }
   
   /**
    * 시간 정보를 반환한다.
    * @return 시간 정보
    */
   public String getTimeStamp() { return new String(timeStamp); }
   
   /**
    * 전자 서명값을 반환한다.
    * @return 전자 서명값
    */
   public String getSignature() { return new String(signature); }
}
