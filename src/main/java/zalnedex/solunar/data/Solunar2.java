/*
 * Computes one local day's solunar table at a place with commons-suncalc: rise and set times, a
 * phase label, a 1 to 5 day rating from the distance to new or full moon, and a 0 to 3 rating per
 * hour. getData builds the day's start from the fixed offset, and every later step compares epoch
 * milliseconds against that dayStart and the DAY length. Hour ratings are built up through mark,
 * which only raises values, so major periods (2 or 3) and minor periods (1) can be applied in any
 * order and the highest wins.
 */
package zalnedex.solunar.data;

import android.content.Context;

import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;

import org.shredzone.commons.suncalc.MoonPhase;
import org.shredzone.commons.suncalc.MoonPosition;
import org.shredzone.commons.suncalc.MoonTimes;
import org.shredzone.commons.suncalc.SunTimes;

/**
 * Solunar data of one local day [00:00, 24:00) at a place, in a fixed time zone given in hours:
 * sun and moon rise and set, the moon's phase, the day's rating and the rating of each hour.
 * The astronomy is done by commons-suncalc.
 */
public class Solunar2 {

	private static final DateTimeFormatter HOUR_MINUTE = DateTimeFormatter.ofPattern("HH:mm");
	/**
	 * Milliseconds in an hour; DAY treats every day as 24 hours, which holds here because the zone
	 * is a fixed offset without daylight saving.
	 */
	private static final long HOUR = 3600000L;
	private static final long DAY = 24 * HOUR;

	public static class Input {
		public Context context;
		public int year, month, day;	// month is one-based
		public double timeZone;			// hours, e.g. 5.5 for UTC+5:30
		public double latitude, longitude;
	}

	public static class Output {
		// "HH:mm" in the input's time zone, "--:--" when the event does not happen that day.
		public String sunrise, sunset, moonrise, moonset;
		// "NEW", "FULL", "First Quarter", "Last Quarter" on the days of those phases, else
		// "waxing crescent", "waxing gibbous", "waning gibbous" or "waning crescent".
		public String moonPhase;
		// 5 within a day of new or full moon, down to 1 about the quarters.
		public int dayscale;
		// One per hour of the day: 3 in a major period that meets sunrise or sunset, 2 in a
		// major period, 1 in a minor one, 0 else.
		public int[] hourscales = new int[24];
	}

	public static Output getData(Input input) {
		Output output = new Output();
		// The hour offset becomes whole seconds, e.g. 5.5 × 3600 = 19800 for UTC+5:30; ZoneOffset
		// rejects anything beyond ±18 hours, so a wider timeZone throws here.
		ZonedDateTime start = ZonedDateTime.of(input.year, input.month, input.day, 0, 0, 0, 0,
				ZoneOffset.ofTotalSeconds((int) Math.round(input.timeZone * 3600)));
		long dayStart = start.toInstant().toEpochMilli();

		// oneDay limits the search to the 24 hours from start, so an event that does not fall
		// within them comes back null and is shown as --:--.
		SunTimes sun = SunTimes.compute().on(start).at(input.latitude, input.longitude).oneDay().execute();
		MoonTimes moon = MoonTimes.compute().on(start).at(input.latitude, input.longitude).oneDay().execute();
		output.sunrise = format(sun.getRise());
		output.sunset = format(sun.getSet());
		output.moonrise = format(moon.getRise());
		output.moonset = format(moon.getSet());

		// The first time of each main phase after 8 days before the day. An event of the day,
		// the last one before it and the new or full moon nearest to it (at most about 7.4 days
		// off) are all among these, since the same phase comes back only after 29.5 days.
		MoonPhase.Phase[] phases = {MoonPhase.Phase.NEW_MOON, MoonPhase.Phase.FIRST_QUARTER,
				MoonPhase.Phase.FULL_MOON, MoonPhase.Phase.LAST_QUARTER};
		String[] onDay = {"NEW", "First Quarter", "FULL", "Last Quarter"};
		String[] after = {"waxing crescent", "waxing gibbous", "waning gibbous", "waning crescent"};
		// latest starts at Long.MIN_VALUE so the first event found before the day always replaces
		// it.
		int latestPhase = 0;
		long latest = Long.MIN_VALUE;
		double daysOff = Double.MAX_VALUE;
		for (int i = 0; i < phases.length; i++) {
			long t = MoonPhase.compute().phase(phases[i]).on(start.minusDays(8)).execute()
					.getTime().toInstant().toEpochMilli();
			// An event inside [dayStart, dayStart + DAY) gives the day that phase's own label; the
			// main phases are about 7.4 days apart, so at most one falls inside a day.
			if (t >= dayStart && t < dayStart + DAY) {
				output.moonPhase = onDay[i];
			} else if (t < dayStart && t > latest) {
				latest = t;
				latestPhase = i;
			}
			// New and full moon: days between the event and the day, 0 on its own day.
			if (i % 2 == 0) {
				// Distance to the day's interval, not to its start: an event at 18:00 of the day
				// gives 0, one at 06:00 the day after gives 6/24 = 0.25, and one 36 hours before
				// dayStart gives 1.5.
				daysOff = Math.min(daysOff, Math.max(0, Math.max(dayStart - t, t - dayStart - DAY)) / (double) DAY);
			}
		}
		if (output.moonPhase == null) {
			output.moonPhase = after[latestPhase];
		}
		// E.g. daysOff 0.25 rates 5, 1.5 rates 4 and 4 rates 2; a new or full moon more than 5
		// days off rates 1.
		output.dayscale = (daysOff <= 1) ? 5 : (daysOff <= 2) ? 4 : (daysOff <= 3.5) ? 3 : (daysOff <= 5) ? 2 : 1;

		// Major periods: two hours about the moon's upper and lower transits, where its altitude
		// is highest and lowest. Transits up to an hour outside the day count for the hours their
		// periods reach into it. The altitude is sampled each hour from 22:00 of the day before
		// to 02:00 of the day after, and an extreme is placed on the parabola through the sample
		// and its neighbours.
		double[] altitude = new double[29];
		// Index i samples hour i - 2 from start; the extra samples at each end give a transit up
		// to an hour outside the day both neighbours it needs to show as a turn.
		for (int i = 0; i < altitude.length; i++) {
			altitude[i] = MoonPosition.compute().on(start.plusHours(i - 2))
					.at(input.latitude, input.longitude).execute().getAltitude();
		}
		for (int i = 1; i < altitude.length - 1; i++) {
			double before = altitude[i] - altitude[i - 1];
			double next = altitude[i + 1] - altitude[i];
			// A change in the sign of the slope marks a maximum (upper transit) or a minimum
			// (lower transit); the <= and >= let a flat step count once, on its first sample.
			if ((before > 0 && next <= 0) || (before < 0 && next >= 0)) {
				// Vertex of the parabola through the three samples, in hours from sample i; e.g.
				// altitudes 10, 12, 11 give (10 - 11) / (2 × (10 - 24 + 11)) = -1 / -6 ≈ 0.17,
				// leaning toward the higher neighbour.
				double offset = (altitude[i - 1] - altitude[i + 1])
						/ (2 * (altitude[i - 1] - 2 * altitude[i] + altitude[i + 1]));
				// i - 2 turns the sample index back into hours from dayStart, so i = 14 with
				// offset 0.17 puts the transit near 12:10.
				long transit = dayStart + Math.round((i - 2 + offset) * HOUR);
				// A sunrise or sunset within an hour of the transit lifts the whole two-hour
				// period to 3; the sun times come from this day's search only.
				boolean meetsSun = within(sun.getRise(), transit, HOUR) || within(sun.getSet(), transit, HOUR);
				mark(output.hourscales, dayStart, transit, HOUR, meetsSun ? 3 : 2);
			}
		}

		// Minor periods: one hour about moonrise and moonset, also those of the half hours
		// before and after the day.
		MoonTimes[] moonTimes = {moon,
				MoonTimes.compute().on(start.minusMinutes(30)).at(input.latitude, input.longitude)
						.limit(Duration.ofMinutes(30)).execute(),
				MoonTimes.compute().on(start.plusDays(1)).at(input.latitude, input.longitude)
						.limit(Duration.ofMinutes(30)).execute()};
		// The two extra searches cover 23:30 to 24:00 of the day before and 00:00 to 00:30 of the
		// next day, so a rise or set just outside the day still marks the hour its period reaches
		// into.
		for (MoonTimes times : moonTimes) {
			for (ZonedDateTime event : new ZonedDateTime[]{times.getRise(), times.getSet()}) {
				if (event != null) {
					mark(output.hourscales, dayStart, event.toInstant().toEpochMilli(), HOUR / 2, 1);
				}
			}
		}
		return output;
	}

	/**
	 * Raises to value the scale of each hour of the day that overlaps the period from
	 * centre - half to centre + half.
	 */
	private static void mark(int[] hourscales, long dayStart, long centre, long half, int value) {
		for (int hour = 0; hour < hourscales.length; hour++) {
			long from = dayStart + hour * HOUR;
			// Two intervals overlap when each starts before the other ends; a transit at 12:10
			// with half = HOUR spans 11:10 to 13:10 and marks hours 11, 12 and 13, and the final
			// test keeps a lower mark from overwriting a higher one.
			if (centre - half < from + HOUR && centre + half > from && hourscales[hour] < value) {
				hourscales[hour] = value;
			}
		}
	}

	/**
	 * Whether the event happens, within half of centre.
	 */
	private static boolean within(ZonedDateTime event, long centre, long half) {
		return event != null && Math.abs(event.toInstant().toEpochMilli() - centre) <= half;
	}

	private static String format(ZonedDateTime time) {
		return (time == null) ? "--:--" : time.format(HOUR_MINUTE);
	}
}
