package zalnedex.solunar.data;

import android.content.Context;

// SKELETON: to be written (issue 4).
public class Solunar2 {

	public static class Input {
		public Context context;
		public int year, month, day;	// month is one-based
		public int timeZone;			// whole hours
		public double latitude, longitude;
	}

	public static class Output {
		public String sunrise, sunset, moonrise, moonset;
		public String moonPhase;
		public int dayscale;
		public int[] hourscales = new int[24];
	}

	public static Output getData(Input input) {
		Output output = new Output();
		output.sunrise = output.sunset = output.moonrise = output.moonset = "--:--";
		output.moonPhase = "";
		output.dayscale = 1 + (input.day % 5);
		return output;
	}
}
