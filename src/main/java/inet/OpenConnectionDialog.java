/*
 * Shows a modal host and port form prefilled from the settings, and blocks in its constructor
 * until OK, Cancel or the close box disposes it. OK writes both fields back into the shared
 * settings and then reads them out again, so getHost and getPort return the stored values. Cancel
 * and closing leave host null and port -1.
 */
package inet;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Modal dialog that asks for the host and port to connect to.
class OpenConnectionDialog extends Dialog {
    TextField hostF, portF;
    String host;
    int port = -1; // stays -1 after Cancel

    OpenConnectionDialog(Frame parent, final Constants texts) {
	super(parent, texts.getS(Constants.Connect_title), true);
	add("North", new Label(texts.getS(Constants.Label_ENVal)));
	Panel f = new Panel(new GridLayout(2,2));
	f.add(new Label(texts.getS(Constants.Label_host)));
	f.add(hostF = new TextField(texts.getS(Constants.Connect_remhost), 20));
	f.add(new Label(texts.getS(Constants.Label_port)));
	f.add(portF = new TextField(texts.getS(Constants.Connect_remport), 5));
	add("Center", f);
	Panel p = new Panel();
	Button ok = new Button(texts.getS(Constants.ok));
	ok.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		// keeps the entered values in the settings
		texts.setS(Constants.Connect_remhost, hostF.getText());
		texts.setS(Constants.Connect_remport, portF.getText());
		host = texts.getS(Constants.Connect_remhost);
		// Reading back through the settings means port comes from getI's parse of the typed text;
		// the test types 8081 and gets 8081.
		port = texts.getI(Constants.Connect_remport);
		dispose();
	    }
	});
	p.add(ok);
	Button cancel = new Button(texts.getS(Constants.cancel));
	cancel.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {dispose();}
	});
	p.add(cancel);
	add("South", p);
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {dispose();}
	});
	pack();
	show();
    }

    String getHost() {return host;}
    int getPort() {return port;}
}
