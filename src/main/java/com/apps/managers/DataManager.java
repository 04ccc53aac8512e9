package com.apps.managers;

import app.map.model.WeatherSettings;
import app.map.util.ServiceLocator;

public class DataManager {

    /**
     * Only the URL string is built; nothing is sent or returned, and the country value goes into
     * the query unencoded.
     */
    public void requestWeatherDataForCountry(String country) {
        WeatherSettings settings = (WeatherSettings) ServiceLocator.get(WeatherSettings.class.getName());
        // the url is only built here, no request is sent
        String countryDataUrl = settings.mapDataUrl + "?country="+country+"&method=getAll&format=xml&encrypt=no";
    }


}
