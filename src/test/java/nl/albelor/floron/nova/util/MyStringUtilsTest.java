package nl.albelor.floron.nova.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.albelor.floron.nova.NovaApplication;

@RunWith(RobolectricTestRunner.class)
public class MyStringUtilsTest {

    @Test
    public void applicationContextIsSetAtStart() {
        assertSame(RuntimeEnvironment.getApplication(), NovaApplication.getContext());
    }

    @Test
    public void shortensOnlyTheFirstWordOfASpeciesName() {
        assertEquals("G. brandnetel", MyStringUtils.getformattedSpeciesname("Gewone brandnetel"));
        assertEquals("K. kleine veldkers", MyStringUtils.getformattedSpeciesname("Kleine kleine veldkers"));
        assertEquals("Brandnetel", MyStringUtils.getformattedSpeciesname("Brandnetel"));
    }
}
