/*
 * Looks up to five addresses for the camera point off the UI thread, turns each address that has a
 * locality into a Place, and picks a name for the marker. The fragment's country code, region code
 * and location name are written in the background. The places and the marker title are applied in
 * onPostExecute.
 */
package app.citysearch;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import app.map.model.Place;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

class ReverseGeocodeTask extends AsyncTask<LatLng, Void, Address> {

  final CameraIdleListener listener;

  // Places found in the background; they join the fragment's list on the UI thread.
  final List<Place> found = new ArrayList<Place>();

  ReverseGeocodeTask(final CameraIdleListener listener) {
    super();
    this.listener = listener;
  }

  @Override
  protected Address doInBackground(LatLng... latlngs) {
    try {
      Geocoder gcd = new Geocoder(listener.fragment.weatherPrefs.getMainActivity());
      List<Address> addresses = gcd.getFromLocation(latlngs[0].latitude, latlngs[0].longitude,
          5);
      System.out.println(addresses);
      // A null or empty result leaves found empty and keeps the fragment's earlier locationName
      // and codes.
      if (addresses != null && addresses.size() > 0) {
        Place tmPlace;
        for (int i = 0; i < addresses.size(); i++) {
          String locality = addresses.get(i).getLocality();
          if (locality == null)
            continue;
          tmPlace = new Place();
          tmPlace.setSummary("");
          tmPlace.setName(locality);
          tmPlace.setStatus("-1");
          tmPlace.setLowLimit(latlngs[0].latitude);
          tmPlace.setHighLimit(latlngs[0].longitude);
          found.add(tmPlace);

        }
        // The marker name comes from the first address only: its locality, else its first address
        // line, else the coordinates with two fraction digits.
        String locality = addresses.get(0).getLocality();

        if (locality == null)
          locality = addresses.get(0).getAddressLine(0);


        listener.fragment.countryCode = addresses.get(0).getCountryCode();
        listener.fragment.regionCode = addresses.get(0).getAdminArea();

        if (locality != null)
          listener.fragment.locationName = locality;
        else {
          DecimalFormat decimalFormat = new DecimalFormat();
          decimalFormat.setMaximumFractionDigits(2);
          listener.fragment.locationName = decimalFormat.format(latlngs[0].latitude) + ";"
              + decimalFormat.format(latlngs[0].longitude);
        }
      }
    } catch (IOException e) {
      // When the geocoder throws an I/O error, the point is named by its coordinates and found
      // stays empty, so only the coordinate entry is listed.
      DecimalFormat decimalFormat = new DecimalFormat();
      decimalFormat.setMaximumFractionDigits(2);
      listener.fragment.locationName = decimalFormat.format(latlngs[0].latitude) + ";"
          + decimalFormat.format(latlngs[0].longitude);
    }
    // The result is always null, and onPostExecute ignores its argument.
    return null;
  }

  @Override
  protected void onPostExecute(Address address) {
    // Runs on the UI thread: appends the found places, rebuilds the list adapter, and titles the
    // marker so its info window shows the looked-up name.
    listener.fragment.cities.addAll(found);
    listener.fragment.execute();
    listener.marker.setTitle(listener.fragment.locationName);
    listener.marker.showInfoWindow();
  }
}
