/*
 * Checks the solunar calculator for fixed 2024 dates. day fills an Input for the given month, day,
 * zone and coordinates and returns the computed Output. minutes turns an "HH:MM" time into minutes
 * after midnight, so rise and set times can be compared with a tolerance. The cases cover moon
 * phase names and day ratings near the January quarters, rise and set times in whole- and
 * half-hour zones, and single hour ratings.
 */
package zalnedex.solunar.data;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Solunar2Test {

	/**
	 * month is 1 for January here, as the test comments use it. timeZone is in hours and may be
	 * fractional, for example 5.5.
	 */
	private static Solunar2.Output day(int month, int day, double timeZone, double latitude, double longitude) {
		Solunar2.Input input = new Solunar2.Input();
		input.year = 2024;
		input.month = month;
		input.day = day;
		input.timeZone = timeZone;
		input.latitude = latitude;
		input.longitude = longitude;
		return Solunar2.getData(input);
	}

	private static int minutes(String hhmm) {
		// The hours are read from characters 0 to 1 and the minutes from character 3 onward, so
		// "04:43" gives 4*60+43 = 283. It expects the colon at index 2.
		return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3));
	}

	// January 2024 (UTC): new moon 11th 11:57, first quarter 18th 03:53, full moon 25th 17:54.
	@Test
	public void phaseAndDayscale() {
		Solunar2.Output full = day(1, 25, 2, 44.43, 26.10);
		assertEquals("FULL", full.moonPhase);
		// The full moon day gets dayscale 5, and the first quarter day below gets 1.
		assertEquals(5, full.dayscale);
		// 17:54 UTC is already the 26th at UTC+7.
		assertEquals("waxing gibbous", day(1, 25, 7, 0, 105).moonPhase);
		// The same instant falls on the 25th at UTC+2 but on the 26th at UTC+7, so the phase is
		// judged by the local date.
		assertEquals("FULL", day(1, 26, 7, 0, 105).moonPhase);
		assertEquals("NEW", day(1, 11, 0, 0, 0).moonPhase);
		Solunar2.Output quarter = day(1, 18, 0, 0, 0);
		assertEquals("First Quarter", quarter.moonPhase);
		assertEquals(1, quarter.dayscale);
		assertEquals("waxing crescent", day(1, 14, 0, 0, 0).moonPhase);
		assertEquals("waning gibbous", day(1, 28, 0, 0, 0).moonPhase);
		assertEquals("waning crescent", day(1, 7, 0, 0, 0).moonPhase);
	}

	@Test
	public void riseAndSetInTheDaysZone() {
		// Greenwich on 21 June 2024 (BST, UTC+1): sunrise 04:43, sunset 21:21.
		Solunar2.Output greenwich = day(6, 21, 1, 51.4779, -0.0015);
		// The last argument is the allowed difference, so the computed time may be up to 3 minutes
		// off.
		assertEquals(4 * 60 + 43, minutes(greenwich.sunrise), 3);
		assertEquals(21 * 60 + 21, minutes(greenwich.sunset), 3);
		// Mumbai the same day (IST, UTC+5:30): sunrise 06:02, sunset 19:18.
		Solunar2.Output mumbai = day(6, 21, 5.5, 19.076, 72.8777);
		// A fractional zone of 5.5 hours moves the times by the half hour as well.
		assertEquals(6 * 60 + 2, minutes(mumbai.sunrise), 3);
		assertEquals(19 * 60 + 18, minutes(mumbai.sunset), 3);
		// Near last quarter the moon rises about midnight: on the 3rd it rises only after it.
		assertEquals("--:--", day(1, 3, 2, 44.43, 26.10).moonrise);
	}

	@Test
	public void hourscales() {
		// In Bucharest the full moon's lower transit is about noon, far from sunrise (07:41) and
		// sunset (17:14); it rises at 16:43 and sets at 07:58; nothing happens about 04:00.
		int[] full = day(1, 25, 2, 44.43, 26.10).hourscales;
		// The array index is the local hour, so index 12 is 12:00 to 12:59.
		assertEquals(2, full[12]);
		assertEquals(1, full[16]);
		assertEquals(0, full[4]);
		// At the equator near the equinox, the first quarter moon's lower transit is about sunrise.
		assertEquals(3, day(3, 17, 0, 0, 0).hourscales[6]);
	}
}
