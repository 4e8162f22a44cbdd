package inet;

import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class DosConsoleTest {
    Frame f = new Frame();
    DosConsole d;
    Socket end;

    // a DosConsole in a shown Frame, joined to the test's end of a loopback socket;
    // close() stops its threads with Thread.stop, which can leave AWT's lock held, so the
    // tests leave the consoles running
    void connect() throws Exception {
	ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
	Socket s = new Socket(InetAddress.getLoopbackAddress(), ss.getLocalPort());
	end = ss.accept();
	ss.close();
	if (d == null) {
	    d = new DosConsole(f, new Constants("keymap"), new Constants("specialkey"), f);
	    f.pack();
	    f.setVisible(true);
	}
	d.openCon(s);
    }

    // writes the message in one piece, before the console can close on it
    static void send(OutputStream o, int... bytes) throws Exception {
	byte[] b = new byte[bytes.length];
	for (int i = 0; i < bytes.length; i++) b[i] = (byte) bytes[i];
	o.write(b);
    }

    @Test public void screenMessagesFillTheBuffers() throws Exception {
	connect();
	OutputStream o = end.getOutputStream();
	send(o, 'o', 40, 10);                 // 40x10 screen
	send(o, 'P', 0x01, 0x90, '.', 0x07);  // 400 cells of '.', bufP wraps to 0
	send(o, 'm', 40);                     // to row 1
	send(o, 'a', 3, 0x1E, 'a', 'b', 0xC4);
	send(o, 'd', 2, 'h', 0x07, 0xC4, 0x70);
	send(o, 'M', 0x01, 0x63);             // 355 cells on, wraps to 0
	send(o, 's', 3, 1);                   // copies row 1's first 3 cells up
	send(o, 'i', 2, 0x01, 0x02);
	send(o, 'c', 3, 2);
	for (int i = 0; i < 500 && d.caretPos != 83; i++) Thread.sleep(10);
	assertEquals(83, d.caretPos);
	assertEquals(40, d.cols);
	assertEquals(10, d.rows);
	assertEquals("ab\u2500.", new String(d.data, 0, 4));
	assertEquals(0x1E, d.atrs[2]);
	assertEquals(7, d.atrs[3]);
	assertEquals("ab\u2500h\u2500.", new String(d.data, 40, 6));
	assertEquals(0x1E, d.atrs[42]);
	assertEquals(7, d.atrs[43]);
	assertEquals(0x70, d.atrs[44]);
	assertEquals('.', d.data[399]);
    }

    @Test public void scrollbarsOnlyWhenTheScreenDoesNotFit() throws Exception {
	// the frame is packed but not shown, so whether a scrollbar is showing can't decide
	d = new DosConsole(f, null, null, f);
	f.pack();
	Runnable resized = new Runnable() {
	    public void run() {d.componentResized(null);}
	};
	EventQueue.invokeAndWait(resized);
	assertNull(d.sh.getParent());
	assertNull(d.sv.getParent());
	f.setSize(300, 200);
	f.validate();
	EventQueue.invokeAndWait(resized);
	assertSame(f, d.sh.getParent());
	assertSame(f, d.sv.getParent());
    }

    volatile boolean drawingCaret;

    @Test public void hidingTheCaretWhileItIsDrawnLeavesItMovable() throws Exception {
	d = new DosConsole(f, null, null, f) {
	    // the caret thread takes a while to draw, inside its monitor
	    protected void paintCaret() {
		if (Thread.currentThread() != caret_blinker) return;
		drawingCaret = true;
		try {Thread.sleep(300);} catch (InterruptedException e) {}
		drawingCaret = false;
	    }
	};
	while (!drawingCaret) Thread.sleep(1);
	d.showCaret(false);
	Thread move = new Thread() {
	    public void run() {d.setCaret(1, 1);}
	};
	move.start();
	move.join(5000);
	assertFalse(move.isAlive());
    }

    @Test public void keysAreSentAsScanCodeAndCharacter() throws Exception {
	connect();
	d.keyPress(0, KeyEvent.VK_A, 'a');
	d.keyPress(InputEvent.SHIFT_MASK, KeyEvent.VK_1, '!'); // a special key
	d.keyPress(0, KeyEvent.VK_ESCAPE, (char) 27);           // not mapped
	byte[] b = new byte[9];
	new DataInputStream(end.getInputStream()).readFully(b);
	assertArrayEquals(new byte[]{'k', 0x1e, 0x61, 'k', 0x02, 0x21, 'k', 0, 0x1b}, b);
    }

    @Test public void aBlockThatDoesNotFitClosesTheConnection() throws Exception {
	int[][] bad = {{'I', 0xFF, 0xFF},         // larger than the read buffer
		       {'P', 0x07, 0xD1, ' ', 7}}; // 2001 cells on an 80x25 screen
	for (int i = 0; i < bad.length; i++) {
	    connect();
	    send(end.getOutputStream(), bad[i]);
	    end.setSoTimeout(5000);
	    assertEquals(-1, end.getInputStream().read());
	    for (int j = 0; j < 500 && !"Connection Closed".equals(d.statLine.getText()); j++)
		Thread.sleep(10);
	    assertEquals("Connection Closed", d.statLine.getText());
	}
    }
}
