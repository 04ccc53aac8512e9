package com.apps.managers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The reply of the forecast requests: a list of city forecasts under the key "forecasts".
 */
public class Forecasts {

    @Expose
    @SerializedName(value= "forecasts")
    private List<Forecast> forecasts = null;

    /**
     * Null, not empty, when the reply has no "forecasts" key.
     */
    public List<Forecast> getForecasts() {
        return forecasts;
    }
}
