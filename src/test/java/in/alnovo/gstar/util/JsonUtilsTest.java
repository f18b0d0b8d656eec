/*
 * Tests of JsonUtils' fallbacks. Defaults cover JSON null, null input, missing keys and blank
 * strings. The ", " suffix appears only after a non-blank value, and parseArray gives an empty
 * list for a null or missing array.
 */
package in.alnovo.gstar.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import org.junit.Test;

public class JsonUtilsTest {

    @Test
    public void jsonNullOrAMissingKeyGivesTheDefaults() {
        JsonObject o = JsonParser.parseString("{\"n\":null,\"i\":7,\"s\":\"x\",\"blank\":\"  \"}").getAsJsonObject();
        assertEquals(-1, JsonUtils.getIntOrDefault(o, "n", -1));
        assertEquals(7, JsonUtils.getIntOrDefault(o, "i", -1));
        assertEquals(-1, JsonUtils.getIntOrDefault(null, "i", -1));
        assertEquals(-1, JsonUtils.getIntOrDefault(o, "missing", -1));
        assertEquals(5L, JsonUtils.getLongOrDefault(JsonNull.INSTANCE, 5L));
        assertEquals(5L, JsonUtils.getLongOrDefault(null, 5L));
        assertEquals(12L, JsonUtils.getLongOrDefault(new JsonPrimitive(12), 5L));
        assertEquals("d", JsonUtils.getStringOrDefault(o.get("n"), "d"));
        // The element form treats the blank "  " as absent and gives the default. The
        // object-and-key form below returns the blank text itself.
        assertEquals("d", JsonUtils.getStringOrDefault(o.get("blank"), "d"));
        assertEquals("x", JsonUtils.getStringOrDefault(o.get("s"), "d"));
        assertEquals("d", JsonUtils.getStringOrDefault(o, "n", "d"));
        assertEquals("  ", JsonUtils.getStringOrDefault(o, "blank", "d"));
        assertEquals("d", JsonUtils.getStringOrDefault(o, "missing", "d"));
    }

    @Test
    public void commaAndSeparatorOnlyFollowARealValue() {
        assertEquals("Pune, ", JsonUtils.getStringWithComma(new JsonPrimitive("Pune")));
        // A blank or JSON null value gives "" with no comma.
        assertEquals("", JsonUtils.getStringWithComma(new JsonPrimitive(" ")));
        assertEquals("", JsonUtils.getStringWithComma(JsonNull.INSTANCE));
        assertEquals("Pune, ", JsonUtils.getStringWithSeparator(new JsonPrimitive("Pune"), true));
        // With false, the value comes back without the separator.
        assertEquals("Pune", JsonUtils.getStringWithSeparator(new JsonPrimitive("Pune"), false));
        assertEquals("", JsonUtils.getStringWithSeparator(JsonNull.INSTANCE, true));
    }

    @Test
    public void parseArrayReadsTheNamedArrayAndNullOrMissingAsEmpty() {
        assertTrue(JsonUtils.parseArray("{\"valid\":false,\"object\":null}", "object").isEmpty());
        assertTrue(JsonUtils.parseArray("{\"valid\":false}", "object").isEmpty());
        // Array items come back as objects, so get(1) reads the second item's "a" as "b".
        assertEquals("b", JsonUtils.parseArray("{\"object\":[{\"a\":1},{\"a\":\"b\"}]}", "object").get(1).get("a").getAsString());
    }
}
