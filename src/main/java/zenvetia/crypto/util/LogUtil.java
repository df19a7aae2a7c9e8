/*
 * Writes text to one log file, opening, writing, flushing and closing the stream on every call.
 * The constructor only records whether the file already exists. If it did not, the first write
 * truncates or creates it, and later writes append. getDateString formats today's date as
 * yyyyMMdd.
 */
package zenvetia.crypto.util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class LogUtil {

	/**
	 * Set once from File.exists() in the constructor and switched to true after the first write,
	 * so later calls append.
	 */
	boolean filecheck = false;
	String filename = null;
	File file = null;
	FileOutputStream fileoutputstream=null;

	public LogUtil(String filename){
		try {
			this.filename=filename;
			file = new File(filename);
			filecheck = file.exists();
			file=null;
		} catch (Exception e) {
			System.out.println("LogUtil Exception: " + e.toString());
		}
	}



	    /* 로그 파일 작성 메서드 */
	public boolean filewrite(String data){
		// Defaults the text encoding to EUC-KR.
		return filewrite(data, "EUC-KR");
	}
	
	    /* 로그 파일 작성 메서드 */
	public boolean filewrite(String data, String encode){
		try {
			if(!filecheck){
				// The file was absent at construction, so it is opened without append; an
				// exception here leaves filecheck false, and the next call retries this branch.
				fileoutputstream = new FileOutputStream(filename, false);
				fileoutputstream.write(data.getBytes(encode));
				fileoutputstream.flush();
				close();
				// 파일이 생성되었으므로 이후에는 이어쓴다
				filecheck = true;
				return true;
			}else{
				fileoutputstream = new FileOutputStream(filename, true);
				fileoutputstream.write(data.getBytes(encode));
				fileoutputstream.flush();
				close();
				return true;
			}
			
		} catch (Exception e) {
			System.out.println("LogUtil Exception: " + e.toString());
			close();
			return false;
		}

	}

	/**
	 * Close the log file
	 */
	public void close(){
		try {
                        // If no stream was ever opened, the resulting NullPointerException is
                        // caught and printed like any close failure.
                        fileoutputstream.close();
		} catch (Exception e) {
			System.out.println("LogUtil Exception: " + e.toString());
		}
	}
	
	
	/**
	* 오늘 날짜를 yyyyMMdd 형식의 문자열로 반환
	*/
	public static String getDateString() {
		try{
			Calendar calendar = Calendar.getInstance();
			int iYear   = calendar.get(Calendar.YEAR);
			int iMon  = calendar.get(Calendar.MONTH) + 1;// 0(January) to 11(December)
			int iDay  = calendar.get(Calendar.DATE);
			// Month and day are padded to two digits, so month 3 and day 5 give "03" and "05".
			String today = Integer.toString(iYear) +
				       ( iMon<10 ? "0"+Integer.toString(iMon) : Integer.toString(iMon) ) +
				       ( iDay<10 ? "0"+Integer.toString(iDay) : Integer.toString(iDay) );
			return today;
		}catch(Exception e){
			System.out.println("LogUtil Exception: " + e.toString());
			return "";
		}
	}

}
