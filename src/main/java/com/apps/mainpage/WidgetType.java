/*
 * Each kind of home tile, with its width and height in grid cells and the key string that
 * HomeFragment stores as a GraphConfig type.
 */
package com.apps.mainpage;

/**
 * List of all WIDGETS that supported in the app
 * @see    TableauDeBordView
 *
 */
public enum WidgetType {
	
	/**
	 * Arguments are width units, height units and key. WidgetTileView multiplies the units by its
	 * cell size; for example NEWS(2, 1) is two cells wide and one high.
	 */
	GOOGLE_MAP(2, 2,"googlemap"),
	MAP(2, 2,"map"),
	MAP_ADDITIONAL(2, 2,"mapadditional"),
	CITY(2, 3,"locality"),
	EPHEMERIS(1, 1,"ephemeris"),
	NEWS(2, 1,"news"),
	ADD_WIDGET(1, 1,"add_widget"),
	CITY_IMAGE(2,1,"cityimage"),
	HOURLY(2,1,"hourlycity"),
	HUMIDITY(2,1,"humiditycity"),
	CITY_HIGH_LOW_TEMPERATURE(2,1,"highlowtemperature"),
	SATELITE(2, 1,"sateliteimage"),
	RADAR(1, 1,"radarimage"),
	CITY_ONE_DAY(1,1,"cityoneday"),
	CITY_ONE_PERIOD(1,1,"cityoneperiod"),
	ALERT(1,1,"alert"),
	ALERT_IMAGE(1,1,"alertimage"),
	NATIVE_ADD(2,1,"nativead"),
	;
	
	private String key;
	
	private int widthUnits = 0;
	
	private int heightUnits = 0;
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public String getKey() {
		return key;
	}
	
	public int getHeightUnits() {
		return heightUnits;
	}
	
	public int getWidthUnits() {
		return widthUnits;
	}
	
	private WidgetType(int w,int h,String key){
		this.widthUnits = w;
		this.heightUnits= h;
		this.setKey(key);
	}
}
