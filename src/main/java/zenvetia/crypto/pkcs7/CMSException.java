/*
 * Checked exception for CMS processing failures, such as certificate path errors, with an optional
 * message.
 */
package zenvetia.crypto.pkcs7;

public class CMSException extends Exception{

  public CMSException(){
  }
  
  public CMSException(String msg){
    super(msg);
  }
}
