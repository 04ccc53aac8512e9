package app.map.util;

import app.map.model.AdProvider;

/**
 * Reads ad provider priority codes such as "AAFA": the letter at a slot names the provider of that
 * slot (A AdMob, F Facebook, M MoPub). A missing slot or an unknown letter means AdMob.
 */
public class MEDUtility {

    public static AdProvider getAdProvider(String code, int slot) {
        // Letters are matched without regard to case, so "f" means Facebook. A negative slot makes
        // charAt throw.
        char c = code != null && slot < code.length() ? Character.toUpperCase(code.charAt(slot)) : 'A';
        return c == 'F' ? AdProvider.FACEBOOK : c == 'M' ? AdProvider.MOPUB : AdProvider.ADMOB;
    }
}
