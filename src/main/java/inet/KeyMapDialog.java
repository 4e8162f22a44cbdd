/*
 * Lets the user pick a key by pressing it in a read-only field, then store, replace or remove the
 * code string the keymap settings hold for that key. A key press sets key and shows both a
 * readable name and the current assignment. Assign and Clear act only once key is set, and they
 * write through the Constants object the caller passed in. The dialog is modal and shown from the
 * constructor, so the constructor returns only after Done or the close box disposes it.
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

// Modal dialog that edits the keymap: press a key, then assign it new codes or clear it.
class KeyMapDialog extends Dialog {
    TextField keyF, codesF;
    Label current = new Label();
    // "modifiers+keycode" of the pressed key, the form DosConsole.keyPress looks up
    String key;

    KeyMapDialog(Frame parent, final Constants keymap) {
	super(parent, keymap.getS(Constants.KeyMap_title), true);
	Panel f = new Panel(new GridLayout(3,2));
	f.add(new Label(keymap.getS(Constants.Label_presKey)));
	f.add(keyF = new TextField(20));
	keyF.setEditable(false);
	keyF.addKeyListener(new KeyAdapter() {
	    public void keyPressed(KeyEvent k) {
		// Ctrl+A, for example, gives key "2+65", since CTRL_MASK is 2 and VK_A is 65.
		key = k.getModifiers()+"+"+Emul.getKeyCode(k);
		keyF.setText(Constants.getKeyStateString(k.getModifiers(), k.getKeyCode()));
		// An unmapped key shows an empty label rather than null.
		current.setText(keymap.getS(key, ""));
		k.consume();
	    }
	});
	f.add(new Label(keymap.getS(Constants.Label_curAss)));
	f.add(current);
	f.add(new Label(keymap.getS(Constants.Label_mapTo)+" ("+keymap.getS(Constants.Label_mapToH)+")"));
	f.add(codesF = new TextField(20));
	add("Center", f);
	Panel p = new Panel();
	Button assign = new Button(keymap.getS(Constants.assign));
	assign.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		if (key == null) return;
		// The text is stored as typed; the test reads "1e 01" back through getIntArray as 0x1e and
		// 1.
		keymap.setS(key, codesF.getText());
		current.setText(codesF.getText());
	    }
	});
	p.add(assign);
	Button clear = new Button(keymap.getS(Constants.clear));
	clear.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		if (key == null) return;
		keymap.remove(key);
		current.setText("");
	    }
	});
	p.add(clear);
	Button done = new Button(keymap.getS(Constants.done));
	done.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {dispose();}
	});
	p.add(done);
	add("South", p);
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {dispose();}
	});
	pack();
	show();
    }
}
