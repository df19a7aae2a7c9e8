package zenvetia.crypto.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;

/**
 * Class that tries to establish a timed connection to an HTTP server. Rather
 * than waiting indefinitely for the connection attempt to time out, the user of
 * this class specifies how long to wait before timing out on the connection
 * request. The constructor of this class throws a ConnectException if the
 * connection could not be established within the timeframe allowed.
 */
public class TimedConnection {
	/**
	 * Construct an object and establish a connection to an HTTP server instance
	 * within the time period specified. If unable to connect to the server
	 * within the time specified, then the object is not constructed and a
	 * ConnectException is thrown.
	 * 
	 * @param    connection the HTTP connection attempt that needs to be timed.
	 * 
	 * @param    timeout the number of milliseconds to wait for a connection
	 *           before timing out.
	 * 
	 * @exception ConnectException thrown if unable to establish a connection
	 *            before the specified timeout period expires.
	 */
	public TimedConnection(HttpURLConnection connection, int timeout)
			throws ConnectException {
		// The wait is counted in 100 ms polling steps, not read from the clock, so the real wait
		// can run longer than timeout.
		int poll_time = 100;
		int timer = 0;
		boolean ready = false;
		ConnectionThread ct = new ConnectionThread(connection);

		// connect() runs on its own thread so that this constructor can give up while the connect
		// call is still blocked.
		ct.start();

		/* Poll until the connection is established or the timeout expires. */
		while (!ready) {
			if (ct.isConnected()) {
				ready = true;
			} else {
				try {
					Thread.sleep(poll_time);
				} catch (InterruptedException ie) {
				}
			}
			// The counter advances only on passes that do not see the connection.
			if (!ready && (timer += poll_time) > timeout) {
				// The connect thread is left running after this throws.
				throw new ConnectException("Connection timed out");
			}
		}
	}

	/**
	 * Inner class ConnectionThread that is used to establish an HTTP connection to
	 * an HTTP server instance within the time period specified.
	 */
	private static class ConnectionThread extends Thread {
		private HttpURLConnection _conn = null;
		private volatile boolean _is_connected = false;

		/**
		 * Constructor for a connection establishing thread.
		 * 
		 * @param   connection an object leveraged to actually open a connection to the
		 *          HTTP server.
		 */
		public ConnectionThread(HttpURLConnection connection) {
			_conn = connection;
		}

		/**
		 * Opens the connection and records whether it succeeded.
		 */
		public void run() {
			try {
				// A failed connect leaves the flag false, so the caller keeps polling until it
				// times out instead of seeing the IOException.
				_conn.connect();
				_is_connected = true;
			} catch (IOException ioe) {
			}
		}

		/**
		 * Checks whether the connection was established.
		 */
		public boolean isConnected() {
			return _is_connected;
		}
	} /* END OF INNER CLASS */
}
