package zenvetia.crypto.util;

import java.io.UnsupportedEncodingException;
import java.util.StringTokenizer;

/**
 * 가공한 문자열을 반환한다.<br>
 * 문자열의 치환, 삽입, 추출, 연결, 분할등의 기능을 수행한다.<br><br>
 * 예제1)<br>
 * String target = "zenvetia ";<br>
 * StringUtil utils = new StringUtil(target);<br>
 * utils.Append("like. ");<br>
 * System.out.println("Result : "+utils.toString());<br>
 * --&gt;  zenvetia like.<br><br>
 * 예제2)<br>
 * utils.insertRight(25,"OK");<br>
 * System.out.println("Result : "+utils.toString());<br>
 * --&gt;  zenvetia like.          OK<br><br>
 */
public class  StringUtil {
	String target = null;
	protected String stackTraceMsg;

	public String getStackTraceMsg() {
		return stackTraceMsg;
	}

	protected Debug debug;
	/**
	 * StringUtil 객체생성
	 */
	public StringUtil(){
		target = new String();
		debug = new Debug();
	}

	/**
	 * StringUtil 객체생성
	 * @param src 가공할 문자열
	 */
	public StringUtil(String src){
		target = new String(src);
		debug = new Debug();
	}

	public void encoding(String enc){
		try{
			// Treats each char of target as one ISO-8859-1 byte and re-decodes those bytes with
			// enc. For an unknown enc, target is left unchanged and the trace is kept in
			// stackTraceMsg.
			target = new String(target.getBytes("8859_1"),enc);
		}catch(UnsupportedEncodingException e){
			stackTraceMsg = Debug.logException(e);
		}
	}

	/**
	 * 문자열별로 상위 한글 처리 함수
	 * @param en 입력할 문자열
	 * @return String
	 */
	public static String toKor(String en){
		if(en == null) return null;
		try{
			// Same byte reinterpretation with KSC5601. On any failure the input is returned as
			// given.
			return new String(en.getBytes("8859_1"), "KSC5601");
		}catch(Exception er){
			return en;
		}
	}

	/**
	 * '&', '"', '<', '>'를 엔터티로 변환
	 * @param source 대상 문자열
	 * @return 결과 문자열
	 */
	public String htmlSpecialChars(String source){
		char cdoublequot = 34;
		Character doublequot = new Character(cdoublequot);
		// '&' must be escaped first. Otherwise the '&' in "&quot;", "&lt;" and "&gt;" would be
		// escaped again, turning "<" into "&amp;lt;".
		source = replace(source,"&","&amp;");
		source = replace(source,doublequot.toString(),"&quot;");
		source = replace(source,"<","&lt;");
		source = replace(source,">","&gt;");
		return source;
	}

	/**
	 * '&', '"', '<', '>'를 엔터티로 변환 (멤버변수 target기준)
	 * @return 결과 문자열
	 */
	public String htmlSpecialChars(){
		char cdoublequot = 34;
		Character doublequot = new Character(cdoublequot);
		// Same order as the static overload: '&' first so the entities added afterwards stay
		// intact.
		target = replace(target,"&","&amp;");
		target = replace(target,doublequot.toString(),"&quot;");
		target = replace(target,"<","&lt;");
		target = replace(target,">","&gt;");
		return target;
	}

	/**
	 * 엔터티를 '&', '"', '<', '>'로 되돌림
	 * @param source 대상 문자열
	 * @return 결과 문자열
	 */
	public String unhtmlSpecialChars(String source){
		char cdoublequot = 34;
		Character doublequot = new Character(cdoublequot);
		source = replace(source,"&quot;",doublequot.toString());
		source = replace(source,"&lt;","<");
		source = replace(source,"&gt;",">");
		source = replace(source,"&amp;","&");
		return source;
	}

	/**
	 * 엔터티를 '&', '"', '<', '>'로 되돌림 (멤버변수 target기준)
	 * @return 결과 문자열
	 */
	public String unhtmlSpecialChars(){
		char cdoublequot = 34;
		Character doublequot = new Character(cdoublequot);
		target = replace(target,"&quot;",doublequot.toString());
		target = replace(target,"&lt;","<");
		target = replace(target,"&gt;",">");
		target = replace(target,"&amp;","&");
		return target;
	}

	/**
	 * 문자열 대치
	 * @param source 대상 문자열
	 * @param src 원본 문자열
	 * @param dest 대치할 문자열
	 * @return 결과 문자열
	 */
	public static String replace(String source, String src, String dest){
		int fromIndex=0;
		String prefixstr,surfixstr;
		// Any null argument returns null rather than the unchanged source.
		if(source == null || src == null || dest == null) return null;
		while (source.indexOf(src, fromIndex)!=-1) {
			prefixstr=source.substring(0,source.indexOf(src, fromIndex));
			surfixstr=source.substring(source.indexOf(src, fromIndex)+src.length(), source.length());
			source=new String(new StringBuffer(prefixstr).append(dest).append(surfixstr).toString());
			// The search restarts just past the inserted dest, so a dest that contains src (such
			// as "&" -> "&amp;") is not scanned again.
			fromIndex=prefixstr.length()+dest.length();
		}//end while
		return source;
	}

	/**
	 * 문자열 count수만큼 대치
	 * @param source 대상 문자열
	 * @param src 원본 문자열
	 * @param dest 대치할 문자열
	 * @param count 문자열 대치 횟수
	 * @return 결과 문자열
	 */
	public static String replace(String source, String src, String dest,int count){
		int fromIndex=0;
		int i=0;
		String prefixstr,surfixstr;
		if(source == null || src == null || dest == null) return null;
		// At most count occurrences are replaced, from the left. A count of 0 or less returns
		// source unchanged.
		while (source.indexOf(src, fromIndex)!=-1 && i<count) {
			prefixstr=source.substring(0,source.indexOf(src, fromIndex));
			surfixstr=source.substring(source.indexOf(src, fromIndex)+src.length(), source.length());
			source=new String(new StringBuffer(prefixstr).append(dest).append(surfixstr).toString());
			fromIndex=prefixstr.length()+dest.length();
			i++;
		}//end while
		return source;
	}

	/**
	 * 문자열 대치 (멤버변수 target기준)
	 * @param src 원본 문자열
	 * @param dest 대치할 문자열
	 * @return target 결과 문자열
	 */
	public String replace(String src, String dest){
		String prefixstr,surfixstr;
		int fromIndex=0;
		if(target == null || src == null || dest == null) return null;
		while (target.indexOf(src, fromIndex)!=-1) {
			prefixstr=target.substring(0,target.indexOf(src, fromIndex));
			surfixstr=target.substring(target.indexOf(src, fromIndex)+src.length(), target.length());
			target=new String(new StringBuffer(prefixstr).append(dest).append(surfixstr).toString());
			fromIndex=prefixstr.length()+dest.length();
		}//end while
		return target;
	}

	/**
	 * 인증서 데이터의 64문자 마다 개행문자 삽입(헤더와 푸터 문구 포함)
	 * @param cert 인증서 문자열
	 * @return 개행문자가 삽입된 인증서 문자열
	 */
	public static String insertCRLFToCert(String cert){
		// Header and footer are removed wherever they occur, then the body is re-wrapped in
		// 64-char lines. A 130-char body gives lines of 64, 64 and 2 chars, each ending in "\n",
		// followed by the footer with no trailing newline. cert must not be null.
		String header="-----BEGIN CERTIFICATE-----";
		String footer="-----END CERTIFICATE-----";
		StringBuffer sb  = new StringBuffer();
		cert = StringUtil.replace(cert,header,"");
		cert = StringUtil.replace(cert,footer,"");
		sb.append(header+"\n"); //header
		String tmp ="";
		for(int i=0; i<cert.length(); i=i+64){
			tmp="";
			try{
				tmp = cert.substring(i, i+64);
			}catch(IndexOutOfBoundsException ioobe){
				tmp = (cert.substring(i));
			}
			sb.append(tmp);
			sb.append("\n");
		}
		sb.append(footer); //footer
		return sb.toString();
	}

	/**
	 * 문자열의 64문자 마다 개행문자 삽입
	 * @param so 원본 문자열
	 * @return 개행문자가 삽입된 문자열
	 */
	public static String insertCRLF(String so){
		StringBuffer sb  = new StringBuffer();
		String tmp ="";
		for(int i=0; i<so.length(); i=i+64){
			tmp="";
			try{
				tmp = so.substring(i, i+64);
			}catch(IndexOutOfBoundsException ioobe){
				tmp = (so.substring(i));
			}
			sb.append(tmp);
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * 데이터의 64문자 마다 개행문자 삽입(지정한 헤더와 푸터 문구 포함)
	 * @param cert 원본 문자열
	 * @param header 헤더 문구
	 * @param footer 푸터 문구
	 * @return 개행문자가 삽입된 문자열
	 */
	public static String insertCRLF(String cert, String header, String footer){
		StringBuffer sb  = new StringBuffer();
		cert = StringUtil.replace(cert,header,"");
		cert = StringUtil.replace(cert,footer,"");
		sb.append(header+"\n"); //header
		String tmp ="";
		for(int i=0; i<cert.length(); i=i+64){
			tmp="";
			try{
				tmp = cert.substring(i, i+64);
			}catch(IndexOutOfBoundsException ioobe){
				tmp = (cert.substring(i));
			}
			sb.append(tmp);
			sb.append("\n");
		}
		sb.append(footer); //footer
		return sb.toString();
	}

	/**
	 * 왼쪽부터 삽입연산
	 * @param source 대상 문자열
	 * @param index 삽입할 문자열의 시작 위치 (0부터 시작)
	 * @param src 삽입할 문자열
	 * @return 결과 문자열
	 */
	public String insertLeft(String source, int index, String src){
		if(index < 0) return source;
		if(src == null || src == "") return source;
		// Everything from index onward is discarded, then src is appended, so
		// insertLeft("abcdef",2,"XY") gives "abXY". A shorter source is first padded with spaces
		// up to index.
		if(source.length()<index){
			for(int i=source.length();i<index;i++){
				source =new StringBuffer(source).append(" ").toString();
			}
		}else if(source.length()>index) source = source.substring(0,index);
		source=new StringBuffer(source).append(src).toString();
		return source;
	}

	/**
	 * 왼쪽부터 삽입연산(멤버변수 target기준)
	 * @param index 삽입할 문자열의 시작 위치 (0부터 시작)
	 * @param src 삽입할 문자열
	 * @return 결과 문자열
	 */
	public String insertLeft(int index, String src){
		if(index < 0) return target;
		if(src == null || src == "") return target;
		if(target.length()<index){
			for(int i=target.length();i<index;i++)
				target =new StringBuffer(target).append(" ").toString();	
		}else if(target.length()>index) target = target.substring(0,index);
		target=new StringBuffer(target).append(src).toString();
		return target;
	}

	/**
	 * 왼쪽부터 삽입연산(길이 설정)
	 * @param source 대상 문자열
	 * @param index 삽입할 문자열의 시작 위치 (0부터 시작)
	 * @param len 문자열 삽입 길이
	 * @param src 삽입할 문자열
	 * @return 결과 문자열
	 */
	public String insertLeftwithLength(String source, int index, String src, int len){
		if(index < 0) return source;
		if(src == null || src == "") return source;
		// src is cut to at most len chars before the same pad-or-truncate step as insertLeft.
		if(src.length()>len) src = src.substring(0,len);
		if(source.length()<index){
			for(int i=source.length(); i<index; i++){
				source =new StringBuffer(source).append(" ").toString();
			}
		}else if(source.length()>index) source = source.substring(0,index);
		source=new StringBuffer(source).append(src).toString();
		return source;
	}

	/**
	 * 왼쪽부터 삽입연산(길이 설정 - 멤버변수 target기준)
	 * @param index 삽입할 문자열의 시작 위치 (0부터 시작)
	 * @param len 문자열 삽입 길이
	 * @param src 삽입할 문자열
	 * @return 결과 문자열
	 */
	public String insertLeftwithLength(int index, String src, int len){
		if(index < 0) return target;
		if(src == null || src == "") return target;
		if(src.length()>len) src = src.substring(0,len);
		if(target.length()<index){
			for(int i=target.length();i<index;i++)
				target =new StringBuffer(target).append(" ").toString();	
		}else if(target.length()>index) target = target.substring(0,index);
		target=new StringBuffer(target).append(src).toString();
		return target;
	}

	
	/**
	 * 오른쪽부터 삽입연산
	 * @param source 대상 문자열
	 * @param index 삽입할 문자열의 end 위치
	 * @param src 삽입할 문자열
	 * @return 결과 문자열
	 */
	public String insertRight(String source, int index, String src){
		if(index < 0) return source;
		if(src == null || src == "") return source;
		// Pads with spaces until the length is at least index+1, then overwrites the tail with src
		// so that src ends at the last position. For "zenvetia like." (14 chars),
		// insertRight(25,"OK") adds 12 spaces and "OK" fills positions 24-25. If source is already
		// longer than index, no padding happens and src simply overwrites its last characters:
		// "abcdef", 2, "XY" -> "abcdXY".
		int i=index-source.length()+1;
		for(;i>0;i--) source =new StringBuffer(source).append(" ").toString();
		// A src longer than the padded source is cut to source.length()-1 chars.
		if(src.length()>source.length()) src = src.substring(0,source.length()-1);
		source = source.substring(0,source.length()-src.length());
		source=new StringBuffer(source).append(src).toString();
		return source;
	}

	/**
	 * 오른쪽부터 삽입연산(멤버변수 target기준)
	 * @param index src 삽입할 문자열의 end 위치
	 * @param src 삽입할 문자열
	 * @return 결과 문자열
	 */
	public String insertRight(int index, String src){
		if(index < 0) return target;
		if(src == null || src == "") return target;
		int i=index-target.length()+1;
		for(;i>0;i--) target =new StringBuffer(target).append(" ").toString();
		if(src.length()>target.length()) src = src.substring(0,target.length()-1);
		target = target.substring(0,target.length()-src.length());
		target=new StringBuffer(target).append(src).toString();
		return target;
	}

	/**
	 * 오른쪽부터 삽입연산(길이 설정)
	 * @param source 대상 문자열
	 * @param index 삽입할 문자열의 end 위치
	 * @param src 삽입할 문자열
	 * @param len 문자열 삽입 길이
	 * @return 결과 문자열
	 */
	public String insertRightwithLength(String source, int index, String src, int len){
		if(index < 0) return source;
		if(src == null || src == "") return source;
		// src is cut to len first, then placed by the same rules as insertRight.
		if(src.length()>len) src = src.substring(0,len);
		int i=index-source.length()+1;
		for(; i>0; i--){
			source =new StringBuffer(source).append(" ").toString();
		}
		if(src.length()>source.length()) src = src.substring(0,source.length()-1);
		source = source.substring(0,source.length()-src.length());
		source=new StringBuffer(source).append(src).toString();
		return source;
	}

	/**
	 * 오른쪽부터 삽입연산(길이 설정 - 멤버변수 target기준)
	 * @param index 삽입할 문자열의 end 위치
	 * @param src 삽입할 문자열
	 * @param len 문자열 삽입 길이
	 * @return 결과 문자열
	 */
	public String insertRightwithLength(int index, String src, int len){
		if(index < 0) return target;
		if(src == null || src == "") return target;
		if(src.length()>len) src = src.substring(0,len);
		int i=index-target.length()+1;
		for(;i>0;i--)
			target =new StringBuffer(target).append(" ").toString();
		if(src.length()>target.length()) src = src.substring(0,target.length()-1);
		target = target.substring(0,target.length()-src.length());
		target=new StringBuffer(target).append(src).toString();
		return target;
	}
	
	/**
	 * 왼쪽부터 연결연산(길이 설정)
	 * @param source 대상 문자열
	 * @param src 삽입할 문자열
	 * @param len 문자열 연결 길이
	 * @return 결과 문자열
	 */
	public String AppendwithLength(String source, String src, int len){
		int i=0;
		if(len<=0) return source;
		if(src == null || src == "") return source; 
		// The appended part always takes exactly len chars: src is truncated or right-padded with
		// spaces. For example, ("ab","xyz",5) gives "abxyz  ".
		if(src.length()>len) src = src.substring(0,len);
		source=new StringBuffer(String.valueOf(source)).append(src).toString();
		i=len-src.length();
		for(;i>0;i--)
			source =new StringBuffer(source).append(" ").toString();
		return source;
	}

	/**
	 * 왼쪽부터 연결연산(길이 설정 - 멤버변수 target기준)
	 * @param src 삽입할 문자열
	 * @param len 문자열 연결 길이
	 * @return 결과 문자열
	 */
	public String AppendwithLength(String src, int len){
		int i=0;
		if(len<=0) return target;
		if(src == null || src == "") return target; 
		if(src.length()>len) src = src.substring(0,len);
		target=new StringBuffer(String.valueOf(target)).append(src).toString();
		i=len-src.length();
		for(;i>0;i--)
			target =new StringBuffer(target).append(" ").toString();
		return target;
	}

	/**
	 * 오른쪽부터 연결연산 (멤버변수 target기준)
	 * @param src 삽입할 문자열
	 * @return 결과 문자열
	 */
	public String Append(String src){
		if(src == null || src == "") return target; 
		target=new StringBuffer(String.valueOf(target)).append(src).toString();
		return target;
	}

	/**
	 * 오른쪽부터 연결연산
	 * @param source 대상 문자열
	 * @param src 삽입할 문자열
	 * @return 결과 문자열
	 */
	public String Append(String source, String src){
		if(src == null || src == "") return source; 
		source=new StringBuffer(String.valueOf(source)).append(src).toString();
		return source;
	}

	/**
	 * 멤버변수 target을 초기화
	 */
	public void renew(){
		target = new String();
	}

	/**
	 * 멤버변수 target을 초기화(초기치 삽입)
	 * @param newstr 초기치로 넣을 문자열
	 */
	public void renew(String newstr){
		target = new String(newstr);
	}

	/**
	 * 멤버변수 target을 반환
	 * @return 멤버변수 target
	 */
	public String toString(){
		return target;
	}

	/**
	 * 멤버변수 target에서 n크기 만큼 추출
	 * @param Len 추출할 길이
	 * @return 추출된 문자열
	 */
	public String extract(int Len){
		String retstr=null;
		if(target==null) return "";
		// Len is clamped to the remaining length. The returned prefix is removed from target.
		if(target.length()<Len) Len=target.length();
		retstr = target.substring(0,Len);
		target = target.substring(Len);
		return retstr;
	}

	/**
	 * 멤버변수 target에서 target크기 만큼 추출
	 * @return 추출된 문자열
	 */
	public String extract(){
		String retstr=null;
		if(target==null) return "";
		retstr = target;
		// target becomes null, so later extract calls return "" until renew is called.
		target =null;
		return retstr;
	}

	/**
	 * 멤버변수 target에서 n바이트 만큼 추출
	 * @param Len 추출할 길이
	 * @return 추출된 문자열
	 */
	public String bextract(int Len){
		String retstr=null;
		try{
			byte[] tempbytes;
			byte[] temp;
			// Lengths here count bytes in the platform default charset, so a cut can fall inside a
			// multibyte character. The remainder is decoded again from the bytes after Len.
			tempbytes = subset(0,Len);
			retstr = new String(tempbytes);
			if(retstr.equals("")){
				temp = subset(tempbytes,0,tempbytes.length-1);
				retstr = (new String(temp))+" ";
			}
			tempbytes = subset(Len);
			target = (tempbytes == null) ? new String() : new String(tempbytes);
		}catch(Exception e){
			stackTraceMsg = Debug.logException(e);
			return "";
		}
		return retstr;
	}

	/**
	 * 멤버변수 target에서 target크기 만큼 추출
	 * @return 추출된 문자열
	 */
	public String bextract(){
		try{
			byte[] tempbytes;
			tempbytes = subset(0);
			String retstr = new String(tempbytes);
			target = null;
			return retstr;
		}catch(Exception e){
			stackTraceMsg = Debug.logException(e);
			return "";
		}
	}
	
	/**
	 * byte[]형에서 index index ~ index+len-1까지 추출
	 * @param source 대상 문자열
	 * @param startIndex 위치
	 * @param len 추출할 길이
	 * @return 추출된 문자열
	 */
	public byte[] subset(byte[] source, int startIndex, int len){
		int i=0;
		// Returns null for a negative start, len <= 0, or a start at or past the end. len is
		// clamped to the bytes available: for 10 bytes, start 8 and len 5 give 2 bytes.
		if(startIndex<0) return null;
		if(len<=0) return null;
		if(startIndex>=source.length) return null;
		if((source.length-startIndex)<len) len =source.length-startIndex;
		byte[] tempbytes = new byte[len];
		for(i=0;i<len;i++) tempbytes[i] = source[i+startIndex];
		return tempbytes;
	}

	/**
	 * 멤버변수 target에서 byte[]형에서 index index ~ index+len-1까지 추출
	 * @param startIndex 위치
	 * @param len 추출할 길이
	 * @return 추출된 문자열
	 */
	public byte[] subset(int startIndex, int len){
		int i=0;
		byte[] source = null;
		// Works on target's bytes in the platform default charset, not on its chars.
		source = target.getBytes();
		if(startIndex<0) return null;
		if(len<=0) return null;
		if(startIndex>=source.length) return null;
		if((source.length-startIndex)<len) len =source.length-startIndex;
		byte[] tempbytes = new byte[len];
		for(i=0;i<len;i++) tempbytes[i] = source[i+startIndex];
		return tempbytes;
	}

	/**
	 * byte[]형에서 부분추출
	 * @param source 대상 문자열
	 * @param startIndex 위치
	 * @return 추출된 문자열
	 */
	public byte[] subset(byte[] source, int startIndex){
		int i=0;
		if(startIndex<0) return null;
		if(startIndex>=source.length) return null;
		byte[] tempbytes = new byte[source.length-startIndex];
		for(i=0;i<source.length-startIndex;i++) tempbytes[i] = source[i+startIndex];
		return tempbytes;
	}

	/**
	 * 멤버변수 target에서 byte[]형에서 부분추출
	 * @param startIndex 위치
	 * @return 추출된 문자열
	 */
	public byte[] subset(int startIndex){
		int i=0;
		byte[] source = null;
		source = target.getBytes();
		if(startIndex<0) return null;
		if(startIndex>=source.length) return null;
		byte[] tempbytes = new byte[source.length-startIndex];
		for(i=0;i<source.length-startIndex;i++) tempbytes[i] = source[i+startIndex];
		return tempbytes;
	}

	/**
	 * 두 byte[]의 내용이 같은지 비교
	 * @param src 비교할 배열
	 * @param dest 비교할 배열
	 * @return 같으면 true
	 */
	public boolean compare(byte[] src, byte[] dest){
		int i=0;
		if(src.length != dest.length) return false;
		for(i=0;i<src.length;i++)
				if(src[i]!=dest[i]) return false;
		return true;
	}

	/**
	 * source에서 btarget과 첫번째로 매칭되는 위치
	 * @param source 대상 문자열
	 * @param btarget 찾을 문자열
	 * @return 첫번째로 발견된 위치
	 */
	public int find(byte[] source, byte[] btarget){
		int i=0;
		if(source == null) return -1;
		// Returns -1 without looping when btarget is longer than source. The first byte is checked
		// before the full compare.
		for(i=0;i<=source.length - btarget.length;i++){
			if(source[i]==btarget[0])
				if(compare(subset(source,i,btarget.length),btarget)) return i;
		}
		return -1;
	}

	/**
	 * 멤버변수 target에서 btarget과 첫번째로 매칭되는 위치
	 * @param btarget 찾을 문자열
	 * @return 첫번째로 발견된 위치
	 */
	public int find(byte[] btarget){
		byte[] source = null;
		source = target.getBytes();
		int i=0;
		if(source == null) return -1;
		for(i=0;i<=source.length-btarget.length;i++){
			if(source[i]==btarget[0])
				if(compare(subset(source,i,btarget.length),btarget)) return i;
		}
		return -1;
	}

	/**
	 * source에서 btarget과 마지막으로 매칭되는 위치
	 * @param source 대상 문자열
	 * @param btarget 찾을 문자열
	 * @return 마지막으로 발견된 위치
	 */
	public int findlast(byte[] source, byte[] btarget){
		int i=0;
		if(source == null) return -1;
		// Scans backward from the last start position where btarget still fits, so the highest
		// match index is returned.
		for(i=source.length-btarget.length;i>=0;i--){
			if(source[i]==btarget[0]&&compare(subset(source,i,btarget.length),btarget))
				return i;
		}
		return -1;
	}

	/**
	 * 멤버변수 target에서 btarget과 마지막으로 매칭되는 위치
	 * @param btarget 찾을 문자열
	 * @return 마지막으로 발견된 위치
	 */
	public int findlast(byte[] btarget){
		byte[] source = null;
		source = target.getBytes();
		int i=0;
		if(source == null) return -1;
		for(i=source.length-btarget.length;i>=0;i--){
			if(source[i]==btarget[0]&&compare(subset(source,i,btarget.length),btarget))
				return i;
		}
		return -1;
	}

	/**
	 * 두 byte[]를 이어붙인다.
	 * @param first 앞 배열
	 * @param second 뒤 배열
	 * @return 이어붙인 배열
	 */
	public byte[] sum(byte[] first, byte[] second){
		int i=0;
		int firstlength=0;
		int secondlength=0;
		if(first == null && second ==null) return null;
		// When one side is null, the other array itself is returned, not a new array.
		if(first == null) return second;
		else firstlength = first.length;
		if(second ==null) return first;
		else secondlength = second.length;

		byte[] tempbytes = new byte[firstlength+secondlength];
		for(i=0;i<firstlength;i++) tempbytes[i]=first[i];
		for(i=firstlength;i<firstlength+secondlength;i++) tempbytes[i]=second[i-firstlength];
		return tempbytes;
	}

	/**
	 * 문자열에 들어있는 Carriage Return, Line Feed 기호를 제거한다.
	 * @param data 원문
	 * @return CRLF기호를 제거한 문자열
	 */
	public static String delCRLF(String data){
		StringBuffer sb = new StringBuffer();
		// Every '\r' and '\n' is dropped. Empty tokens between consecutive breaks add nothing.
		StringTokenizer st = new StringTokenizer(data, "\n\r");
		while(st.hasMoreTokens()) sb.append(st.nextToken());
		return sb.toString();
	}

	/**
	 * 시간 문자열을 "GMT+xx:xx" 또는 "GMT-xx:xx" 형식이 붙은 문자열로 바꾼다.
	 * @param time 시간
	 * @return 변경된 문자열
	 */
	public static String getTime(String time){
		String d = time; 
		// Without a sign, an 11-char value gets seconds "00" inserted: "YYMMDDhhmmZ" ->
		// "YYMMDDhhmm00GMT+00:00". Any other length keeps its first 12 chars and gets "GMT+00:00".
		if(time.indexOf('-')<0&&time.indexOf('+')<0){
			if(time.length()==11) return time.substring(0,10)+"00"+"GMT+00:00";
			else return time.substring(0,12)+"GMT+00:00";
		}
		// If both signs appear, the '-' wins.
		int index = time.indexOf('-')<0?time.indexOf('+'):time.indexOf('-');
		// An offset given as hours only (sign three chars from the end) gets "00" minutes
		// appended.
		if(index==(time.length()-3)) d=d+"00";
		// A sign at index 10 means seconds are absent, so "00" is inserted: "YYMMDDhhmm+0900" ->
		// "YYMMDDhhmm00GMT+09:00". Otherwise 12 time digits are assumed before the sign.
		if(index==10) return d.substring(0,10)+"00"+"GMT"
			+d.substring(10, 13)+":"+ d.substring(13, 15);
		else return d.substring(0,12)+"GMT"
			+d.substring(12, 15)+":"+ d.substring(15, 17);
	}
}
