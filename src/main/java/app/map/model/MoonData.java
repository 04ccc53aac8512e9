package app.map.model;

import java.util.HashMap;

public class MoonData {

	private HashMap<ForecastDay, Integer> ages;
	private HashMap<ForecastDay, MoonPhase> phases;

	public MoonData() {
		ages = new HashMap<ForecastDay, Integer>();
		phases = new HashMap<ForecastDay, MoonPhase>();
		// Moon age from the new moon of 2000-01-06 18:14 UT, for today and the next days: the
		// age holds the lit percentage, the phase the eighth of the 29.53 day cycle.
		double month = 29.530588853, today = System.currentTimeMillis() / 86400000.0 + 2440587.5;
		for (ForecastDay day : ForecastDay.values()) {
			if (day.ordinal() >= ForecastDay.NONE.ordinal()) break;
			double age = ((today + day.ordinal() - 2451550.26) % month + month) % month;
			ages.put(day, (int) Math.round(50 * (1 - Math.cos(2 * Math.PI * age / month))));
			phases.put(day, MoonPhase.values()[(int) Math.round(age / month * 8) % 8]);
		}
	}

	public int getAge(ForecastDay day) {
		// Unboxing a missing day's age (NONE, CURRENT) throws NullPointerException.
		return ages.get(day);
	}

	public MoonPhase getPhase(ForecastDay day) {
		return phases.get(day);
	}
}
