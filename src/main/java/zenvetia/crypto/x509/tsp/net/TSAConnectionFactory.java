package zenvetia.crypto.x509.tsp.net;

/**
 * TSA 연결을 생성한다.
 */
public class TSAConnectionFactory {

    /**
     * 소켓 URL 접두어
     */
	private static String socketPrefix = "socket://";

    /**
     * 소켓인 경우 SocketTSAConnection을 생성한다.
     * @param ip	TSA 서버 IP
     * @param port	TSA 서버 PORT
     * @return SocketTSAConnection 생성자
     */
    public static TSAConnection create(String ip, int port) {
    	return new SocketTSAConnection(ip, port);
    }
    
    /**
     * URL이 socket:// 으로 시작하면 SocketTSAConnection을, 그 외에는 HttpTSAConnection을 생성한다.
     * @param url	TSA 주소
     * @param id	인증서버를 위한 아이디
     * @param pw	인증서버를 위한 비밀번호
     * @return 생성된 TSAConnection
     */
    public static TSAConnection create(String url, String id, String pw) {
    	if(url.startsWith(socketPrefix)) {
    		url = url.substring(url.indexOf(socketPrefix)+socketPrefix.length());
    		String urlTmp[] = url.split(":");
    		return new SocketTSAConnection(urlTmp[0].replaceAll("/", ""), Integer.parseInt(urlTmp[1].replaceAll("/", "")));
    	} else if(url.startsWith("http://")) {
    		return new HttpTSAConnection(url, id, pw);
    	} else {
    		return new HttpTSAConnection(url, id, pw);
    	}
    }

}
