package app.map.model;

import java.util.HashMap;

public class MoonData {

	private HashMap<ForecastDay, Integer> ages;
	private HashMap<ForecastDay, MoonPhase> phases;

	public MoonData() {
		ages = new HashMap<ForecastDay, Integer>();
		phases = new HashMap<ForecastDay, MoonPhase>();
		new HashMap<>();
		new HashMap<>();
	}

	public int getAge(ForecastDay day) {
		// Unboxing a missing day's age throws NullPointerException. Nothing shown here ever fills
		// either map.
		return ages.get(day);
	}

	public MoonPhase getPhase(ForecastDay day) {
		return phases.get(day);
	}
}
