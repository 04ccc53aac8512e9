/*
 * Holds one tile's settings as plain fields with getters and setters, so it can be written to JSON
 * and read back. The type string is matched against WidgetType keys to get the tile's kind. A
 * non-null cityId marks a city tile, and the shown name falls back to the city name. Extras is a
 * free string map that is created on first use.
 */
package com.apps.mainpage;

import java.util.HashMap;
import java.util.Map;

/**
 * Configuration of one home tile, saved as Gson JSON under "widget" + id.
 */
public class GraphConfig {

	private String type;
	private int widgetId;
	private String cityName;
	private String cityId;
	private String cityCode;
	private String displayedName;
	private boolean isDefault;
	/**
	 * Both default to true; the other booleans start false.
	 */
	private boolean modifiable = true;
	private boolean clickable = true;
	private boolean enabled;
	private boolean expanded;
	private int mode;
	private HashMap<String, String> extras;

	/**
	 * Linear search over the WidgetType values; it returns null when no key equals the stored
	 * type, so callers must handle an unknown type.
	 */
	public WidgetType getWidgetType() {
		for (WidgetType t : WidgetType.values())
			if (t.getKey().equals(type)) return t;
		return null;
	}

	public String getType() { return type; }
	public void setType(String type) { this.type = type; }
	public int getWidgetId() { return widgetId; }
	public void setId(int id) { widgetId = id; }
	public String getCityName() { return cityName; }
	public void setCityName(String cityName) { this.cityName = cityName; }
	public String getCityId() { return cityId; }
	public void setCityId(String cityId) { this.cityId = cityId; }
	public void setCityCode(String cityCode) { this.cityCode = cityCode; }
	/** The name shown on the tile; tiles that name their city only by cityName (graphs, widgets) show that. */
	public String getDisplayedName() { return displayedName != null ? displayedName : cityName; }
	public void setDisplayedName(String displayedName) { this.displayedName = displayedName; }
	public boolean isDefault() { return isDefault; }
	public void setDefault(boolean isDefault) { this.isDefault = isDefault; }
	public boolean isModifiable() { return modifiable; }
	public void setModifiable(boolean modifiable) { this.modifiable = modifiable; }
	public boolean isClickable() { return clickable; }
	public void setClickable(boolean clickable) { this.clickable = clickable; }
	/** A tile bound to a city. */
	public boolean isCity() { return cityId != null; }
	public boolean isEnabled() { return enabled; }
	public void setEnabled(boolean enabled) { this.enabled = enabled; }
	public void setExpanded(boolean expanded) { this.expanded = expanded; }
	/**
	 * Mode always starts at 0; getNextMode adds one to the stored mode with no wrap, so mode 2
	 * gives 3.
	 */
	public int getInitialMode() { return 0; }
	public int getNextMode() { return mode + 1; }
	public void setMode(int mode) { this.mode = mode; }

	/**
	 * Created on first read, so this never returns null; after setExtras(null), the next call
	 * gives a fresh empty map.
	 */
	public Map<String, String> getExtras() {
		if (extras == null) extras = new HashMap<String, String>();
		return extras;
	}

	public void setExtras(HashMap<String, String> extras) { this.extras = extras; }
}
