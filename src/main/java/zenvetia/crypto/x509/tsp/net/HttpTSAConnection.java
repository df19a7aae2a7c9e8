/*
 * Sends a timestamp query as an HTTP POST and reads back the reply bytes. connect parses the URL
 * and opens an HttpURLConnection, then sets POST, Basic credentials built from id and pw, and the
 * timestamp-query content type. send writes the body, and receive requires status 200, reads the
 * whole body and Base64-decodes it when the reply says so. Calls must run connect, then an
 * optional setTimeout, then send and receive, because the connection field stays null before
 * connect. A failure in setup, send or receive disconnects and rethrows with a message naming the
 * stage.
 */
package zenvetia.crypto.x509.tsp.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import zenvetia.crypto.util.Base64Util;

public class HttpTSAConnection implements TSAConnection {

    private String urlString = "";
    private String id = "";
    private String pw = "";
    /**
     * Holds "HTTP" until connect runs, then the URL's scheme as getProtocol gives it, e.g. "https"
     * for an https address.
     */
    private String type = "HTTP";
    private String host = null;

    private URL url = null;
    private HttpURLConnection connection = null;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;

    /**
     * 생성자
     */
    public HttpTSAConnection(String urlString, String id, String pw) {
        this.urlString = urlString;
        this.id = id;
        this.pw = pw;
    }

    /**
     * TSA에 HTTP 연결을 한다.
     * @exception Exception 
     */
    public void connect() throws Exception 
    {           
    	try {
    		parseUrl();
    		// parseUrl has to run first, since openConnection needs url and setConnectionProperty
    		// needs host.
    		connection = (HttpURLConnection)url.openConnection();    		
            setConnectionProperty();
    	} catch(Exception e) {
    		throw new Exception("http url connect exception : [" + urlString + "] " + e.getLocalizedMessage(), e);
    	}
    }

    /**
     * TSA URL을 파싱한다.
     * @exception Exception 
     */
    private void parseUrl() throws Exception {
    	try {
    		url  = new URL(urlString);
    		host = url.getHost();
    		type = url.getProtocol();
    	} catch(Exception e) {
    		throw new Exception("http url parseUrl exceptoin: [" + urlString + "] " + e.getLocalizedMessage(), e);
    	}
    }
    
    /**
     * 타임아웃을 설정한다.
     * @exception Exception
     */
    public void setTimeout(int timeout) throws Exception {
    	// Call after connect, which makes the connection; the socket is opened later, in send.
    	connection.setConnectTimeout(timeout);
    	connection.setReadTimeout(timeout);
    }
    
    /*
     * HTTP connection 설정
     */
    public void setConnectionProperty() throws Exception 
    {
        try {
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            connection.setRequestProperty("Host", host);
            // The credentials are joined as id:pw, so id "a" and pw "b" give "a:b", and then
            // Base64-encoded. String.valueOf turns a null id into "null", and getBytes uses the
            // platform charset.
            connection.setRequestProperty("Authorization", "Basic "+Base64Util.encode((new StringBuffer(String.valueOf(id)).append(":").append(pw).toString()).getBytes()));
            connection.setRequestProperty("Content-Type",  "application/timestamp-query");
            connection.setRequestProperty("Content-Transfer-Encoding", "binary");

            // 실제 connection 은 getOutputStream 에서 이루어 지게 된다.
        } catch(Exception e) {
        	close();
        	throw new Exception("set connection property exception: " + e.getLocalizedMessage(), e);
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
    public void send(byte data[]) throws Exception 
    {
    	try {
            // The length must be set before getOutputStream, because that call opens the
            // connection and request headers can no longer be changed afterwards.
            connection.setRequestProperty("Content-Length", Integer.toString(data.length));
            outputStream = connection.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
            // Closing the stream ends the request body, and receive then reads the response.
            outputStream.close();
    	} catch(Exception e) {
    		close();
    		throw new Exception("exception while sending data to server: " + e.getLocalizedMessage(), e);
    	}
    }

    /**
     * 서버로부터 전송받은 byte 배열을 반환한다.
     * @return 전송받은 byte 배열
     * @exception Exception 
     */
    public byte[] receive() throws Exception 
    {
    	byte[] response = null;
        try {
            // If the request is not yet complete, getResponseCode finishes it and blocks until the
            // status line arrives. Any other code, even another 2xx such as 202, becomes an
            // exception.
            int responseCode = connection.getResponseCode();
            if(responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("[HTTP 상태코드: "+connection.getResponseCode()+"] "+connection.getResponseMessage());
            } else {
                inputStream = connection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int nRead = 0;
                // read returns -1 at end of stream, so the loop copies chunks of up to 1024 bytes
                // until then.
                while((nRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
                    baos.write(buffer, 0, nRead);
                }

                response = baos.toByteArray();
                String encode = connection.getContentEncoding();
                // Only a Content-Encoding of base64, in any letter case, triggers decoding, and
                // the bytes first become a String in the platform charset.
                if(encode != null && encode.equalsIgnoreCase("base64")) {
                    response = Base64Util.decode(new String(response));
                }

                // This close runs only on success; on failure the catch below disconnects instead.
                inputStream.close();
            }
    	} catch(Exception e) {
    		close();
    		throw new Exception("exception while receiving data from server: " + e.getLocalizedMessage(), e);
    	}
        return response;
    }

    /**
     * HTTP Connection을 닫는다.
     */
    public void close() 
    {
        // Errors are swallowed so that the catch blocks can call this without hiding their own
        // exception. Before connect, connection is null, and that exception is swallowed too.
        try {connection.disconnect();} catch(Exception ignored) {}
    }

}
