package app.roaming;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The country-code rule RoamingDetector falls back on when the platform does not flag roaming. */
public class RoamingDetectorTest {

    @Test
    public void onlyCountryCodesOutsideTheHomeGroupsAreRoaming() {
        // 310 and 311 (one country) share a group; 262 and 310 share none.
        assertFalse(RoamingDetector.isRoamingBetween(311, 310));
        assertTrue(RoamingDetector.isRoamingBetween(262, 310));
        // Codes missing from the table: any difference is roaming.
        assertTrue(RoamingDetector.isRoamingBetween(262, 232));
        assertFalse(RoamingDetector.isRoamingBetween(262, 262));
        // No code known: not roaming.
        assertFalse(RoamingDetector.isRoamingBetween(0, 262));
    }
}
