package common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DimensionParserTest {
    @Test
    public void parsesUnitsToPixels() {
        assertEquals(Integer.valueOf(8), DimensionParser.parseDimension("8px"));
        assertEquals(Integer.valueOf(24), DimensionParser.parseDimension("12dp"));
        assertEquals(Integer.valueOf(24), DimensionParser.parseDimension(" 12dip "));
        assertEquals(Integer.valueOf(28), DimensionParser.parseDimension("14sp"));
        assertEquals(Integer.valueOf(3), DimensionParser.parseDimension("1.5dp"));
        assertEquals(Integer.valueOf(-4), DimensionParser.parseDimension("-4px"));
        // A non-zero size never rounds to nothing.
        assertEquals(Integer.valueOf(1), DimensionParser.parseDimension("0.2px"));
    }

    @Test
    public void unparseableGivesNull() {
        assertNull(DimensionParser.parseDimension(null));
        assertNull(DimensionParser.parseDimension("12"));
        assertNull(DimensionParser.parseDimension("dp"));
        assertNull(DimensionParser.parseDimension("12dpx"));
        assertNull(DimensionParser.parseDimension("twelve dp"));
    }
}
