/*
 * Encrypts or decrypts a file in fixed-size chunks with CipherUtil using a SEED key, and can
 * compare two files by message digest. encryptFile and decryptFile each open the input stream,
 * initialise the cipher, open the output stream, then loop read, update and write until the input
 * ends. Neither method throws: each failure stores a Korean message in errorMsg and a code in
 * errorCode, closes what it opened and returns false. getErrorMsg returns the stored text, or with
 * mode "2" passes the code to CommonLog.
 */
package zenvetia.crypto.util;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class LargeFileEncryptUtil {

    /**
     * Plaintext is read 3 * 1024 = 3072 bytes at a time.
     */
    private final int ENC_READ_LENGTH = 3*1024 ;
    /**
     * Decryption reads 16 bytes more per chunk than encryption: 3072 + 16 = 3088 bytes.
     */
    private final int DEC_READ_LENGTH = ENC_READ_LENGTH + 16 ;

    /**
     * Both fields keep the last failure only and are not cleared on success, so read them just
     * after a call that returned false.
     */
    public String errorMsg ="";
    private String errorCode = "Error";


    public static void main(String[] args) throws Exception {

        LargeFileEncryptUtil lfe = new LargeFileEncryptUtil() ;
        lfe.doJob(lfe) ;
    }

    /**
     * Runs only the decryption step, from the fixed encFilePath to decFilePath, on the instance
     * passed in; its exceptions are printed, not rethrown.
     */
    public void doJob(LargeFileEncryptUtil lef) throws Exception {

        // 1. 파일경로
        String orgFilePath = "d:/test/encTest/test.dat" ;
        String encFilePath = "d:/test/encTest/test_enc.dat" ;
        String decFilePath = "d:/test/encTest/test_dec.dat" ;

        // 2. SEED KEY
        String seedKey =   "0123456789012345" ;
        // getBytes() with no argument uses the platform default charset.
        byte[] keyBytes = seedKey.getBytes() ;

        //--------------------------------------------------------------
        // 대용량 txt파일 Decrypt
        //--------------------------------------------------------------
        try {
          lef.decryptFile(encFilePath, decFilePath, keyBytes);
        }
        catch (Exception e) {
          e.printStackTrace();
        }
    }


    /**
     * 대용량 파일을 Encrypt 한다.<br>
     * @param orgFile 원문파일
     * @param encFile 암호화 파일
     * @param encKey 암호화 비밀키(KEY)
     * @return 성공 여부(true OR false)
     */
    public boolean encryptFile(String orgFile, String encFile, byte[] encKey) {

        // 1. 암호화할 파일 FILE INPUT STREAM 생성
        FileInputStream fis = null ;
        try {
            // A missing input file returns false with Error_00120 before any cipher or output
            // stream exists.
            fis = new FileInputStream(orgFile) ;
        } catch ( FileNotFoundException fnfe ) {
            this.errorMsg = "원문 파일을 찾을 수 없습니다." ;
            this.errorCode = "Error_00120" ;
            return false ;
        }

        // 2. 파일을 읽을 Buffer 생성
        byte[] readBuffer = new byte[ENC_READ_LENGTH] ;

        // 3. 암호화 부분 초기화
        CipherUtil cu = new CipherUtil() ;
        // On init failure the input stream is the only open resource, so only it is closed.
        boolean bInit = cu.encryptInitBySeed(encKey) ;
        if ( ! bInit ) {
            this.errorMsg = "암호화를 위한 초기화 작업에 실패했습니다." ;
            this.errorCode = "Error_00121" ;
            closeQuietly(fis) ;
            return false ;
        }

        int readLength = 0 ;

        // 4. ENCRYPT 한 BYTE 파일에 쓸 FILEOUTPUTSTREAM 생성
        FileOutputStream fos = null ;
        try {
            fos = new FileOutputStream(encFile) ;
        } catch (FileNotFoundException fnfe ) {
            this.errorMsg = "암호화된 데이터를 저장할 파일을 찾을 수 없습니다." ;
            this.errorCode = "Error_00122" ;
            closeQuietly(fis) ;
            return false ;
        }


        try {
            // The loop ends when read returns -1 at end of file.
            while ( (readLength = fis.read(readBuffer)) > 0 ) {
                // A full read passes the buffer itself. A short read copies just the bytes read,
                // so stale bytes from the previous chunk are not encrypted. For example, a
                // 7000-byte file gives reads of 3072, 3072 and 856 bytes.
                if ( readLength == ENC_READ_LENGTH ) { // return 값이 read 한계와 같을 때
                    byte[] encBytes = cu.encryptUpdate(readBuffer) ;
                    fos.write(encBytes) ;
                } else {
                    byte[] temp = new byte[readLength];
                    System.arraycopy(readBuffer, 0, temp, 0, readLength);
                    byte[] encBytes = cu.encryptUpdate(temp) ;
                    fos.write(encBytes) ;
                }
            }
        } catch (IOException ioe ) {
            this.errorMsg = "파읽에 읽거나 쓰던중 에러가 발생했습니다." ;
            this.errorCode = "Error_00123" ;
            closeQuietly(fis) ;
            closeQuietly(fos) ;
            return false ;
        }

        try {
            // Only reached after the loop ends normally; the error paths above close through
            // closeQuietly instead.
            if ( fis != null ) fis.close() ;
            if ( fos != null ) fos.close() ;
        } catch ( Exception e ) {
            this.errorMsg = "파일스트림을 닫는데 실패했습니다." ;
            this.errorCode = "Error_00124" ;
            return false ;
        }

        cu = null ;
        return true ;
    }

    /**
     * 대용량 파일을 Decrypt 한다.<br>
     * @param encFile 암호화 파일
     * @param decFile 복호화 파일
     * @param encKey 암호화 비밀키(KEY)
     * @return 성공 여부(true OR false)
     */
    public boolean decryptFile(String encFile, String decFile, byte[] encKey) {
        // 1. 복호화할 파일 FILE INPUT STREAM 생성
        FileInputStream fis = null ;
        try {
            fis = new FileInputStream(encFile) ;
        } catch ( FileNotFoundException fnfe ) {
            this.errorMsg = "암호화된 파일을 찾을 수 없습니다." ;
            this.errorCode = "Error_00125" ;
            return false ;
        }

        // 2. 파일을 읽을 Buffer 생성
        byte[] readBuffer = new byte[DEC_READ_LENGTH];

        // 3. 복호화 부분 초기화
        CipherUtil cu = new CipherUtil() ;
        // The return value of decryptInit is not checked, unlike encryptInitBySeed in encryptFile.
        cu.decryptInit(encKey);

        int readLength = 0 ;

        // 4. DECRYPT 한 BYTE 파일에 쓸 FILEOUTPUTSTREAM 생성
        FileOutputStream fos = null ;
        try {
            fos = new FileOutputStream(decFile) ;
        } catch (FileNotFoundException fnfe ) {
            this.errorMsg = "복호화된 데이터를 저장할 파일을 찾을 수 없습니다." ;
            this.errorCode = "Error_00126" ;
            closeQuietly(fis) ;
            return false ;
        }

        try {
            while ( (readLength = fis.read(readBuffer)) > 0 ) {
                if ( readLength == DEC_READ_LENGTH ) { // return 값이 read 한계와 같을 때
                    byte[] encBytes =cu.decryptUpdate(readBuffer)  ;
                    // A null result signals a CipherUtil failure: its own message is copied, but
                    // errorCode keeps its previous value, so getErrorMsg("2") reports that older
                    // code.
                    if ( encBytes == null ) {
                        this.errorMsg = cu.getErrorMsg() ;
                        closeQuietly(fis) ;
                        closeQuietly(fos) ;
                        return false ;
                    }
                    fos.write(encBytes) ;
                } else {
                    // The same copy as in encryptFile: a short last read, such as 904 of 3088
                    // bytes, is trimmed before decryptUpdate.
                    byte[] temp = new byte[readLength];
                    System.arraycopy(readBuffer, 0, temp, 0, readLength);
                    byte[] encBytes = cu.decryptUpdate(temp) ;
                    if ( encBytes == null ) {
                        this.errorMsg = cu.getErrorMsg() ;
                        closeQuietly(fis) ;
                        closeQuietly(fos) ;
                        return false ;
                    }
                    fos.write(encBytes) ;
                }
            }
        } catch (IOException ioe ) {
            this.errorMsg = "파읽에 일거나 쓰던중 에러가 발생했습니다." ;
            this.errorCode = "Error_00127" ;
            closeQuietly(fis) ;
            closeQuietly(fos) ;
            return false ;
        }

        try {
            if ( fis != null ) fis.close() ;
            if ( fos != null ) fos.close() ;
        } catch ( Exception e ) {
            this.errorMsg = "파일스트림을 닫는데 실패했습니다." ;
            this.errorCode = "Error_00124" ;
            return false ;
        }
        cu = null ;
        return true ;
    }

    /**
     * Hashes each file in 1024-byte reads and returns true only when the two digests are
     * byte-equal. Exceptions from opening or reading either file propagate to the caller.
     */
    public static boolean checkOrgFileAndDecFile(String orgFilePath, String decFilePath) throws Exception {

        int bufferLength = 1024 ;
        FileInputStream fis = new FileInputStream(orgFilePath) ;

        byte[] buffer = new byte[bufferLength];

        int readLength = 0 ;

        MDUtil mu = new MDUtil() ;
        byte[] sha1OrgFileHash = null ;
        // The digest is finished on a short read, or after the loop for an empty file or one
        // whose length is an exact multiple of 1024.
        while ( (readLength = fis.read(buffer)) > 0 ) {
            // Full reads only feed the digest. A short read finishes it with the tail: a 2500-byte
            // file gives 1024 and 1024 through update, then digest on 452 bytes.
            if ( readLength == bufferLength ) {
                mu.update(buffer);
            } else {
              byte[] temp = new byte[readLength];
              System.arraycopy(buffer, 0, temp, 0, readLength);
              sha1OrgFileHash = mu.digest(temp) ;
            }
        }

        // An empty file, or one whose length is a multiple of 1024, never makes a short read, so
        // the digest is finished here.
        if ( sha1OrgFileHash == null ) sha1OrgFileHash = mu.digest() ;
        fis.close() ;

        //--------------------------------------------------------------

        int bufferLength2 = 1024 ;
        FileInputStream fis2 = new FileInputStream(decFilePath) ;
        byte[] buffer2 = new byte[bufferLength];

        int readLength2 = 0 ;

        new MDUtil() ;
        byte[] sha1DecFileHash = null ;
        while ( (readLength2 = fis2.read(buffer2)) > 0 ) {
            if ( readLength2 == bufferLength2 ) {
                mu.update(buffer2);
            } else {
              byte[] temp = new byte[readLength2];
              System.arraycopy(buffer2, 0, temp, 0, readLength2);
              sha1DecFileHash = mu.digest(temp) ;
            }
        }

        if ( sha1DecFileHash == null ) sha1DecFileHash = mu.digest() ;
        fis2.close() ;

       // Arrays.equals also returns true if both arrays are null, but both digests are always
       // assigned by this point.
       if ( Arrays.equals(sha1OrgFileHash, sha1DecFileHash) ) {
         return true ;
       } else
         return false ;

    }


    /**
     * Mode "1" returns the stored Korean text and mode "2" passes errorCode to CommonLog for
     * English. Any other value returns a usage hint, and a null langMode throws
     * NullPointerException from equals.
     */
    public String getErrorMsg(String langMode)
    {
            CommonLog commonLog = new CommonLog();

            if ( langMode.equals("1") ) {
                    return this.errorMsg;
            }
            else if ( langMode.equals("2") ) {
                    return commonLog.convertLogLang(this.errorCode, langMode);
            }
            return "1: Korean, 2: English Error Message return. language mode check.";
    }

    /**
     * 에러메시지를 리턴한다.
     * @return String
    */
    public String getErrorMsg(){
        return this.errorMsg ;
    }

    /**
     * Accepts null and ignores any IOException from close, so error paths can release streams
     * without masking the failure they report.
     */
    private static void closeQuietly(Closeable c) {
        if ( c == null ) return ;
        try {
            c.close() ;
        } catch ( IOException e ) {
        }
    }
}
