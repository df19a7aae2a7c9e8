package zenvetia.crypto.x509.tsp.net;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * TSA 서버 연결 처리를 위한 인터페이스
 */
public interface TSAConnection {

    /**
     * 타임아웃을 설정한다.
     * @param  timeout 타임 아웃(ms단위)
     * @exception Exception
     */
    public void setTimeout(int timeout) throws Exception;
    
    /**
     * TSA에 연결을 한다.
     * @exception Exception 
     */
    public void connect() throws Exception;
    
    /**
     * TSAConnection 클래스에 Type을 반환한다.
     * @return TSAConnection에 Type을 알려준다.
     */
    public String getType() throws Exception;
    
    /**
     * TSAConnection 클래스에 InputStream을 반환한다.
     * @return TSAConnection에 InputStream을 넘겨준다.
     * @exception Exception 
     */
    public InputStream getInputStream() throws Exception;
    
    /**
     * TSAConnection 클래스에 OutputStream을 반환한다.
     * @return TSAConnection에 OutputStream을 넘겨준다.
     * @exception Exception 
     */
    public OutputStream getOutputStream() throws Exception;
    
    /**
     * 전송받은 byte 배열을 서버로 전송한다.
     * @param data 전송할 byte 배열
     * @exception Exception 
     */
    public void send(byte[] data) throws Exception;

    /**
     * 서버로부터 전송받은 byte 배열을 반환한다.
     * @return 전송받은 byte 배열
     * @exception Exception 
     */
    public byte[] receive() throws Exception;
    
    /**
     * 서버와 연결을 닫는다.
     * @exception Exception 
     */
    public void close() throws Exception;

}
