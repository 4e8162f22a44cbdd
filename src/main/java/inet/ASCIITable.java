package inet;

import java.io.UnsupportedEncodingException;

// For each byte the DOS PC sends, the character a DOS screen shows (code page 437).
class ASCIITable {
    char[] ASCII = new char[256];
    ASCIITable() {
	byte[] b = new byte[256];
	for (int i=0;i<256;i++) b[i]=(byte)i;
	try {
	    new String(b,"Cp437").getChars(0,256,ASCII,0);
	} catch (UnsupportedEncodingException e) {Debug.out(e);}
    }
}
