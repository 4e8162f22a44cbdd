/*
 * Applet that finds its enclosing Frame in init, opens a DosConsole on start to port 81 of the
 * host it was loaded from, with key tables read from the "keymap" and "specialkey" resources, and
 * closes it on stop.
 */
package inet;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Frame;

// This class can be used as a basic template for applets utilizing DosConsoles
public class DosConsoleApplet extends Applet{
    DosConsole d;
    Frame conFrame;
    public static final int SERV_PORT=81;
    public void init(){
	for (Container c = this;null != c; c=c.getParent()) {
	    if (c instanceof Frame) {
		conFrame = (Frame) c;
		break;
	    }}
    }

    public void start() {
	try {
	    d=new DosConsole(this, getCodeBase().getHost(), SERV_PORT,new Constants("keymap"), new Constants("specialkey"), conFrame);
	} catch (Exception ioe){ Debug.out(ioe); }
    }
  
    public void stop(){
	if (d!=null) d.close();
    }
  
    public void destroy(){}
}
