/*
 * Checks MyUtils text matching on Greek, which ignores case, accents and the final sigma form, and
 * also nthOccurrence and transitTypeOfVehicle. Tests run under Robolectric's runner and share one
 * MyUtils instance for the instance methods.
 */
package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.directions.route.TransitType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyUtilsTest {

    private final MyUtils utils = new MyUtils();

    @Test
    public void greekMatchingIgnoresCaseAccentsAndFinalSigma() {
        assertTrue(utils.contains("Πεδίον του Άρεως", "ΑΡΕΩΣ"));
        assertTrue(utils.equals("Ευαγγελισμός", "ευαγγελισμοσ"));
        assertTrue(utils.startsWith("Ομόνοια (060101)", "ομο"));
        // startsWith matches only at the start: "μον" lies inside "Ομόνοια" but does not begin it.
        assertFalse(utils.startsWith("Ομόνοια", "μον"));
        // the index is in the original text, for the highlight
        assertEquals(11, utils.containsIndex("Πεδίον του Άρεως", "αρε"));
        assertEquals(-1, utils.containsIndex("Πειραιάς", "Καλλιθέα"));
    }

    @Test
    public void nthOccurrenceFindsTheCutOfABulkInsert() {
        // In "(1),(2),(3)" the "),(" occurs at index 2 and at index 6, so the second occurrence is
        // 6 and asking for a third gives -1.
        assertEquals(6, MyUtils.nthOccurrence("(1),(2),(3)", "),(", 2));
        assertEquals(-1, MyUtils.nthOccurrence("(1),(2),(3)", "),(", 3));
    }

    @Test
    public void trolleyNumbersCarryTheirPrefix() {
        // A four-character number starting with 5 is a trolley, while "0415" and the
        // three-character "512" are buses.
        assertEquals(TransitType.Trolley, MyUtils.transitTypeOfVehicle("5123"));
        assertEquals(TransitType.Bus, MyUtils.transitTypeOfVehicle("0415"));
        assertEquals(TransitType.Bus, MyUtils.transitTypeOfVehicle("512"));
    }
}
