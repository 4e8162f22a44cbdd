// Does the applet host's part for inet.DosConsoleApplet: puts it into a Frame with a code base of
// http://<host>/ and starts it. Run: java -cp target/classes examples/AppletHost.java [host]

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

public class AppletHost {
    public static void main(String[] args) throws Exception {
	final URL base=new URL("http://"+(args.length>0? args[0] : "localhost")+"/");
	final inet.DosConsoleApplet applet=new inet.DosConsoleApplet();
	Frame f=new Frame("DosConsoleApplet");
	f.add(applet);
	applet.setStub(new AppletStub() {
	    public boolean isActive() {return true;}
	    public URL getDocumentBase() {return base;}
	    public URL getCodeBase() {return base;}
	    public String getParameter(String name) {return null;}
	    public AppletContext getAppletContext() {return null;}
	    public void appletResize(int width,int height) {}
	});
	applet.init();
	applet.start();
	f.addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		applet.stop();
		applet.destroy();
		System.exit(0);
	    }
	});
	f.pack();
	f.show();
    }
}
