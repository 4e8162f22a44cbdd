/*
 * Holds user-visible strings and settings in a Properties table whose defaults come from one
 * shared static table, defs, which fills as the class initializes. Each static field registers its
 * key in defs, with a default value or with the key itself as the value, and keeps the key as its
 * own value. Instances add values on top of those defaults from a classpath resource, a URL or a
 * file picked in a dialog, and the typed getters read them back. The String setters, put and
 * remove flag the table as modified. save writes to the last known path and falls back to a save
 * dialog.
 */
package inet;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

// define everything that looks like a constant here as well...
class Constants extends Properties {
    // This is all cunningly devise to allow null translation...
    static Properties defs = new Properties();
    /**
     * Returns the key, not the value, so each constant field below holds a lookup key, and
     * getS(field) yields a loaded value or else the default stored here.
     */
    static String addToProps(String name,String value) {defs.put(name,value);return name;}
    /**
     * With one argument the key is also its own default, so an untranslated lookup returns the
     * English text unchanged.
     */
    static String addToProps(String name) {defs.put(name,name);return name;}

    public final static String Connect_title = 
	addToProps("Enter connection parameters");
    public final static String Connect_remport = 
	addToProps("remport","23");
    public final static String Connect_remhost = 
	addToProps("remhost","");
    public final static String KeyMap_title = 
	addToProps("Setup for keybord mappings");
    public final static String CurSpeed_title = 
	addToProps("Set cursor speed");
    public final static String Setup_title = 
	addToProps("General setup options");
    // some more general labels:
    public final static String Label_ENVal =
	addToProps("Enter new values");
    public final static String Label_presKey =
	addToProps("Press any key");
    public final static String Label_curAss =
	addToProps("Current assignment");
    public final static String Label_mapTo =
	addToProps("map to");
    public final static String Label_mapToH =
	addToProps("in hex");
    public final static String Label_func =
	addToProps("function");
    public final static String Label_host =
	addToProps("Host to log on to");
    public final static String Label_port =
	addToProps("Remote port number");
    public final static String Mes_HostNotFound = 
	addToProps("Inet cannot establish a connection to the specified host and port.");
    public final static String Mes_ConFailed=
	addToProps("Connection failed");
    // labels for certains screen settings
    public final static String ConNotS_title=
	addToProps("ConNotS.title","Settings not saved - ");
    public final static String ConNotS_Mes=
	addToProps("ConNotS.Mes","Do you want to save your settings?");
    public final static String Screen_rows=
	addToProps("Screen.rows", "24");
    public final static String Screen_cols=
	addToProps("Screen.cols", "80");
    public final static String Screen_pages=
	addToProps("Screen.pages", "6");
    public final static String F_FACE=
	addToProps("Screen.fontface", "Courier");
    public final static String F_SIZE=
	addToProps("Screen.fontsize", "13");
    public final static String SET_LOAD = 
	addToProps("Load settings");
    public final static String SET_SAVE = 
	addToProps("Save settings");
    public final static String SET_TITLE = 
	addToProps("Settings for Inet java terminal emulators");

    public final static String ok = 
	addToProps("Ok");
    public final static String cancel = 
	addToProps("Cancel");
    public final static String yes = 
	addToProps("Yes");
    public final static String no = 
	addToProps("No");
    public final static String retry = 
	addToProps("Retry");
    public final static String done =
	addToProps("Done");
    public final static String clear =
	addToProps("Clear");
    public final static String assign =
	addToProps("Assign");

    /**
     * Set by the String put and by remove, and cleared only after a write in save() succeeds;
     * entries stored by Properties.load go through the inherited put(Object,Object) and leave it
     * unchanged.
     */
    private boolean modified = false;
    /**
     * Set by the URL constructor (host plus file) and by saveAs; save() writes to it.
     */
    private String pathname;
    Constants() {super(defs);}
    /**
     * Loads a classpath resource named relative to this class; any failure, including a missing
     * resource, is printed and leaves only the defaults.
     */
    Constants(String arg) { 
	super(defs);
	try {
	    InputStream i = this.getClass().getResourceAsStream(arg);
	    try {
		load(i);
	    } catch (IOException e) {
		System.err.println("IOEXception: "+e);
	    }
	    i.close();
	} catch (Exception e) {
	    System.err.println("Error in loading constants from file: "+e);
	}
    }
    /**
     * Resolves arg against codebase and records host plus file as the save path; load errors are
     * ignored silently.
     */
    Constants(URL codebase, String arg) { 
	super(defs);
	try {
	    URL u = new URL(codebase, arg);
	    pathname = u.getHost()+u.getFile();
	    InputStream i = u.openStream();
	    try { load(i); } finally { i.close(); }
	} catch (Exception e) {
	}
    }
    boolean isModified(){return modified;}
    void load(Frame cFrame) {
	try {
	    FileDialog f= new FileDialog(cFrame, getS(SET_LOAD), FileDialog.LOAD);
	    // Blocks until the user picks a file or cancels; a cancel leaves the properties unchanged.
	    f.show();
	    if (f.getFile() == null) return;
	    // The full path is the dialog's directory joined to the chosen file name; errors are
	    // ignored like a cancel.
	    InputStream i = new FileInputStream(f.getDirectory()+f.getFile());
	    try { load(i); } finally { i.close(); }
		} catch (Exception e){
	    }
    }
    /**
     * The SET_TITLE text becomes the header comment of the written file; modified is cleared only
     * if the write did not throw.
     */
    private void save() throws Exception {
	OutputStream o = new FileOutputStream(pathname);
	save(o,getS(SET_TITLE));
	o.close();
	modified = false;
    }
    /**
     * Returns -1 on cancel or on any failure and 0 on success; the chosen path is kept even if the
     * write then fails.
     */
    int saveAs(Frame cFrame) {
	try{
	    FileDialog d = new FileDialog(cFrame, getS(SET_SAVE), FileDialog.SAVE);
	    d.show();
	    if (d.getFile() == null) return -1;
	    pathname = d.getDirectory() + d.getFile();
	    save();
	} catch (Exception e) {
	    return -1;
	}
	return 0;
    }
    /**
     * Tries the current pathname first, and any failure, such as no path set yet, opens the save
     * dialog instead.
     */
    int save(Frame cFrame){
	try { save(); } catch (Exception e) {return saveAs(cFrame);}
	return 0;
    }
    String getS(String k) {return getProperty(k);}
    String getS(String k, String s) {
	String v = getS(k); if (null == v){	return s;	} else {	return v;	}
    }
    /**
     * Integer.decode accepts decimal, "0x"/"#" hex and leading-zero octal, so the "0x1f" written
     * by setH reads back as 31; a missing or unparsable value gives -1.
     */
    int getI(String k) {try {	return Integer.decode(getProperty(k)).intValue();
		} catch (Exception e) {return -1;}}
    /**
     * Because -1 signals absence, a stored -1 also yields defRet.
     */
    int getI(String k, int defRet) {
	int i=getI(k); if (-1 == i){return defRet;}else{return i;}
    }
    /**
     * Only a missing key or the exact text "0" is false, so "false" counts as true; setB writes
     * "1" or "0".
     */
    boolean getB(String k) {String s=getProperty(k);
		return (s!=null  && ! "0".equals(s)); }
    int[] getIntArray(String k) {return getIntsFromHexString(getProperty(k));}
    /**
     * A missing key makes the tokenizer throw inside getIntsFromHexString, which returns null, so
     * defRet applies.
     */
    int[] getIntArray (String k, int[] defRet) {
	int[] ret = getIntArray(k); if (ret == null){return defRet;}else{return ret;}}
    // copies all keys starting with the prefix, dropping the prefix and the following separator
    Constants getGroup(String g) {
	// ml skips the prefix plus one separator character: with g "Screen", key "Screen.rows" is
	// stored as "rows"; propertyNames also yields default keys.
	int ml=g.length()+1;
	// The copy gets the shared defs as its defaults too.
	Constants ret = new Constants();
	for (Enumeration e = propertyNames(); e.hasMoreElements();) {
	    String s=(String) e.nextElement();
	    if (s.startsWith(g)) {
		ret.put(s.substring(ml), getProperty(s));
	    }
	}
	return ret;
    }
    void setS(String k, String v) {put(k,v);}
    void setI(String k, int v) {put(k, Integer.toString(v));}
    void setH(String k, int v) {put(k, "0x" + Integer.toHexString(v));}
    void setB(String k, boolean v) {put(k, v? "1" : "0");}
    /**
     * Every constructor passes the static defs as defaults, so this changes the default seen by
     * all instances.
     */
    void defPut(String k, String v) {
	defaults.put(k, v);
    }
	void put(String k, String v) {
		modified = true;
		super.put(k,v);
	}
    /**
     * containsKey checks only this table's own entries, so a key present only in the defaults is
     * left alone and modified stays unchanged.
     */
    void remove(String s) {
	if (containsKey(s)) {
	    modified = true;
	    super.remove(s);
	}
    }
    
    /**
     * Returns only the key text when no modifier is set, only the modifier text when keyCode is 0,
     * otherwise the modifiers, a plus sign and the key text.
     */
    public static String getKeyStateString(int state, int keyCode){
	String ms=KeyEvent.getKeyModifiersText(state);
	String kc=KeyEvent.getKeyText(keyCode);
	if (state==0) { return kc;
	} else { if (keyCode==0){ return ms;
		 } else{ return ms+"+"+kc;}}
    }                                            
    /**
     * Splits on space, comma, semicolon, period and tab and parses each token as hex, so "1b,5b"
     * gives {27, 91}; a bad token becomes 0, and a null string gives null.
     */
    static int[] getIntsFromHexString(String s) {
	try {
	    StringTokenizer st = new StringTokenizer (s,  " ,;.\t");
	    int [] ret = new int[st.countTokens()];
	    for(int i = 0; i < ret.length; i++) {
		try {
		    ret[i]=Integer.parseInt(st.nextToken(),16);
		} catch (NumberFormatException nfe){ret[i]=0;}
	    }
	    return ret;
	} catch (Exception e) {return null;}
    }
    /**
     * Inverse of getIntsFromHexString: {27, 91} becomes "1b 5b " with no prefix and a trailing
     * space, which parses back to the same array.
     */
    public static String getHexStringFromInts(int[] ints){
	StringBuffer hex = new StringBuffer();
	for (int i = 0; i < ints.length; i++) {
	    hex.append(Integer.toHexString(ints[i])).append(' ');
	}
	return new String(hex);
    }
}
