/*
 * Shows the settings screen built from R.xml.preferences and keeps the summaries of the
 * temperature, wind and ads preferences in step with their stored values. onCreatePreferences sets
 * the first summaries, registers the fragment as a listener on the screen's SharedPreferences and
 * removes the "adsproperties" entry for users who are not premium, and onDestroy unregisters that
 * listener. Every later change comes through onSharedPreferenceChanged. A change to "adsproperty"
 * also sets the ad consent status, so the stored choice and the consent library stay aligned.
 */
package app.settings;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.map.model.AppSettings;
import app.map.model.WeatherSettings;

import app.map.util.ServiceLocator;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.seltevex.weather.jordan.R;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    Preference temperaturePref;
    Preference windPref;
    Preference adsPref;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.preferences);

        // When nothing is stored yet, the summary shows the default "C".
        temperaturePref = getPreferenceScreen().findPreference("temperature");
        temperaturePref.setSummary(getResources().getString(R.string.temperature_string)+" : " +
                    getPreferenceScreen().getSharedPreferences().getString("temperature", "C"));

        windPref = getPreferenceScreen().findPreference("wind");
        windPref.setSummary(getResources().getString(R.string.wind_string)+" : " +
                                getPreferenceScreen().getSharedPreferences().getString("wind", "Kmph"));


        // The initial ads summary follows the consent library's current status rather than the
        // stored "adsproperty" value.
        adsPref = getPreferenceScreen().findPreference("adsproperty");
        ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
        if (consentInformation.getConsentStatus().equals(ConsentStatus.PERSONALIZED)){
            adsPref.setSummary(getResources().getString(R.string.pads_string));
        }else{
            adsPref.setSummary(getResources().getString(R.string.npads_string));
        }
        // Registered here and unregistered in onDestroy, so changes are tracked while the fragment
        // exists.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        AppSettings settings = (AppSettings) ServiceLocator.getService(WeatherSettings.class.getName());
        // Settings must already be registered in ServiceLocator; when the user is not premium, the
        // "adsproperties" entry is taken off the screen.
        if (!settings.isPremium())
        {
            Preference adsPropertiesPref = getPreferenceScreen().findPreference("adsproperties");
            getPreferenceScreen().removePreference(adsPropertiesPref);
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy() stops change callbacks from reaching the
        // destroyed fragment.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        String summary="";
        // Returns early while isDetached() is true, leaving the summaries untouched.
        if (isDetached()) return;
        if (key.equals("temperature")) {
            // The fallback here is lowercase "c", unlike the "C" used for the first summary.
            summary = prefs.getString(key, "c");
            // Only updates the summaries while getActivity() is non-null, since the resource lookups go
            // through it.
            if (getActivity() != null) {
                temperaturePref.setSummary( getResources().getString(R.string.temperature_string)+" : " +summary);
            }

        }else if (key.equals("jordanweathercityidString")) {
            summary = prefs.getString(key, "228");

        }else if (key.equals("wind")) {
            summary = prefs.getString(key, "c");
            if (getActivity() != null) {
                this.windPref.setSummary(getResources().getString(R.string.wind_string)+" : " +summary);
            }


        }else if (key.equals("adsproperty")) {
            summary = prefs.getString(key, "pads");
            if (getActivity() != null) {
                ConsentInformation consentInformation = ConsentInformation.getInstance(getActivity());
                // A stored "pads" sets personalized consent; any other value sets
                // non-personalized, and the summary text follows the same choice.
                if ("pads".equals(summary))
                {
                    consentInformation.setConsentStatus(ConsentStatus.PERSONALIZED);
                    this.adsPref.setSummary( getResources().getString(R.string.pads_string));
                }
                else
                {
                    consentInformation.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
                    this.adsPref.setSummary( getResources().getString(R.string.npads_string));
                }
            }
        }
    }
}
