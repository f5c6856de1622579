/*
 * Checks toSearchRegex. The text is trimmed and lower-cased, a mapped letter becomes a class of
 * itself and its variants, and a dot is escaped even when mapped. With no dictionary the dot stays
 * unescaped.
 */
package pl.pellefen.commons;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.junit.Test;

public class SearchDictionaryTest {

    @Test
    public void mappedCharactersMatchTheirVariantsAndMetacharactersAreEscaped() {
        Map<Character, String> dict = new HashMap<>();
        dict.put('a', "ą");
        dict.put('.', "x");
        String regex = SearchDictionary.toSearchRegex("  Ła.D ", dict);
        assertEquals("ł[aą]\\.d", regex);
        assertEquals(true, Pattern.compile(regex).matcher("łą.d").matches());
        assertEquals(false, Pattern.compile(regex).matcher("łaxd").matches());
        assertEquals("a.b", SearchDictionary.toSearchRegex("A.b", null));
    }
}
