package nl.albelor.floron.nova.ui.fragments.streeplijst;

import org.junit.Test;

import static nl.albelor.floron.nova.ui.fragments.streeplijst.StreeplijstSwipeRecyclerViewAdapterAbundantieHelper.ophalenVolgendeAbundantiePlanten;
import static nl.albelor.floron.nova.ui.fragments.streeplijst.StreeplijstSwipeRecyclerViewAdapterAbundantieHelper.ophalenVorigeAbundantiePlanten;
import static org.junit.Assert.assertEquals;

/** The minus and plus buttons of a tally-list row step a plant's abundance along one scale: G ... A, 1, 2, 3 ... */
public class StreeplijstSwipeRecyclerViewAdapterAbundantieHelperTest {

    @Test
    public void plantenStappenLangsLetterklassenEnAantallen() {
        assertEquals("8|1", ophalenVolgendeAbundantiePlanten("1|A"));
        assertEquals("9|2", ophalenVolgendeAbundantiePlanten("8|1"));
        assertEquals("9|1", ophalenVorigeAbundantiePlanten("9|2"));
        assertEquals("1|A", ophalenVorigeAbundantiePlanten("9|1"));
        assertEquals("2|B", ophalenVorigeAbundantiePlanten("1|A"));
        // the largest class is the end of the scale
        assertEquals("7|G", ophalenVorigeAbundantiePlanten("7|G"));
    }
}
