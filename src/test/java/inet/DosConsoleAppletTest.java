/*
 * Starts the applet with a stub whose code base is localhost, accepts the connection it opens on
 * SERV_PORT, feeds it one screen message, and checks that stop closes the socket.
 */
package inet;

import static org.junit.Assert.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import org.junit.Test;

public class DosConsoleAppletTest {
    @Test public void startConnectsToTheCodeBaseAndStopCloses() throws Exception {
	// Listening before start lets the applet's connection be accepted; closing ss after one accept
	// is enough.
	ServerSocket ss = new ServerSocket(DosConsoleApplet.SERV_PORT);
	final URL base = new URL("http://localhost/");
	DosConsoleApplet a = new DosConsoleApplet();
	Frame f = new Frame();
	f.add(a);
	a.setStub(new AppletStub() {
	    public boolean isActive() {return true;}
	    public URL getDocumentBase() {return base;}
	    public URL getCodeBase() {return base;}
	    public String getParameter(String name) {return null;}
	    public AppletContext getAppletContext() {return null;}
	    public void appletResize(int width, int height) {}
	});
	a.init();
	a.start();
	Socket end = ss.accept();
	ss.close();
	f.pack();
	f.setVisible(true);
	// A 'd' message of one cell: character A with attribute 7.
	end.getOutputStream().write(new byte[]{'d', 1, 'A', 7});
	// Polls up to 500 times 10 ms for the character to reach the first cell.
	for (int i = 0; i < 500 && a.d.data[0] != 'A'; i++) Thread.sleep(10);
	assertEquals('A', a.d.data[0]);
	// close() stops the console's threads: nothing uses AWT after it in this JVM
	a.stop();
	end.setSoTimeout(5000);
	assertEquals(-1, end.getInputStream().read());
    }
}
