/*
 * Gson fills the continent list from the "maps" key; it stays null if absent.
 */
package app.map.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MapResponse {

	@Expose
	@SerializedName("maps")
	private List<Continent> mapList = null;

	public List<Continent> getMapList() {
		return mapList;
	}
}
