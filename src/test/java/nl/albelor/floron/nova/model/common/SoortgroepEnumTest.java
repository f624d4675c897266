/*
 * Checks the lookups of SoortgroepEnum. Each group id maps to its own constant and to the name of
 * its species table, and several moss ids share one table. Every letter of the anemoon set maps to
 * that set's table. Unknown or null ids fall back to the table "geen" and the PLANTEN constant.
 */
package nl.albelor.floron.nova.model.common;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

public class SoortgroepEnumTest {

    @Test
    public void elkeGroepVindtZijnIdEnSoorttabel() {
        // Each pair is a group id with its expected table name; B, L and BL all resolve to
        // "mossen", and both the combined id and the single C resolve to "anemoon".
        String[][] groepen = {{"V", "planten"}, {"B", "mossen"}, {"L", "mossen"}, {"BL", "mossen"},
                {"P", "paddenstoelen"}, {"S", "weekdieren"}, {"CEFGHMW", "anemoon"}, {"C", "anemoon"}};
        for (String[] groep : groepen) {
            assertEquals(groep[0], SoortgroepEnum.findSoortgroepEnumBySoortgroepid(groep[0]).getSoortgroepid());
            assertEquals(groep[1], SoortgroepEnum.findSoortgroeptabelBySoortgroepid(groep[0]));
        }
    }

    @Test
    public void anemoonLettersEnOnbekendeId() {
        assertArrayEquals(new String[]{"C", "E", "F", "G", "H", "M", "W"}, SoortgroepEnum.getAlleSoortgroepenAnemoon());
        for (String letter : SoortgroepEnum.getAlleSoortgroepenAnemoon()) {
            assertEquals("anemoon", SoortgroepEnum.findSoortgroeptabelBySoortgroepid(letter));
        }
        // The upper-case word also resolves to the anemoon table, besides the single letters
        // checked above.
        assertEquals("anemoon", SoortgroepEnum.findSoortgroeptabelBySoortgroepid("ANEMOON"));

        assertEquals("geen", SoortgroepEnum.findSoortgroeptabelBySoortgroepid("X"));
        assertEquals("geen", SoortgroepEnum.findSoortgroeptabelBySoortgroepid(null));
        assertEquals(SoortgroepEnum.PLANTEN, SoortgroepEnum.findSoortgroepEnumBySoortgroepid("X"));
        assertEquals(SoortgroepEnum.PLANTEN, SoortgroepEnum.findSoortgroepEnumBySoortgroepid(null));
    }
}
