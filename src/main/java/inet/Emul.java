package inet;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
Class that emulates VTs etc. This class uses 2 char buffers (data, atrs)
to hold the info to be displayed on the screen. Subclasses fill the buffers
in readLoop().
<p>
Paint to the component is done asynchronously, usually. This is to allow data
to be received faster than it can be painted to the component, and to block
the <u>Thread()</u> that actually is receiving the data <u>only</u> long enough
to update the data buffers. <u>paintLoop()</u> runs in an instance
Thread of this class. It waits when there is nothing to paint and is
woken by the <u>invalRegion()</u> call. When it is woken, it clears the
variables for the region it is going to paint, and does the actual painting.
*/
public abstract class Emul implements Runnable, ComponentListener,
AdjustmentListener, KeyListener, ActionListener, MouseMotionListener {
  /** Scroll directions */
  public static final int SCROLL_LEFT = 1,
                         SCROLL_RIGHT = 2,
                         SCROLL_UP = 3,
                         SCROLL_DOWN = 4;

  /** Container holding the canvas */
  protected Container parent;
  /** For horizontal scrollbar */
  protected Scrollbar sh;
  /** For vertical scrollbar */
  protected Scrollbar sv;
  /** No of columns */
  protected int cols;
  /** No of rows */
  protected int rows;
  /** No of chars on the screen */
  protected int screenbytes;
  /** Width of a char */
  protected int colwidth;
  /** Height of a char */
  protected int rowheight;
  /** Baseline offset within a row */
  protected int charDescent;
  /** Width of rendered space */
  protected int emulWidth;
  /** Height of rendered space */
  protected int emulHeight;
  /** Offset from 0, 0 horiz. */
  protected int transx;
  /** Offset from 0, 0 vert. */
  protected int transy;
  /** Font to render chars in */
  protected Font font;
  /** Bold Font to render chars in */
  protected Font bfont;
  /** Italic Font to render chars in */
  protected Font ifont;
  /** Bold Italic Font to render chars in */
  protected Font bifont;
  /** Position in buffer */
  protected int bufP;
  /** Row of bufP */
  protected int row;
  /** Column of bufP */
  protected int col;
  /** Display data */
  protected char[] data;
  /** Display attributes */
  protected char[] atrs;
  /** Start of invalid region of display */
  private int start;
  /** End of invalid region of display */
  private int end;

  /** Thread to update the component */
  protected Thread painter;

  /** Panel containing buttons like OPEN, CLOSE, MAP etc. */
  protected Panel buttons = new Panel();
  /** Status line */
  protected Label statLine = new Label();

  /** If the blink text is visible now */
  protected boolean blinkon;
  /** Time interval between successive blinks (in milliSec) */
  protected int blinktime = 1000;
  /** The thread to toggle the <code>blinkon</code> var. */
  protected Thread blinker;
  /** Blink-only painting flag */
  boolean blinkonly;

  /** Thread to read data from the opened socket */
  protected Thread reader;

  /** Socket that this class is connected to */
  protected Socket socket;
  /** Input stream of <code>socket</code> */
  protected InputStream is;
  /** Output stream of <code>socket</code> */
  protected OutputStream os;

  /** Canvas inside which the display will be put */
  protected EmulCanvas canvas;
  /** Frame of containing Connection Window */
  protected Frame conFrame;

/************** Caret specific variables **************/
  /** Thread to toggle the "own-video" of the caret cell */
  protected Thread caret_blinker;
  /** Absolute position in the buffer where we have the caret */
  protected int caretPos;
  /** X pixel position of caret cell */
  protected int caretX;
  /** Y pixel position of caret cell */
  protected int caretY;
  /** Caret should scroll to show if it is off-screen? */
  protected boolean scrollWithCaret = true;
  /** Blinking speed of the caret (millisec) */
  protected int blinkperiod = 400;
  /** Horiz offset at which the last caret graphs were set */
  private int carTransX = -1;
  /** Vert  offset at which the last caret graphs were set */
  private int carTransY = -1;
  /** XORed onto screen at caretPos */
  protected Graphics carGraph;

  /** Button to map keys */
  private Button mapKeys;
  /** Button to save current key mapping */
  private Button saveKeys;
  /** Button to open a connection */
  private Button conOpen;
  /** Button to close the connection */
  private Button conClose;

  /**
  The class of the canvas component on which characters are drawn.
  */
  static class EmulCanvas extends Canvas {
    private final Emul emul;
    /**
    Initialize a new draw canvas.
    @param emul Class extending Emul that contains the data to render
    @see inet.Emul
    */
    EmulCanvas(Emul emul) {
      this.emul = emul;
    }
    /** Paints without clearing the background first */
    public void update(Graphics g) { paint(g); }
    /**
    Paints the whole buffer of the owning <code>Emul</code>
    @see inet.Emul
    */
    public void paint(Graphics g) {
      this.requestFocus();
      emul.paint(g, 0, emul.screenbytes, false);
    }
    /** Accepts keyboard focus */
    public boolean isFocusTraversable() { return true; }
    /**
    Preferred size returns size of whole displayed data
    @see java.awt.Component#preferredSize
    */
    public Dimension getPreferredSize() {
      return new Dimension(emul.cols*emul.colwidth, emul.rows*emul.rowheight);
    }
  }

  /** The keymapping table */
  Constants keymappings;
  /** Modifiers of the last key press */
  int mods;
  /** Set when a modifier key was pressed on its own */
  boolean lookForRelease = false;
  /** Group char from keymapping */
  byte shift_state;
  /** Character table filled from ASCIITable */
  public char[] ASCII = new char[256];
  /** Object containing the ascii codes */
  ASCIITable ASCII_TABLE = new ASCIITable();
  Double jre_ver;

  /**
  Initialize objects, canvas, scrollbars, status line and threads.
  @param parent Container to put the display in
  @param keymap Keymap
  @param conFrame Frame of the connection window
  @see inet.KeyMapDialog
  */
  public Emul(Container parent, Constants keymap, Frame conFrame) {
    this.conFrame = conFrame;
    this.parent = parent;
    keymappings = keymap;
    // fill in ASCII.
    ASCII = ASCII_TABLE.ASCII;

    canvas = new EmulCanvas(this);
    jre_ver = new Double(System.getProperty("java.specification.version"));
    // turn off focus traversal, TAB, ' and who knows what else, will be
    // passed on to component so it can be sent to host.
    if (jre_ver >= 1.4) canvas.setFocusTraversalKeysEnabled(false);
    sh = new Scrollbar(Scrollbar.HORIZONTAL, 1, 1, 1, 100);
    sv = new Scrollbar(Scrollbar.VERTICAL, 1, 1, 1, 100);

    // defaults
    setSizes(80, 25);
    // Get the font to be used
    GraphicsEnvironment ge =
      GraphicsEnvironment.getLocalGraphicsEnvironment();
    String[] allfonts = ge.getAvailableFontFamilyNames();
    int usefont = 0;
    for (int i=1; i<allfonts.length; ++i) {
      if ((allfonts[i].compareToIgnoreCase("Courier New") == 0) ||
          (allfonts[i].compareToIgnoreCase("CourierNew") == 0)) {
        usefont = i;
      }
    }
    if (usefont > 0) setFont(allfonts[usefont], 14);
    else setFont("courier", 14);

    // GridBag layout manager
    parent.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.weighty = 0; c.weightx = 1;

    // add canvas.
    c.gridy = 1; c.fill = GridBagConstraints.BOTH;
    c.weightx = 1; c.weighty = 1;
    parent.add(canvas, c);
    // Status Line
    c.gridy = 3; c.gridwidth = 2; c.weighty = 0;
    parent.add(statLine, c);
    statLine.setBackground(Color.blue);
    statLine.setForeground(Color.yellow);

    parent.invalidate();
    parent.validate();

    blinker = new Thread(this);
    blinker.start();

    painter = new Thread(this);
    painter.start();

    caret_blinker = new Thread(this);
    caret_blinker.start();

    // Activate the listeners
    sh.addAdjustmentListener(this);
    sv.addAdjustmentListener(this);
    canvas.addComponentListener(this);
    canvas.addKeyListener(this);
    canvas.addMouseMotionListener(this);

    setCaret(0);
  }

  /**
  Sets the geometry of the rendering component
  @param cs Character-columns
  @param rs Character-rows
  */
  protected void setSizes(int cs, int rs) {
    rows = rs; cols = cs;
    screenbytes = rs * cs;
    data = new char[screenbytes];
    atrs = new char[screenbytes];
    emulWidth = colwidth*cols;
    emulHeight = rowheight*rows;
    clearBufs();
    parent.validate();
  }

  /**
  Sets the Canvas' font.
  @param face Name of font family
  @param size Size of font
  */
  protected void setFont(String face, int size) {
    font = new Font(face, Font.PLAIN, size);
    bfont = new Font(face, Font.BOLD, size);
    ifont = new Font(face, Font.ITALIC, size);
    bifont = new Font(face, Font.BOLD + Font.ITALIC, size);

    // now figure the elements in terms of font metrics.
    FontMetrics fm = canvas.getFontMetrics(font);
    rowheight = fm.getHeight();
    charDescent = rowheight - fm.getMaxDescent();
    colwidth = fm.charWidth('A');
    emulWidth = colwidth*cols;
    emulHeight = rowheight*rows;
    parent.validate();
  }

  /**
  Position of current cursor in the data buffers
  @see #bufP
  */
  public int getBufPos() { return bufP; }
  /**
  The row of the virtual screen that bufP is at
  @see #col
  @see #bufP
  */
  public int getRow() { return row; }
  /**
  The column of the virtual screen that bufP is at
  @see #row
  @see #bufP
  */
  public int getCol() { return col; }
  /**
  Move the cursor down or up this many rows
  @param vec Vector of rows to move the cursor
  @see #bufP
  @see #row
  @see #setRow(int)
  */
  public void moveRow(int vec) { setRow(row + vec); }
  /**
  Move cursor to an absolute row, use moveRow() to move relative rows
  @param row The row to move to
  @see #bufP
  @see #row
  @see #moveRow(int)
  */
  public void setRow(int row) { setBufP(col, row); }
  /**
  Move the cursor right or left these many columns
  @param vec Vector of columns to move the cursor
  @see #col
  @see #setCol(int)
  */
  public void moveCol(int vec) { setCol(col + vec); }
  /**
  Move cursor to an absolute column, use moveCol() to set relative columns
  @param col The column to move to
  @see #moveCol(int)
  @see #col
  @see #bufP
  */
  public void setCol(int col) { setBufP(col, row); }
  /**
  Move cursor relative to currect position. This positioning is dependent
  on screen geometry, use setBufP() to set absolute position.
  @param vec Vector of chars to move
  @see #setBufP(int)
  @see #bufP
  */
  protected void moveBufP(int vec) { setBufP(bufP + vec); }
  /**
  Move cursor to an absolute position in the buffer. The position is split
  into column and row using cols.
  @param pos Absolute position to move to
  @see #moveRow(int)
  @see #setCol(int)
  @see #moveCol(int)
  @see #col
  @see #row
  @see #cols
  @see #rows
  @see #bufP
  */
  protected final void setBufP(int pos) { setBufP(pos % cols, pos / cols); }
  /**
  Overloaded version of above that takes rows and cols instead of pos.
  */
  protected void setBufP(int col, int row) {
    // check rows & cols
    if (col < 0) col = 0;
    else if (col >= cols) col = cols-1;
    if (row < 0) row = 0;
    else if (row >= rows) {
      row = rows-1;
    }
    this.col = col;
    this.row = row;
    bufP = row * cols + col;
  }

  /** Closes a thread without throwing exception */
  private void closeT(Thread t) {
    try {
      if (t == null || !t.isAlive()) return;
      t.stop();
    } catch (Throwable ignored) {}
  }

  /**
  Opens a connection to host:port.
  @param host Host to connect to
  @param port Port to connect to
  @see java.net.Socket#Socket(String, int)
  */
  public void openCon(String host, int port) throws IOException {
    openCon(new Socket(host, port));
  }

  /**
  Uses the specified socket as the connection and starts the reader thread.
  @param s Socket to use
  @see java.net.Socket#Socket(String, int)
  @see java.net.Socket
  */
  public void openCon(Socket s) throws IOException {
    socket = s; is = s.getInputStream(); os = s.getOutputStream();
    clearBufs();
    reader = new Thread(this);
    reader.start();
    if (buttons.isAncestorOf(conOpen)) {
      buttons.remove(conOpen);
      buttons.add(conClose);
    }
    setStat("Connected");
  }

  /**
  Reads from the connection and fills the buffers. Runs on the reader thread.
  */
  protected abstract void readLoop();

  /**
  Closes the connection to host. If there are no open connections, they
  are ignored
  @see java.net.Socket#close()
  @see #openCon(String, int)
  */
  public void closeCon() {
    closeT(reader);
    try {
      if (socket != null) {
        socket.close();
        socket = null;
      }
    } catch (Exception ignored) {}
    if (buttons.isAncestorOf(conClose)) {
      buttons.add(conOpen);
      buttons.remove(conClose);
    }
    setStat("Connection Closed");
  }

  /** Close down the class when it is collected */
  public void finalize() { close(); }

  /**
  Offers to save a modified keymapping, closes the connection and stops the
  threads. After this operation, calls to inet.Emul or classes extending it
  should be not be used.
  @see #socket
  */
  public void close() {
    try {
      if (keymappings!=null && keymappings.isModified()) {
        if (OptionDialog.ask(conFrame, keymappings,
              keymappings.getS(Constants.ConNotS_title),
              keymappings.getS(Constants.ConNotS_Mes),
              12, 4) == 4) {
          keymappings.saveAs(conFrame);
        }
      }
    } catch(Exception x) {Debug.out(x);}
    closeCon();
    closeT(caret_blinker);
    closeT(blinker);
    closeT(painter);
  }

  /** Main function of this class (and classes extending it).<br><pre>
  dispatches on the current thread
  a. blinkLoop() : blinker thread
  b. paintLoop() : painter thread
  c. readLoop() : reader thread
  d. caretLoop() : caret blinker thread
  </pre>
  */
  public void run() {
    Thread t = Thread.currentThread();
    if (t == blinker) {
      blinkLoop();
    } else if (t == painter) {
      paintLoop();
    } else if (t == reader) {
      readLoop();
    } else if (t == caret_blinker) {
      caretLoop();
    }
  }

  /** Clear all buffers */
  protected void clearBufs() { setData(0, screenbytes, (char) 0x20, (char) 0); }

  /**
  Fill a part of the internal buffers.
  @param from Position to start clearing.
  @param length No of chars to clear.
  @param c Char to clear with
  @param atr Attribute to clear with
  */
  protected void setData(int from, int length, char c, char atr) {
    for (;length-- > 0;) {
      data[from] = c;
      atrs[from++] = atr;
    }
  }
  /**
  Move data and attributes within the buffers.
  @param from Start position
  @param to Destination position
  @param length Number of characters to move
  */
  protected void moveData(int from, int to, int length) {
    System.arraycopy(data, from, data, to, length);
    System.arraycopy(atrs, from, atrs, to, length);
  }

  /** To allow overriding */
  protected void setColors(Graphics fg, Graphics bg, char atr) {
    fg.setColor(Color.white);
    bg.setColor(Color.black);
  }
  /** To allow overriding */
  protected boolean isAtrUnderline(char atr) { return false; }
  /** To allow overriding */
  protected boolean isAtrBold(char atr) { return false; }
  /** To allow overriding */
  protected boolean isAtrBlink(char atr) { return false; }
  /** To allow overriding */
  protected boolean isAtrItalic(char atr) { return false; }

  /** Set while the invalid region (start, end) is being updated */
  private volatile boolean invalLock = false;


  /** Icon for frames */
  static Image iconImage;

  /** only to make icon */
  static {
    int[] i = { 0x20000000,0x18000030,0x18000030,0x20000030,0x187C3C7C,
      0x18666630,0x18667E30,0x18666030,0x18666030,0x18666636,
      0x18663C1C,0x20000000 };
    int[] pixels = new int[32*i.length];
    int h = i.length;
    int w = 32;
    for (int y=0; y<h; ++y) {
      int r = y * 255 / h;
      for (int x=0; x<w; ++x) {
        int b = x * 8;
        int g = 255;
        if ((i[y] & (1 << (31-x))) != 0)
        pixels[y*w + x] = 0xff000000 | (r << 16) | (g << 8) | b;
      }
    }
    iconImage = Toolkit.getDefaultToolkit().createImage(
        new MemoryImageSource(w, h, pixels, 0, w));
  }

  /**
  Someone modified the visible data buffer.  Mark the region as "in need of
  repaint" and wake up the painter thread.
  @param s Absolute position of the start of the modified data in bufs
  @param e Absolute position of the end of the modified data in bufs
  */
  protected void invalRegion(int s, int e) {
    if (s < 0) s = 0;
    if (e > screenbytes) e = screenbytes;
    if (s > e) return;
    synchronized (this) {
      invalLock = true;
      if (s < start) start = s;
      if (e > end) end = e;
      invalLock = false;
      notify();
    }
  }

  /**
  The function that blocks and does the painting
  */
  protected void paintLoop() {
    try {
      for (;;) {
        if (end > start) {
          int s, e;
          synchronized (this) {
            s = start; e = end;
            invalLock = true;
            start = screenbytes;
            end = 0;
            invalLock = false;
          }
          paint(null, s, e, false);
        } else synchronized (this) {
          if (end <= start) wait();
        }
      }
    } catch (Exception ignored) {}
  }

  /**
  Does the actual painting of the received data to the screen.
  It clears the space for and then overlays the text.<br>
  Called from paintLoop(), blinkLoop() and the canvas.
  @see #paintLoop()
  @see #data
  @see #atrs
  @see inet.Emul.EmulCanvas#paint(Graphics)
  */
  private void paint(Graphics f, int start, int end, boolean blinkonly) {
    char[] dat = data, video = atrs;
    // wait while the invalid region is being updated
    while (invalLock) Thread.yield();
    boolean ownGraphics = (f == null);
    if (f == null && (f = canvas.getGraphics()) == null) {
      invalRegion(start, end);
      return;
    }
    // translate coordinate space to scrolled
    f.translate(transx, transy);
    // set clip to what is visible in the canvas
    Dimension d = canvas.getSize();
    f.setClip(-transx, -transy, d.width, d.height);

    // don't waste time on what is not in view
    int regs = ( -transy/rowheight*cols );
    int rege = regs + cols * ( 2+d.height/rowheight );

    if (start < regs) start = regs;
    if (end > rege) end = rege;

    // We can now actually start the painting process
    Graphics b = f.create();
    while (start < end) {
      int chunkStart = start;
      char videoTemp = video[start++];
      for (; start < end && video[start] == videoTemp; ++start);
      int chunkEnd = start;

      if (!isAtrBlink(videoTemp) && blinkonly) continue;

      setColors(f, b, videoTemp);

      f.setFont(isAtrBold(videoTemp) ? (isAtrItalic(videoTemp) ?
            bifont : bfont) : (isAtrItalic(videoTemp) ?
              ifont : font));

      int cs = chunkStart % cols; int xs = cs * colwidth;
      int rs = chunkStart / cols; int ys = rs * rowheight;
      for (int eods, sl;;) {
        // draw the part of the line or lines the chunk has
        sl = cols-cs;
        eods = (chunkStart + sl);
        if (eods > chunkEnd) sl = chunkEnd-chunkStart;
        b.fillRect(xs, ys, sl*colwidth, rowheight);
        f.drawChars(dat, chunkStart, sl, xs, ys+charDescent);
        if (isAtrUnderline(videoTemp))
          f.drawLine(xs, ys+rowheight-1,
              xs+sl*colwidth, ys+rowheight-1);
        if (eods > chunkEnd) break;
        // advance to the next line
        ys += rowheight; xs=0; chunkStart += sl; cs=0;
      } // next line
    } // next chunk
    b.dispose();
    if (ownGraphics) f.dispose();
  }

  /** Function that blocks and does the blinking */
  protected void blinkLoop() {
    for (;;) {
      try {
        for (;;) {
          Thread.sleep(blinktime);
          blinkon = !blinkon;
          paint(null, 0, screenbytes, true);
        }
      } catch (Exception ignored) {}
    }
  }

  /**
  Called from component to scroll the component. Moves the scrollbars and
  repaints the canvas.
  @param direction Direction to scroll, use the SCROLL_ constants defined
  @param units Units of <code>direction</code> to scroll
  @see #SCROLL_LEFT
  @see #SCROLL_RIGHT
  @see #SCROLL_UP
  @see #SCROLL_DOWN
  */
  public void scroll(int direction, int units) {
    switch (direction) {
      case SCROLL_LEFT: sh.setValue(sh.getValue() - units * colwidth); break;
      case SCROLL_RIGHT:sh.setValue(sh.getValue() + units * colwidth); break;
      case SCROLL_UP:   sv.setValue(sv.getValue() - units * rowheight); break;
      case SCROLL_DOWN: sv.setValue(sv.getValue() + units * rowheight); break;
    }
    transx = - sh.getValue();
    transy = - sv.getValue();
    canvas.repaint();
  }

  /** loop to blink the caret */
  protected void caretLoop() {
    try {
      for (;;) {
        synchronized (caret_blinker) {
          paintCaret();
        }
        Thread.sleep(blinkperiod);
      }
    } catch(Exception ignored) {}
  }

  /**
  set if the caret should be visible
  @param show if caret should be visible, or nothing will bother with caret
  */
  protected void showCaret(boolean show){
    if(show) {
      caret_blinker.resume();
    } else {
      // not while the caret thread holds its monitor
      synchronized (caret_blinker) { caret_blinker.suspend(); }
      invalRegion(caretPos, caretPos+1);
    }
  }

  /**
  Callback to move caret somewhere. Redraws caret for changes.
  @param pos New position of the caret in the buffer
  @see #setCaret(int, int)
  @see #setBufP(int)
  @see #paintCaret()
  */
  protected void setCaret(int pos) { setCaret(pos%cols, pos/cols); }

  /**
  Callback to move caret somewhere. Redraws caret for changes.
  @param col New column of the caret
  @param row New row of the caret
  @see #setCaret(int)
  @see #setBufP(int)
  @see #paintCaret()
  */
  protected void setCaret(int col, int row) {
    // check scrolling, we must see caret.
    synchronized (caret_blinker) {
      if (scrollWithCaret) {
        int vx = col*colwidth + transx;
        int vy = row*rowheight + transy;
        Dimension s = canvas.getSize();
        if (vx < 0) scroll(SCROLL_LEFT, ((-1-vx)/colwidth)+1);
        else if (vx+colwidth > s.width) scroll(SCROLL_RIGHT,
            ((vx+colwidth-s.width-1)/colwidth)+1);
        if (vy < 0) scroll(SCROLL_UP, ((-1-vy)/rowheight)+1);
        else if (vy+rowheight > s.height) scroll(SCROLL_DOWN,
            ((vy+rowheight-s.height-1)/rowheight)+1);
      }
      // paint carGraph (XOR effect)
      setCarGraph();
      invalRegion(caretPos, caretPos+1);
      caretPos = row*cols + col;
      caretX = col * colwidth;
      caretY = row * rowheight;
      paintCaret();
      setStat("Row = "+row+"   Col = "+col);
    }
  }

  /** Recreates the caret graphics when the screen is scrolled */
  protected void setCarGraph() {
    if (carTransX != transx || carTransY != transy) {
      synchronized (caret_blinker) {
        carGraph = canvas.getGraphics();
        if (carGraph == null) return;
        carGraph = carGraph.create();
        carGraph.translate(carTransX = transx, carTransY = transy);
        carGraph.setXORMode(Color.black);
        carGraph.setColor(Color.white);
      }
    }
  }

  /** Actually does the painting of the thing */
  protected void paintCaret() {
    if (carGraph != null) carGraph.fillRect(caretX, caretY, colwidth, rowheight);
  }

  /** Callback to scroll the screen */
  public void adjustmentValueChanged(AdjustmentEvent e) {
    if (e.getSource() == sv) transy = - e.getValue();
    else if (e.getSource() == sh) transx = - e.getValue();
    canvas.repaint();
    setCarGraph();
  }

  /** Private method to set up and hide/show scrollbars */
  private int setSB(Scrollbar s, int dsize, int size, int unit, int trans) {
    // setup scrollbar
    if (size > dsize) {
      if (!s.isShowing()) {
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        if (s == sh) {
          c.gridy = 2; c.weighty=0;
          c.weightx=1;
        } else {
          c.gridx = 1; c.gridy=1;
          c.weighty=1; c.weightx=0;
        }
        parent.add(s, c);
      }
      s.setBlockIncrement(dsize);
      s.setUnitIncrement(unit);
      if (trans < -size) trans = -size;
      s.setValues(- trans, dsize, 0, size);
    } else {
      parent.remove(s); trans = 0;
    }
    return trans;
  }

  /** Shows or hides the scrollbars to fit the canvas size */
  public void componentResized(ComponentEvent e) {
    Dimension d = canvas.getSize();
    // check if whole thing will fit. If yes, remove scrollbars and adjust.
    if ( sv.isShowing() && sh.isShowing() &&
        sv.getSize().width+d.width>=emulWidth &&
        sh.getSize().height+d.height >= emulHeight) {

      parent.remove(sv); parent.remove(sh);
      transy = 0; transx = 0;
    } else {
      transx = setSB(sh, d.width, emulWidth, colwidth, transx);
      transy = setSB(sv, d.height, emulHeight, rowheight, transy);
    }
    parent.validate();
    setCarGraph();
  }
  public void componentMoved(ComponentEvent e) { componentResized(e); }
  public void componentShown(ComponentEvent e) { componentResized(e); }
  public void componentHidden(ComponentEvent e) { componentResized(e); }

  /**
  Set the status text.
  @param text Text to set status to
  */
  void setStat(String text) { statLine.setText(text); }

  static int getKeyCode(KeyEvent k) {
    // symbol keys are reported by their character instead of the key code
    char keyChar = k.getKeyChar();
    return (",./;=-[\\]<>?:\"{}_+".indexOf(keyChar) >= 0) ?
      keyChar : k.getKeyCode();
  }

  /** Not used */
  public void mouseDragged(MouseEvent e) {}
  /** Not used */
  public void mouseMoved(MouseEvent e) {}

  /**
  Gets called by AWT when user presses a key on keyboard
  @param k The key pressed
  @see #keyPress(int, int, char)
  */
  public void keyPressed(KeyEvent k) {
    mods = k.getModifiers();
    int keycode = getKeyCode(k);
    char keyChar = k.getKeyChar();
    switch (keycode) {
      case KeyEvent.VK_SHIFT:
      case KeyEvent.VK_CONTROL:
      case KeyEvent.VK_ALT:
      case KeyEvent.VK_META: lookForRelease = true; break;
      default:
        if (keyPress(mods, keycode, keyChar))
          k.consume();
        lookForRelease = false;
        break;
    }
  }
  /** Gets called by AWT when user releases a key on keyboard */
  public void keyReleased(KeyEvent k) {
    if (!lookForRelease) return;
    switch (k.getKeyCode()) {
      case KeyEvent.VK_SHIFT:
      case KeyEvent.VK_CONTROL:
      case KeyEvent.VK_ALT:
      case KeyEvent.VK_META:
        if (keyPress(mods, 0, (char) 0))
          k.consume();
        lookForRelease = false;
        break;
    }
  }
  /** Gets called by AWT when user types a key on keyboard */
  public void keyTyped(KeyEvent k) {}

  /**
  Handle the Key-type passed down
  @see #ASCII
  */
  protected abstract boolean keyPress(int modifiers, int keyCode, char keyChar);

  /**
  Button and other events from AWT
  */
  public void actionPerformed(ActionEvent e) {
    Object o = e.getSource();
    if (o == mapKeys) {
      new KeyMapDialog(conFrame, keymappings);
    } else if (o == saveKeys) {
      // save the modified keymapping
      if (keymappings != null && keymappings.isModified()) try {
        keymappings.saveAs(conFrame);
      } catch (Exception x) { Debug.out(x); }
    } else if (o == conOpen) {
      do {
        try {
          // create the dialog
          OpenConnectionDialog od = new OpenConnectionDialog(conFrame, keymappings);
          openCon(od.getHost(), od.getPort());
          return;
        } catch (Exception ex) {
          if (OptionDialog.ask(conFrame, keymappings, "Couldnt open",
                "Errmsg"+ex+"\r\n Do you want to retry?",
                12, 4) != 4) return;
        }
      } while (true);
    } else if (o == conClose) {
      closeCon();
    }
  }

}
