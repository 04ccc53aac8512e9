// Stand-in for the Consent SDK: a consent form (never shown here).
package com.google.ads.consent;

public class ConsentForm {
    public boolean isShowing() {
        return false;
    }
}
