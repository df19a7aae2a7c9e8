package zenvetia.crypto.util;

import java.io.IOException;
import java.net.Socket;

import netscape.ldap.LDAPException;
import netscape.ldap.LDAPSocketFactory;

/**
 * <p>LDAP 연결에 쓰는 소켓 팩토리 </p>
 */
public class LDAPSocket implements LDAPSocketFactory {

	/**
	 * LDAP 서버에 연결한 소켓을 만든다.
	 * @param host 호스트
	 * @param port 포트
	 * @return 연결된 소켓
	 * @throws LDAPException 연결하지 못한 경우 (CONNECT_ERROR)
	 */
	public Socket makeSocket(String host, int port) throws LDAPException {
		try {
			return new Socket(host, port);
		}
		catch (IOException e) {
			throw new LDAPException("cannot connect to " + host + ":" + port + " - " + e.getMessage(),
					LDAPException.CONNECT_ERROR);
		}
	}
}
