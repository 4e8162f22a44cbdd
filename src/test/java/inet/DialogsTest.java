/*
 * Drives the real modal dialogs from a test thread. Each dialog starts on its own thread, since
 * showing it blocks, and a window listener installed on the whole toolkit reports the dialog once
 * it opens. The test then finds components by class, posts button actions and window events to the
 * system event queue, joins the dialog's thread and reads the answer the runnable left in result.
 */
package inet;

import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Label;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Vector;
import org.junit.Test;

public class DialogsTest {
    /**
     * A one-element array, so the anonymous runnables, which can only capture final variables, can
     * hand back the dialog's result.
     */
    final Object[] result = new Object[1];

    Dialog opened;

    // notes each window that opens
    public DialogsTest() {
	Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
	    public void eventDispatched(AWTEvent e) {
		if (e.getID() != WindowEvent.WINDOW_OPENED) return;
		synchronized (DialogsTest.this) {
		    opened = (Dialog) e.getSource();
		    DialogsTest.this.notifyAll();
		}
	    }
	}, AWTEvent.WINDOW_EVENT_MASK);
    }

    // runs a modal dialog on its own thread and waits until it has opened
    synchronized Dialog open(Runnable r, Thread[] t) throws Exception {
	// Clearing opened first keeps a dialog from an earlier call from ending the wait; the wait
	// lasts at most 50 times 100 ms, five seconds.
	opened = null;
	t[0] = new Thread(r);
	t[0].start();
	for (int i = 0; opened == null && i < 50; i++) wait(100);
	assertNotNull(opened);
	return opened;
    }

    // the components of one class, in the order they were added
    static Vector find(Container c, Class k, Vector v) {
	Component[] cs = c.getComponents();
	for (int i = 0; i < cs.length; i++) {
	    // The search is depth-first, so a nested panel's components come right after the
	    // components added before that panel.
	    if (k.isInstance(cs[i])) v.addElement(cs[i]);
	    if (cs[i] instanceof Container) find((Container) cs[i], k, v);
	}
	return v;
    }

    static void post(AWTEvent e) {
	Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
    }

    static void press(Dialog d, String label) {
	Vector b = find(d, Button.class, new Vector());
	for (int i = 0; i < b.size(); i++) {
	    Button but = (Button) b.elementAt(i);
	    if (but.getLabel().equals(label))
		post(new ActionEvent(but, ActionEvent.ACTION_PERFORMED, label));
	}
    }

    static TextField field(Dialog d, int n) {
	return (TextField) find(d, TextField.class, new Vector()).elementAt(n);
    }

    @Test public void optionDialogAnswersThePressedButtonOrZero() throws Exception {
	Runnable ask = new Runnable() {
	    public void run() {
		// 12 is 4 plus 8, so only Yes and No are shown, and 4 makes Yes the default.
		result[0] = new Integer(OptionDialog.ask(null, new Constants(), "t", "one\r\ntwo", 12, 4));
	    }
	};
	Thread[] t = new Thread[1];
	Dialog d = open(ask, t);
	Vector labels = find(d, Label.class, new Vector());
	assertEquals("one", ((Label) labels.elementAt(0)).getText());
	assertEquals("two", ((Label) labels.elementAt(1)).getText());
	Vector b = find(d, Button.class, new Vector());
	assertEquals(2, b.size());
	assertEquals("Yes", ((Button) b.elementAt(0)).getLabel());
	press(d, "No");
	t[0].join(5000);
	// No is the fourth label, so pressing it answers bit 8.
	assertEquals(new Integer(8), result[0]);

	d = open(ask, t);
	// Closing the window without pressing a button leaves answer at 0.
	post(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
	t[0].join(5000);
	assertEquals(new Integer(0), result[0]);
    }

    @Test public void openConnectionDialogReturnsWhatWasTyped() throws Exception {
	final Constants texts = new Constants();
	Runnable ask = new Runnable() {
	    public void run() {result[0] = new OpenConnectionDialog(null, texts);}
	};
	Thread[] t = new Thread[1];
	Dialog d = open(ask, t);
	assertEquals("23", field(d, 1).getText());
	field(d, 0).setText("localhost");
	field(d, 1).setText("8081");
	press(d, "Ok");
	t[0].join(5000);
	OpenConnectionDialog od = (OpenConnectionDialog) result[0];
	assertEquals("localhost", od.getHost());
	assertEquals(8081, od.getPort());
	assertEquals("localhost", texts.getS(Constants.Connect_remhost));

	d = open(ask, t);
	press(d, "Cancel");
	t[0].join(5000);
	assertEquals(-1, ((OpenConnectionDialog) result[0]).getPort());
    }

    @Test public void keyMapDialogAssignsAndClears() throws Exception {
	final Constants keymap = new Constants();
	Thread[] t = new Thread[1];
	Dialog d = open(new Runnable() {
	    public void run() {new KeyMapDialog(null, keymap);}
	}, t);
	TextField key = field(d, 0);
	// Dispatching directly runs the key listener at once on this thread; Ctrl is modifier mask 2
	// and VK_A is 65, hence the key 2+65.
	key.dispatchEvent(new KeyEvent(key, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_MASK, KeyEvent.VK_A, 'a'));
	field(d, 1).setText("1e 01");
	press(d, "Assign");
	// An empty task run with invokeAndWait waits until the posted Assign event ahead of it has
	// been handled.
	EventQueue.invokeAndWait(new Runnable() {public void run() {}});
	assertEquals("Ctrl+A", key.getText());
	assertArrayEquals(new int[]{0x1e, 1}, keymap.getIntArray("2+65"));
	press(d, "Clear");
	press(d, "Done");
	t[0].join(5000);
	// Clear removes the entry, yet the map still reports itself modified.
	assertNull(keymap.getS("2+65"));
	assertTrue(keymap.isModified());
    }

    @Test public void cancelledSaveAsWritesNothing() throws Exception {
	final Constants keymap = new Constants();
	Thread[] t = new Thread[1];
	final Dialog d = open(new Runnable() {
	    public void run() {result[0] = new Integer(keymap.saveAs(null));}
	}, t);
	// the file dialog's Cancel leaves no file and hides it
	EventQueue.invokeLater(new Runnable() {public void run() {d.setVisible(false);}});
	t[0].join(5000);
	assertEquals(new Integer(-1), result[0]);
	// delete returning false shows that no file named nullnull was left in the working directory.
	assertFalse(new File("nullnull").delete());
    }
}
