/*
 * Builds GpsFix from a GGA sentence and a position line and checks whether it is valid. The checks
 * cover the position line's checksum, its length, a present latitude, the satellite count and
 * HDOP. Each failing case changes one field of the valid pair.
 */
package com.raltatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GpsFixTest {
	
	// its checksum is below 0x10, written with a leading zero as NMEA does
	private static final String LINE = "$GPPOS,123519,8,48.1173,11.5167,A*0E";
	private static final String GGA = "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47";
	
	@Test
	public void readsPositionOfValidFix() {
		GpsFix fix = new GpsFix(null, GGA, null, LINE);
		assertTrue(fix.isValid());
		assertEquals(48.1173, fix.getLatitude(), 0);
		assertEquals(11.5167, fix.getLongitude(), 0);
	}
	
	@Test
	public void rejectsBadChecksumShortLineAndMissingPosition() {
		// These fail for three reasons: a checksum of 0F where 0E is right, a line cut after the
		// latitude, and an empty latitude field.
		assertFalse(new GpsFix(null, GGA, null, "$GPPOS,123519,8,48.1173,11.5167,A*0F").isValid());
		assertFalse(new GpsFix(null, GGA, null, "$GPPOS,123519,8,48.1173*64").isValid());
		assertFalse(new GpsFix(null, GGA, null, "$GPPOS,123519,8,,11.5167,A*28").isValid());
	}
	
	@Test
	public void rejectsFewSatellitesAndHighHdop() {
		// Dropping satellites from 8 to 4, or raising HDOP from 0.9 to 2.8, invalidates a fix
		// whose position line is fine.
		assertFalse(new GpsFix(null, GGA.replace(",08,", ",04,"), null, LINE).isValid());
		assertFalse(new GpsFix(null, GGA.replace(",0.9,", ",2.8,"), null, LINE).isValid());
	}

}
