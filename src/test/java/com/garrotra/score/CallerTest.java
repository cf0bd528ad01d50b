/*
 * Checks that Caller turns two failures into WSError: an HTTP error for an upload that does not
 * exist, and a socket server that cuts its body short and then resets. The string, stream and file
 * download calls must all throw. The file download must also leave no file behind.
 */
package com.garrotra.score;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.garrotra.score.api.utils.Caller;
import com.garrotra.score.exception.WSError;
import com.garrotra.score.utils.GlobalData;
import com.garrotra.score.utils.StringUtil;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/** The server calls that the app rests on: a failed reply or a broken download is an error, not data. */
public class CallerTest extends AppTestBase {

	@Test
	public void errorRepliesAndDroppedConnectionsAreErrors() throws Throwable {
		String missing = server.getBaseUrl() + "upload/none.png";
		assertThrows(WSError.class, () -> Caller.getStrByGet(missing));
		assertThrows(WSError.class, () -> Caller.getInputStreamByGet(missing));

		// a server that sends the start of the body, then drops the connection
		ServerSocket dropping = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = dropping.accept();
					// Reads the request once before replying, so the client has finished sending
					// before the reply begins.
					s.getInputStream().read(new byte[4096]);
					OutputStream out = s.getOutputStream();
					// Content-Length promises 100 bytes but only 3 follow, so the client can never
					// read a complete body.
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nabc".getBytes("UTF-8"));
					out.flush();
					Thread.sleep(200);
					// After a 200 ms pause, a linger time of zero makes close reset the connection
					// rather than end it normally.
					s.setSoLinger(true, 0);
					s.close();
				}
			} catch (Exception e) {
				// closed at the end of the test
			}
		});
		// The thread is a daemon, so its accept loop cannot keep the JVM alive. Closing the server
		// socket at the end makes accept throw, which ends the loop.
		t.setDaemon(true);
		t.start();
		String url = "http://127.0.0.1:" + dropping.getLocalPort() + "/ScorePro/upload/a.png";
		assertThrows(WSError.class, () -> Caller.getStrByGet(url));
		assertThrows(WSError.class, () -> Caller.downloadFile(url, GlobalData.IMAGE_FILE_PATH));
		// no partial file stands for the picture, so the next try downloads it again
		assertFalse(new File(GlobalData.IMAGE_FILE_PATH, StringUtil.convertUrlToFileName(url)).exists());
		dropping.close();
	}
}
