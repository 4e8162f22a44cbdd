// Stand-in for the DOS PC's console server, which runs on that PC and can't be had here.
// It keeps its own 80x25 screen, sends it in the messages DosConsole.readLoop reads and
// applies the keys it gets back. Run: java stubs/DosConsoleServer.java [port]

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class DosConsoleServer {
    static final int COLS=80, ROWS=25, SIZE=COLS*ROWS;
    static final String PROMPT="C:\\>";

    byte[] chars=new byte[SIZE];
    byte[] atrs=new byte[SIZE];
    OutputStream os;
    int bufP;   // where the client's buffer position stands
    int cursor;

    public static void main(String[] args) throws IOException {
	ServerSocket ss=new ServerSocket(args.length>0? Integer.parseInt(args[0]) : 81);
	// one client at a time
	for (;;) {
	    Socket s=ss.accept();
	    try {
		new DosConsoleServer().serve(s);
	    } catch (IOException e) {
	    }
	    s.close();
	}
    }

    void serve(Socket s) throws IOException {
	InputStream is=s.getInputStream();
	os=new BufferedOutputStream(s.getOutputStream());
	os.write(new byte[]{'o',COLS,ROWS});
	fill(0,SIZE,' ',7);
	String title=" DOS console server (stand-in) ";
	text(0,title,0x1E);
	// one word blinks
	String word="ready";
	text(title.length(),word,0x9E);
	int l=title.length()+word.length();
	fill(l,COLS-l,' ',0x1E);
	os.write(new byte[]{'i',2,0,0}); // serial line status
	prompt(2*COLS);
	for (int k;(k=is.read())!=-1;) {
	    if (k!='k') continue;
	    int scan=is.read(), c=is.read();
	    if (c==-1) break;
	    System.out.println("key "+Integer.toHexString(scan)+" "+Integer.toHexString(c));
	    key(scan,c);
	}
    }

    // applies a key to the screen
    void key(int scan,int c) throws IOException {
	int col=cursor%COLS, row=cursor/COLS;
	if (c>=0x20 && c<0x7f) {
	    data(cursor,(char)c+"",7);
	    if (col<COLS-1) cursor++;
	} else if (c==8) {
	    if (col>PROMPT.length()) data(--cursor," ",7);
	} else if (c==0x0d) {
	    if (row==ROWS-1) {
		scrollUp();
		prompt(row*COLS);
	    } else prompt((row+1)*COLS);
	    return;
	} else if (c==0) {
	    if (scan==0x4B && col>0) cursor--;
	    else if (scan==0x4D && col<COLS-1) cursor++;
	    else if (scan==0x48 && row>0) cursor-=COLS;
	    else if (scan==0x50 && row<ROWS-1) cursor+=COLS;
	}
	caret();
    }

    void prompt(int p) throws IOException {
	data(p,PROMPT,7);
	cursor=p+PROMPT.length();
	caret();
    }

    // moves the client's buffer position to p
    void moveTo(int p) throws IOException {
	if (p==bufP) return;
	size('m',(p-bufP+SIZE)%SIZE);
	bufP=p;
    }

    // a command with its size: lower case with one byte, upper case with two
    void size(int cmd,int n) throws IOException {
	if (n<256) os.write(new byte[]{(byte)cmd,(byte)n});
	else os.write(new byte[]{(byte)(cmd-0x20),(byte)(n>>8),(byte)n});
    }

    void advance(int n) {bufP=(bufP+n)%SIZE;}

    // n cells of one character and attribute
    void fill(int p,int n,int c,int atr) throws IOException {
	moveTo(p);
	size('p',n);
	os.write(new byte[]{(byte)c,(byte)atr});
	for (int i=0;i<n;i++) {chars[p+i]=(byte)c;atrs[p+i]=(byte)atr;}
	advance(n);
    }

    // characters with one attribute
    void text(int p,String s,int atr) throws IOException {
	moveTo(p);
	size('a',s.length());
	os.write(atr);
	for (int i=0;i<s.length();i++) {
	    os.write(chars[p+i]=(byte)s.charAt(i));
	    atrs[p+i]=(byte)atr;
	}
	advance(s.length());
    }

    // character/attribute pairs
    void data(int p,String s,int atr) throws IOException {
	moveTo(p);
	size('d',s.length());
	for (int i=0;i<s.length();i++) {
	    os.write(chars[p+i]=(byte)s.charAt(i));
	    os.write(atrs[p+i]=(byte)atr);
	}
	advance(s.length());
    }

    // scrolls the screen up one row and blanks the last row
    void scrollUp() throws IOException {
	int n=SIZE-COLS;
	moveTo(0);
	size('s',n);
	os.write(1); // from the next row
	System.arraycopy(chars,COLS,chars,0,n);
	System.arraycopy(atrs,COLS,atrs,0,n);
	advance(n);
	fill(n,COLS,' ',7);
    }

    void caret() throws IOException {
	os.write(new byte[]{'c',(byte)(cursor%COLS),(byte)(cursor/COLS)});
	os.flush();
    }
}
