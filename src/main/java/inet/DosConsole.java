/*
 * Renders a DOS text screen that a server drives over a stream, as an Emul subclass. readLoop
 * reads one-byte commands, each followed by a size and a payload, writes character and attribute
 * cells into the data and atrs buffers at the cursor index bufP, and marks changed regions for
 * repainting; any exception closes the connection. keyPress translates a key through two Constants
 * tables into a three-byte message sent on os. Colors come from the 16-entry palette built in the
 * static block, with the foreground taken from the low attribute nibble and the background from
 * bits 4 to 6.
 */
package inet;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

// This class emulates a DOS console.
public class DosConsole extends Emul {
	
    /**
     * Attribute bit layout: bits 0 to 2 select blue, green and red, bit 3 is intensity and bit 7
     * is blink.
     */
    protected static final byte BLINK=(byte)0x80;
    protected static final byte INTENSE=8;
    protected static final byte RED=4;
    protected static final byte GREEN=2;
    protected static final byte BLUE=1;

    protected static Color[] dosColors=new Color[16];
    
    // These constants control the message-flow between client and server.
    public static final byte T_SERINFO=(byte)'i';
    public static final byte T_SCREENSIZE=(byte)'o';
    public static final byte T_SCROLL     =(byte)'s';
    public static final byte T_MOVE     =(byte)'m';
    public static final byte T_CARET=(byte)'c';
    public static final byte T_DATA=(byte)'d';
    public static final byte T_PATTERN   =(byte)'p';
    public static final byte T_ATRPATTERN=(byte)'a';
    /**
     * OR-ing 0x20 turns an ASCII capital into its lower-case letter, e.g. 'S' (0x53) into 's', so
     * readLoop matches both cases of a command and the case only sets the width of the size field.
     */
    public static final byte LOWERCASE=0x20;
    public static final byte KEYPRESS     =(byte)'k';
    public static final byte SHIFSTATE=(byte)'s';
    public static final byte REFRESH=(byte)'r';
    public static final byte REBOOT     =(byte)'b';

    /**
     * keymap is looked up by "modifiers+keycode", special by the typed character.
     */
    Constants keymap;
    Constants special;
    
    public DosConsole(Container parent,String host,int port,Constants keymap,
    Constants specialKeys, Frame conFrame) throws IOException {
    	this(parent,keymap,specialKeys,conFrame);
    	openCon(host,port);
	}

    public DosConsole(Container parent,Socket s,Constants keymap,
    Constants specialKeys, Frame conFrame) throws IOException {
    	this(parent,keymap,specialKeys,conFrame);
    	openCon(s);
    }
    
    /**
     * Does not connect; the other constructors call openCon after this one.
     */
    public DosConsole(Container parent,Constants keymap,
    Constants specialKeys, Frame conFrame){
	super(parent,null, conFrame);
	this.keymap=keymap;
	special=specialKeys;
    }
    
    /**
     * Attribute 7 is non-intense red, green and blue, i.e. light grey (200,200,200) on black, not
     * blinking.
     */
    protected void clearBufs(){
    	for (int i=0;i<screenbytes;i++){
    		data[i]=' ';
    		atrs[i]=7;
    	}
	}

    /**
     * Marks the region before wrapping, so it may extend past screenbytes: with screenbytes 2000,
     * bufP 1990 and count 20, cells 1990 to 2010 are marked and bufP becomes 10.
     */
    private void advanceBufP(int count) {
	bufP += count;
	invalRegion(bufP-count,bufP);
	while (bufP>=screenbytes) bufP-=screenbytes;
    }

    // waits until the whole block is available, then reads it in one call
    private void readAll(byte[] buf,int length) throws IOException {
	if (length < 0 || length > buf.length) {
	    throw new IOException("Closing- invalid block length "+length);
	}
	readcount += length;
	int i;
	while((i=is.available())<length)
	    ;
	if ((i=is.read(buf,0,length))!=length){
	    throw new IOException("Closing- couldnt read all, only "+i+" of "+length+", available:"+is.available());
	}
    }

    // lower-case command bytes carry a 1-byte size, upper-case ones a 2-byte size
    // ensures that len cells starting at off lie within the screen buffers
    private void checkRange(int off, int len) throws IOException {
	if (len < 0 || off < 0 || off > data.length - len || off > atrs.length - len) {
	    throw new IOException("Closing- invalid range "+off+"+"+len);
	}
    }

    /**
     * The two-byte size is big-endian: bytes 0x01 0x2c give 300.
     */
    private int getSize(int c) throws IOException {
	if ((c&LOWERCASE)!=0) {readcount+=1;return is.read();}
	else { readcount+=2;return (is.read()<<8)+is.read();}
    }
    
    protected long readcount=0;
	static {
	    // Unset components are 0, or 0x54 when intense, so index 8 is dark grey and index 12
	    // (intense red) is (255, 0x54, 0x54).
	    final int lit=200;
	    for(int i=0;i<16;i++){
		boolean intense=(i&INTENSE)!=0;
		int r=(i&RED)!=0? (intense? 255 : lit) : (intense? 0x54 : 0);
		int g=(i&GREEN)!=0? (intense? 255: lit) : (intense? 0x54 : 0);
		int b=(i&BLUE)!=0? (intense? 255: lit) : (intense? 0x54 : 0);
		dosColors[i]= new Color(r, g, b);
	    }
	}
    
	// reads the server messages and applies them to the screen buffers
	protected void readLoop(){
	InputStream is=this.is;
	// Twice the cell count, enough for a full-screen T_DATA block of character and attribute
	// pairs; readAll rejects longer blocks.
	byte[] rb=new byte[screenbytes*2];
	int cmd=-1;
	int size;
	try {
	    for(;;) {
		while (bufP>=screenbytes) bufP -= screenbytes;
		cmd = is.read(); // read command.
		readcount += 1;
		// End of stream still matches case -1, since -1 | 0x20 is -1.
		switch (cmd | LOWERCASE) {
		case -1: throw new IOException("Closed");
		case T_SCREENSIZE:
		    readAll(rb,2);
		    setSizes(rb[0],rb[1]);
		    break;
		// Copies size cells from row rows below the cursor up to the cursor, e.g. row 1 with 80
		// columns reads from bufP+80; row is a signed byte, and a row at or past rows skips the
		// copy but still advances.
		case T_SCROLL: // scroll screen
		    size=getSize(cmd);
		    byte row = (byte)is.read(); readcount +=1;
		    int disp=row*cols;
		    if (size<0) throw new IOException("Closing- invalid size "+size);
		    if (row<rows){
		    	checkRange(bufP+disp,size);
		    	checkRange(bufP,size);
		    	System.arraycopy(data,bufP+disp,data,bufP,size);
		    	System.arraycopy(atrs,bufP+disp,atrs,bufP,size);
		    }
		    advanceBufP(size);
		    break;
		case T_CARET: //CARET
		    readAll(rb,2);
		    setCaret(rb[0],rb[1]);
		    break;
		case T_MOVE: //move caret
		    size=getSize(cmd);
		    if (size<0) throw new IOException("Closing- invalid size "+size);
		    bufP += size; break;
		// Payload is one character and one attribute, repeated over size cells; characters go
		// through the ASCII table.
		case T_PATTERN: //repeat chr/atr-pattern
		    size=getSize(cmd);
		    checkRange(bufP,size);
		    int end=size+bufP;
		    readAll(rb,2);
		    char c=ASCII[rb[0]&0xff];
		    char atr=(char)rb[1];
		    while ( bufP<end ){
			data[bufP]=c;
			atrs[bufP++]=atr;
		    }
		    invalRegion(bufP-size,bufP);
		    break;
		// Payload is one attribute byte followed by size character bytes, so size+1 bytes are
		// read.
		case T_ATRPATTERN:
		    size=getSize(cmd);
		    checkRange(bufP,size);
		    readAll(rb,size+1);
		    atr=(char)rb[0];
		    for (int i=1;i<=size;){
			data[bufP]=ASCII[rb[i++]&0xff];
			atrs[bufP++]=atr;
		    }
		    invalRegion(bufP-size-1,bufP);
		    break;
		case T_DATA: // sequence of ch,atr
		    // The size counts character and attribute pairs, so size 3 reads 6 bytes and fills 3
		    // cells.
		    size=getSize(cmd)*2;
		    checkRange(bufP,size/2);
		    readAll(rb,size);
		    for (int i=0;i<size;){
			data[bufP]=ASCII[rb[i++]&0xff];
			atrs[bufP++]=(char)rb[i++];
		    }
		    invalRegion(bufP-(size/2),bufP);
		    break;
		case T_SERINFO:
		    /* info about serial line status,
		    * not implemented here
		    */
		    size=getSize(cmd);
		    readAll(rb,size);
		    break;
		}
	    } } catch (Exception e) {closeCon();return;}
    }
	
    /**
     * E.g. attribute 0x1F gives white (15) on blue (1); while blinkon is set, a blinking cell
     * swaps the two colors.
     */
    protected void setColors(Graphics fg,Graphics bg,char atr){
	fg.setColor(dosColors[atr&15]);
	bg.setColor(dosColors[(atr>>>4)&7]);
	if (blinkon && (atr&0xff80)!=0){
	    Color ftemp=fg.getColor();
	    fg.setColor(bg.getColor());
	    bg.setColor(ftemp);
	}
    }
    
    protected boolean isAtrBlink(char atr){
    	// The attribute comes from a signed byte, so a set bit 7 sign-extends into the high bits
    	// of the char; the 0xff80 mask catches it either way.
    	return (atr&0xff80)!=0;
    	// return true if atr indicates that this cell is blinking
    }
    
	// looks the key up by character in the special keys, then by modifiers and key code
	// in the keymap, and sends the resulting two codes to the server
    protected boolean keyPress(int mod, int key,char keyChar){
	try {
	    int[] codes;
	    codes=special.getIntArray(keyChar+"");
	    if (null == codes || codes.length <2){
	    	codes=keymap.getIntArray(mod+"+"+key);
	    	if (null == codes || codes.length <2) {
	    		// Fallback sends modifier code 0 and the raw key code.
	    		codes=new int[2];
	    		codes[1]=key;
	    	}
	    }
	    // Only the low byte of each code is sent; a failed write returns false.
	    byte[] bytes=new byte[]{KEYPRESS,(byte)codes[0],(byte)codes[1]};
	    os.write(bytes);
	    return true;
	} catch (Exception e) { return false; }
    }
    
    public void actionPerformed(ActionEvent e){}
}
