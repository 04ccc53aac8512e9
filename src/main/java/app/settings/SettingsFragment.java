package app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.g_2;

import app.map.model.AppSettings;
import app.map.model.WeatherSettings;

import app.weather.services.ServiceLocator;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.seltevex.weather.jordan.R;

public class SettingsFragment extends g_2 implements SharedPreferences.OnSharedPreferenceChangeListener {

    Preference temperaturePref;
    Preference windPref;
    Preference adsPref;

    /**
     * Builds the screen from the preferences XML and fills each summary with the value currently
     * stored.
     */
    @Override
    public void a(Bundle savedInstanceState, String rootKey) {

        // Load the preferences from an XML resource
        f(R.xml.preferences);

        temperaturePref = s0().c("temperature");
        // The summary reads "label : value"; the shown value falls back to "C" when no temperature
        // unit has been saved.
        temperaturePref.b(E().getString(R.string.temperature_string)+" : " +
                    s0().w().getString("temperature", "C"));

        windPref = s0().c("wind");
        // Falls back to "Kmph" when no wind unit has been saved.
        windPref.b(E().getString(R.string.wind_string)+" : " +
                                s0().w().getString("wind", "Kmph"));

        Preference citiesPref=s0().c("jordanweathercityname");

        adsPref = s0().c("adsproperty");
        ConsentInformation consentInformation = ConsentInformation.a(n());
        // The ads summary mirrors the consent status, so any status other than PERSONALIZED shows
        // the non-personalized text.
        if (consentInformation.a().equals(ConsentStatus.PERSONALIZED)){
            adsPref.b(E().getString(R.string.pads_string));
        }else{
            adsPref.b(E().getString(R.string.npads_string));
        }
        // Registering here makes later edits to stored preferences arrive in
        // onSharedPreferenceChanged.
        s0().w().registerOnSharedPreferenceChangeListener(this);
        ServiceLocator serviceLocator = ServiceLocator.instance;
        // Fetched by the WeatherSettings class name and cast to AppSettings, so the registered
        // service has to be an AppSettings.
        AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
        // For non-premium users the "adsproperties" preference is removed from the screen.
        if (!settings.isPremium())
        {
            Preference adsPref = s0().c("adsproperties");
            s0().e(adsPref);
        }


    }

    @Override
    public void c(Bundle savedInstanceState)
    {

        super.c(savedInstanceState);
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        String summary="";
        // Returns early while O() is true, leaving the summaries untouched.
        if (O()) return;
        if (key.equals("temperature")) {
            summary = prefs.getString(key, "c");
            // Only updates the summaries while n() is non-null, since the resource lookups go
            // through it.
            if (n() != null) {
                temperaturePref.b( E().getString(R.string.temperature_string)+" : " +summary);
            }

        }else if (key.equals("jordanweathercityidString")) {
            // The value read here is never used, so changing this key has no visible effect on the
            // screen.
            summary = prefs.getString(key, "228");

        }else if (key.equals("wind")) {
            summary = prefs.getString(key, "c");
            if (n() != null) {
                this.windPref.b(E().getString(R.string.wind_string)+" : " +summary);
            }


        }else if (key.equals("adsproperty")) {
            // Anything other than "pads" counts as non-personalized.
            summary = prefs.getString(key, "pads");
            if (n() != null) {
                ConsentInformation consentInformation = ConsentInformation.a(n());
                // Writes the chosen status back into the consent information so it matches the
                // preference, then updates the summary.
                if ("pads".equals(summary))
                {
                    consentInformation.a(ConsentStatus.PERSONALIZED);
                    this.adsPref.b( E().getString(R.string.pads_string));
                }
                else
                {
                    consentInformation.a(ConsentStatus.NON_PERSONALIZED);
                    this.adsPref.b( E().getString(R.string.npads_string));
                }
            }
        }
    }
}
