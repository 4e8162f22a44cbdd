/*
 * Checks Constants' hex conversions, its number and boolean getters, prefix groups, and the
 * modified flag across a save and a reload.
 */
package inet;

import static org.junit.Assert.*;

import java.io.File;
import org.junit.Test;

public class ConstantsTest {
    @Test public void hexIntArraysBothWays() {
	// Commas and semicolons both separate values, and the unparsable "zz" becomes 0 rather than
	// being dropped.
	assertArrayEquals(new int[]{0x1b, 0x0d, 0}, Constants.getIntsFromHexString("1b,0D;zz"));
	assertNull(Constants.getIntsFromHexString(null));
	String s = Constants.getHexStringFromInts(new int[]{27, 13});
	// Each value is written as lower-case hex without padding and followed by a space, and the
	// parser reads that form back.
	assertEquals("1b d ", s);
	assertArrayEquals(new int[]{27, 13}, Constants.getIntsFromHexString(s));
    }

    @Test public void numbersAndBooleans() {
	Constants c = new Constants();
	c.setH("h", 27);
	assertEquals(27, c.getI("h"));
	assertEquals(-1, c.getI("missing"));
	assertEquals(5, c.getI("missing", 5));
	c.setB("b", false);
	assertFalse(c.getB("b"));
	c.setS("b", "false");
	assertTrue(c.getB("b"));
	assertFalse(c.getB("missing"));
    }

    @Test public void groupDropsThePrefixAndSeesDefaults() {
	Constants c = new Constants();
	c.setS("Screen.extra", "x");
	Constants g = c.getGroup("Screen");
	assertEquals("24", g.getS("rows"));
	assertEquals("x", g.getS("extra"));
    }

    @Test public void modifiedUntilSavedAndReadBack() throws Exception {
	// Creating a temp file and replacing it with a directory of the same name gives a fresh, empty
	// directory to save into.
	File dir = File.createTempFile("consts", "");
	dir.delete();
	dir.mkdir();
	Constants c = new Constants(dir.toURI().toURL(), "saved");
	assertFalse(c.isModified());
	c.remove("absent");
	assertFalse(c.isModified());
	c.setS("remhost", "example");
	assertTrue(c.isModified());
	assertEquals(0, c.save(null));
	assertFalse(c.isModified());
	assertEquals("example", new Constants(dir.toURI().toURL(), "saved").getS("remhost"));
	new File(dir, "saved").delete();
	dir.delete();
    }
}
