package zenvetia.crypto.x509.tsp.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Each message is framed as a 4-byte big-endian length, one message-type byte, then the payload.
 * The length counts the type byte.
 */
public class SocketTSAConnection implements TSAConnection {

    private String ip = "";	//ip
    /**
     * These defaults are replaced by the constructor and by setTimeout.
     */
    private int port = 4701;//port
    private int timeout = 15000;//timeout 
    private String type = "SOCKET";
    private byte msgType = 0x00;
    
    private Socket socket = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    private DataInputStream dis = null;
    private DataOutputStream dos = null;

    /**
     * 생성자
     */
    public SocketTSAConnection(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }
    
    /**
     * 타임아웃을 설정한다.
     * @exception Exception
     */
    public void setTimeout(int timeout) throws Exception {
    	// Takes effect only after connect, since the socket does not exist before then. Called
    	// earlier, it closes and throws. connect applies the stored value, 15000 ms by default.
    	this.timeout = timeout;
    	
        try {
            socket.setSoTimeout(this.timeout);
        } catch(Exception e) {
        	close();
        	throw new Exception("set timeout exception: [ip "+ip+" port "+port+"] " + e.getLocalizedMessage(), e);
        }
    }
    
    /**
     * TSA에 Socket 연결을 한다.
     * @exception Exception 
     */
    public void connect() throws Exception 
    {   
        try {
            socket = new Socket(ip, port);
            socket.setSoTimeout(this.timeout);
            // Sends the small request frame at once instead of waiting to combine writes.
            socket.setTcpNoDelay(true);
        } catch(Exception e) {
        	close();
        	throw new Exception("socket connect exception: [ip "+ip+" port "+port+"] " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * TSAConnection 클래스에 Type을 반환한다.
     * @return TSAConnection에 Type을 알려준다.
     */
    public String getType() {
        return type;
    }

    /**
     * TSAConnection 클래스에 InputStream을 반환한다.
     * @return TSAConnection에 InputStream을 넘겨준다.
     * @exception Exception
     */
    public InputStream getInputStream() throws Exception {
        return inputStream;
    }

    /**
     * TSAConnection 클래스에 OutputStream을 반환한다.
     * @return TSAConnection에 OutputStream을 넘겨준다.
     * @exception Exception 
     */
    public OutputStream getOutputStream() throws Exception {
        return outputStream;
    }
    
    /**
     * 전송받은 byte 배열을 서버로 전송한다.
     * @param data 전송할 byte 배열
     * @exception Exception 
     */
    public void send(byte[] data) throws Exception 
    {   
        try {
            outputStream = socket.getOutputStream();
            dos = new DataOutputStream(new BufferedOutputStream(outputStream));
            
            //--------------------------------
            // Timestamp 요청 전문 길이
            //--------------------------------
            dos.writeInt(data.length+1);
            //--------------------------------
            // 메시지 구분 바이트
            //--------------------------------
            dos.write(msgType);
            //--------------------------------
            // Timestamp 데이터 전송
            //--------------------------------
            dos.write(data, 0, data.length);
            // Without this flush the frame can stay in the buffer while the server waits for it.
            dos.flush();
        } catch(Exception e) {
        	close();
        	throw new Exception("exception while sending data to server: [ip "+ip+" port "+port+"] " + e.getLocalizedMessage(), e);
        }
    }

    /**
     * 서버로부터 전송받은 byte 배열을 반환한다.
     * @return 전송받은 byte 배열
     * @exception Exception 
     */
    public byte[] receive() throws Exception 
    {
    	int len = 0;
    	byte[] response = null;
        try {
        	inputStream = socket.getInputStream();
            dis = new DataInputStream(new BufferedInputStream(inputStream));
            
            //-------------------
            // 전문길이 읽기
            //-------------------
            len = dis.readInt();
            
            //-------------------
            // 전문길이 확인
            //-------------------
            if (len <= 0) {
            	close();
                throw new Exception("수신 데이터가 없습니다. : " + len);
            }
            //-------------------
            // Msg Class 읽기
            //-------------------
            dis.readByte();
            
            //-------------------
            // Timestamp 읽기
            //-------------------
            int remaining = len-1;
            // Capacity is capped so that a large length field does not allocate the whole size up
            // front.
            ByteArrayOutputStream baos = new ByteArrayOutputStream(Math.min(remaining, 1024));
            byte[] buffer = new byte[1024];
            while (remaining > 0) {
                // Never reads past this frame, so any bytes after it stay on the stream.
                int nRead = dis.read(buffer, 0, Math.min(buffer.length, remaining));
                // The server closed the connection before the announced length arrived.
                if (nRead < 0) {
                    throw new EOFException();
                }
                baos.write(buffer, 0, nRead);
                remaining -= nRead;
            }
            response = baos.toByteArray();
        } catch(Exception e) {
        	close();
        	throw new Exception("exception while receiving data from server: [ip "+ip+" port "+port+"] " + e.getLocalizedMessage(), e);
        }
        return response;
    }
    
    /**
     * Socket을 닫는다.
     * @exception Exception
     */
    public void close() throws Exception 
    {
        // Each close is separate so one failure does not skip the rest.
        try {if (socket != null) socket.close();} catch(Exception ignored) {}
        try {if (dis != null) dis.close();} catch(Exception ignored) {}
        try {if (dos != null) dos.close();} catch(Exception ignored) {}
    }

}
