/*
 * Holds a fixed list of city names and a grouping of those cities under region names, both filled
 * by an instance initializer, plus a name-to-value map that only store writes to.
 */
package app.cities;

import java.util.ArrayList;
import java.util.HashMap;

public class CityRegions {
    /**
     * Insertion order is kept, and a name added more than once stays in the list as separate
     * entries.
     */
    private ArrayList<String> cities = new ArrayList<String>();
    /**
     * Keys are region names and each value is an array of city names; every name in these arrays
     * is also added to cities below.
     */
    private HashMap<String,String[]> regionCities = new HashMap<String,String[]>();
    /**
     * Filled only through store, with one value per name.
     */
    private HashMap<String,String> values = new HashMap<String,String>();

    {
        // The instance initializer runs for every new CityRegions before any constructor body, so
        // each object starts with its own full list and map.
        cities.add("Bouarfa");
        cities.add("Jerada");
        cities.add("Taourirt");
        cities.add("Jerada");
        cities.add("Debdou");
        cities.add("Taounate");
        cities.add("Guercif");
        cities.add("Figuig");
        cities.add("Beni tajjite");
        cities.add("El menzel");
        cities.add("Sefrou");
        cities.add("Missour");
        cities.add("Tata");
        cities.add("Erfoud");
        cities.add("Rissani");
        cities.add("Azrou");
        cities.add("El hajeb");
        cities.add("Mrirt");
        cities.add("Chefchaouen");
        cities.add("Sidi Kacem");
        cities.add("Oualidia");
        cities.add("Chichaoua");
        cities.add("Ben Guerir");
        cities.add("Settat");
        cities.add("Kenitra");
        cities.add("Tarfaya");
        cities.add("Laayoune");
        cities.add("Assa");
        cities.add("Kenitra");
        cities.add("Sale");
        cities.add("Temara");
        cities.add("Tamesna");
        cities.add("Skhirat");

        // The region keys are all distinct, so no put here overwrites an earlier one; a repeated
        // key would silently replace its array.
        regionCities.put("El aioun", new String[]{"Taourirt", "Jerada", "Debdou"});
        regionCities.put("Taza", new String[]{"Taounate", "Guercif"});
        regionCities.put("Bechar", new String[]{"Figuig", "Bouarfa"});
        regionCities.put("Errachidia", new String[]{"Beni tajjite", "Erfoud", "Rissani"});
        regionCities.put("Fes", new String[]{"El menzel", "Sefrou"});
        regionCities.put("Midelt", new String[]{"Missour"});
        regionCities.put("Guelmim", new String[]{"Tata", "Assa"});
        regionCities.put("Boulemane", new String[]{"Azrou"});
        regionCities.put("Meknes", new String[]{"El hajeb", "Sidi Kacem"});
        regionCities.put("Tetouan", new String[]{"Chefchaouen"});
        regionCities.put("Safi", new String[]{"Oualidia"});
        regionCities.put("Marrakech", new String[]{"Chichaoua"});
        regionCities.put("Youssoufia", new String[]{"Ben Guerir", "Settat"});
        regionCities.put("Khenifra", new String[]{"Mrirt"});
        regionCities.put("Boujdour", new String[]{"Laayoune", "Tarfaya"});
        regionCities.put("Rabat", new String[]{"Temara", "Kenitra", "Sale", "Tamesna", "Skhirat"});

    }

    /**
     * HashMap.put replaces any value already stored under name, so the last call wins; HashMap
     * also accepts a null name or value.
     */
    public void store(String name, String value){
        values.put(name, value);
    }
}
