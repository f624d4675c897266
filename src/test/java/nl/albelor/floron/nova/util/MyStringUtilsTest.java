/*
 * Checks that getformattedSpeciesname cuts only the first word of a longer name to its initial and
 * a period, even when a later word repeats it, and leaves a one-word name unchanged.
 */
package nl.albelor.floron.nova.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MyStringUtilsTest {

    @Test
    public void shortensOnlyTheFirstWordOfASpeciesName() {
        assertEquals("G. brandnetel", MyStringUtils.getformattedSpeciesname("Gewone brandnetel"));
        assertEquals("K. kleine veldkers", MyStringUtils.getformattedSpeciesname("Kleine kleine veldkers"));
        assertEquals("Brandnetel", MyStringUtils.getformattedSpeciesname("Brandnetel"));
    }
}
