package inet;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

// Modal question dialog with one button for each bit set in buttons.
class OptionDialog extends Dialog {
    // button labels in the order of their bits: 1, 2, 4, 8, 16
    static final String[] labels = {Constants.ok, Constants.cancel, Constants.yes,
				    Constants.no, Constants.retry};
    int answer = 0;
    Button defButton;

    OptionDialog(Frame parent, Constants texts, String title, String message, int buttons, int def) {
	super(parent, title, true);
	Panel m = new Panel(new GridLayout(0,1));
	for (StringTokenizer st = new StringTokenizer(message, "\r\n"); st.hasMoreTokens();)
	    m.add(new Label(st.nextToken()));
	add("Center", m);
	Panel p = new Panel();
	for (int i = 0; i < labels.length; i++) {
	    final int bit = 1<<i;
	    if ((buttons & bit) == 0) continue;
	    Button b = new Button(texts.getS(labels[i]));
	    b.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {answer = bit; dispose();}
	    });
	    p.add(b);
	    if (bit == def) defButton = b;
	}
	add("South", p);
	addWindowListener(new WindowAdapter() {
	    public void windowOpened(WindowEvent e) {
		if (defButton != null) defButton.requestFocus();
	    }
	    // closing the window answers 0
	    public void windowClosing(WindowEvent e) {dispose();}
	});
	pack();
    }

    // shows the question and returns the bit of the pressed button, or 0
    static int ask(Frame parent, Constants texts, String title, String message, int buttons, int def) {
	OptionDialog d = new OptionDialog(parent, texts, title, message, buttons, def);
	d.show();
	return d.answer;
    }
}
