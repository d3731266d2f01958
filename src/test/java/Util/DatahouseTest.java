/*
 * Checks Datahouse, a keyed store, only through its public calls. The tests cover add replacing
 * the value of an existing key in place, keys that are empty or start with a space being dropped,
 * and numbers used as keys matching their decimal strings. They also cover remove keeping keys and
 * values in step, and a cursor that moves with next and previous and stops one step past either
 * end.
 */
package Util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DatahouseTest {

    @Test
    public void addOverwritesAKeyInPlaceAndIgnoresBlankKeys() {
        Datahouse dh = new Datahouse();
        dh.add("a", "one");
        dh.add("b", 2L);
        dh.add("a", 1.5);
        // The test expects this empty key and the key below that starts with a space both to be
        // absent from getFields.
        dh.add("", "empty");
        dh.add(" c", 'x');
        assertArrayEquals(new String[]{"a", "b"}, dh.getFields());
        // Values come back as strings in key order: "a" was overwritten by 1.5, which gives "1.5",
        // then the long 2 gives "2".
        assertArrayEquals(new String[]{"1.5", "2"}, dh.getData());
        // A key that was never added reads as an empty string, not null.
        assertEquals("", dh.get("missing"));
    }

    @Test
    public void numericKeysAreTheirDecimalStrings() {
        Datahouse dh = new Datahouse();
        dh.add(5, "five");
        dh.add("5", "again");
        dh.add(7, 'z');
        // The int 5 and the string "5" share one entry, so only "5" and "7" remain, and the char
        // 'z' reads back as "z".
        assertEquals(2, dh.length());
        assertEquals("again", dh.get(5));
        assertEquals("z", dh.getString("7"));
    }

    @Test
    public void removeKeepsKeysAndValuesAligned() {
        Datahouse dh = new Datahouse();
        dh.add("a", 1L);
        dh.add("b", 2L);
        dh.add(3, 3L);
        assertTrue(dh.remove("a"));
        assertTrue(dh.remove(3));
        assertFalse(dh.remove("a"));
        assertArrayEquals(new String[]{"b"}, dh.getFields());
        // get returns the stored Long itself rather than its string form.
        assertEquals(2L, dh.get("b"));
    }

    @Test
    public void cursorStopsOneStepPastEitherEnd() {
        Datahouse dh = new Datahouse();
        dh.add("a", 1L);
        dh.add("b", 2L);
        assertEquals("a", dh.next().key());
        assertTrue(dh.hasMoreElements());
        assertEquals(2L, dh.next().value());
        assertFalse(dh.hasMoreElements());
        // Past the last entry, next keeps returning an entry with a null key without moving
        // further, so a single previous call brings back "b".
        assertNull(dh.next().key());
        assertNull(dh.next().key());
        assertEquals("b", dh.previous().key());
        assertTrue(dh.hasMoreElements());
        assertEquals("a", dh.previous().key());
        assertFalse(dh.hasMoreElements());
        assertNull(dh.previous().key());
        // An index outside the two entries returns an entry whose value is an empty string.
        assertEquals("", dh.getEntry(9).value());
        // After setToLast, the next previous call returns the last key.
        dh.setToLast();
        assertTrue(dh.hasMoreElements());
        assertEquals("b", dh.previous().key());
    }
}
