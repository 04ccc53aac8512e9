/*
 * Lazily created singleton holding the list of available tile configs. Its list contains a single
 * MAP-type GraphConfig.
 */
package com.apps.mainpage;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the list of the available home tiles.
 */
public class TileRegistry
{

	private List<GraphConfig> tiles;

	private List<GraphConfig> cachedTiles;

	private void initTiles()
	{
		tiles = new ArrayList<GraphConfig>();

		GraphConfig mapwidget = new GraphConfig();
		mapwidget.setType(WidgetType.MAP.getKey());
		tiles.add(mapwidget);

	}

	private static TileRegistry instance;

	/**
	 * Singleton.
	 */
	public static TileRegistry getInstance()
	{
		if (instance == null)
		{
			instance = new TileRegistry();
		}
		return instance;
	}

	public List<GraphConfig> getTiles()
	{
		// cachedTiles is null only on the first call, so the list is built once and every later
		// call returns that same list.
		if (cachedTiles == null)
		{
			initTiles();
		}
		cachedTiles = tiles;
		return cachedTiles;
	}
}
