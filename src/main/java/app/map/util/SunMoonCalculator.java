package app.map.util;

import static java.lang.Math.*;

/**
 * Sun and moon rise and set for a date and a place, from the low-precision solar and lunar
 * formulas of the Astronomical Almanac. Times are Julian days (UT); the first event of each kind
 * from the given instant on is found by stepping the altitude and bisecting the crossing.
 */
public class SunMoonCalculator {

    /** Horizon used for rise and set: here the standard 34' of refraction. */
    public enum Twilight {
        /**
         * The rise or set altitude is 34' below the geometric horizon, to allow for refraction.
         */
        HORIZON_34arcmin(-34.0 / 60.0);

        final double altitude;

        Twilight(double altitude) {
            this.altitude = altitude;
        }
    }

    /**
     * -1 means no such event within two days of the start, as in polar day or night.
     */
    public double sunRise = -1, sunSet = -1, moonRise = -1, moonSet = -1;

    private final double jd, lat, lon;
    private Twilight twilight = Twilight.HORIZON_34arcmin;

    /** Date and time in UT; latitude and longitude (east positive) in radians. */
    public SunMoonCalculator(int year, int month, int day, int h, int m, int s, double lat, double lon) {
        // January and February count as months 13 and 14 of the year before, so that the leap day
        // falls at the end of the counted year.
        if (month <= 2) {
            year--;
            month += 12;
        }
        int a = year / 100;
        // 2 - a + a / 4 is the Gregorian correction. Example: 2000-01-01 12:00 UT becomes 1999,
        // month 13, a = 19, and the sum is 2452653 + 428 + 1 + 2 - 19 + 4 - 1524.5 + 0.5 =
        // 2451545.0.
        jd = floor(365.25 * (year + 4716)) + floor(30.6001 * (month + 1)) + day + 2 - a + a / 4 - 1524.5
                + (h + m / 60.0 + s / 3600.0) / 24.0;
        this.lat = lat;
        this.lon = lon;
    }

    public void setTwilight(Twilight twilight) {
        this.twilight = twilight;
    }

    public void calculate() {
        double[] sun = events(false), moon = events(true);
        sunRise = sun[0];
        sunSet = sun[1];
        moonRise = moon[0];
        moonSet = moon[1];
    }

    /** {year, month, day, hour, minute, second} of a Julian day, rounded to the second. */
    public static int[] toDateFields(double jd) {
        // The value is rounded to a whole second, and the + 0.5 moves the start of the day from
        // noon to midnight.
        double j = floor(jd * 86400 + 0.5) / 86400 + 0.5;
        int z = (int) floor(j), alpha = (int) ((z - 1867216.25) / 36524.25);
        int b = z + 1 + alpha - alpha / 4 + 1524, c = (int) ((b - 122.1) / 365.25);
        int d = (int) (365.25 * c), e = (int) ((b - d) / 30.6001);
        int sec = (int) round((j - z) * 86400);
        // e of 14 or 15 means January or February, which belong to the year after c - 4716.
        int month = e < 14 ? e - 1 : e - 13;
        return new int[]{month > 2 ? c - 4716 : c - 4715, month, b - d - (int) (30.6001 * e),
                sec / 3600, sec / 60 % 60, sec % 60};
    }

    /** First rise and set within two days of the start, by 10 minute steps. */
    private double[] events(boolean moon) {
        double[] r = {-1, -1};
        // A step of 1/144 day is 10 minutes, so two days take at most 288 steps.
        double step = 1 / 144.0, t = jd, f = height(t, moon);
        while (t < jd + 2 && (r[0] < 0 || r[1] < 0)) {
            double g = height(t + step, moon);
            // k is 0 for a rise (from below to above), 1 for a set, and -1 when there is no
            // crossing; only the first of each kind is kept.
            int k = f < 0 && g >= 0 ? 0 : f >= 0 && g < 0 ? 1 : -1;
            if (k >= 0 && r[k] < 0) {
                double lo = t, hi = t + step;
                // 20 halvings shrink the 600 s step to about 0.0006 s.
                for (int i = 0; i < 20; i++) {
                    double mid = (lo + hi) / 2;
                    // lo stays on the same side as f, so the crossing always lies between lo and
                    // hi.
                    if ((height(mid, moon) < 0) == (f < 0)) lo = mid;
                    else hi = mid;
                }
                r[k] = (lo + hi) / 2;
            }
            t += step;
            f = g;
        }
        return r;
    }

    /** Altitude above the rise/set altitude, in degrees. */
    private double height(double t, boolean moon) {
        // n is the number of days since J2000.0 (JD 2451545.0), c is Julian centuries, and eps is
        // the obliquity of the ecliptic.
        double n = t - 2451545.0, c = n / 36525, eps = toRadians(23.439 - 0.0000004 * n), lambda, beta = 0, h0;
        if (moon) {
            lambda = 218.32 + 481267.881 * c + 6.29 * sin(toRadians(135.0 + 477198.87 * c))
                    - 1.27 * sin(toRadians(259.3 - 413335.36 * c)) + 0.66 * sin(toRadians(235.7 + 890534.22 * c))
                    + 0.21 * sin(toRadians(269.9 + 954397.74 * c)) - 0.19 * sin(toRadians(357.5 + 35999.05 * c))
                    - 0.11 * sin(toRadians(186.5 + 966404.03 * c));
            beta = toRadians(5.13 * sin(toRadians(93.3 + 483202.02 * c)) + 0.28 * sin(toRadians(228.2 + 960400.89 * c))
                    - 0.28 * sin(toRadians(318.3 + 6003.15 * c)) - 0.17 * sin(toRadians(217.6 - 407332.21 * c)));
            double parallax = 0.9508 + 0.0518 * cos(toRadians(135.0 + 477198.87 * c))
                    + 0.0095 * cos(toRadians(259.3 - 413335.36 * c)) + 0.0078 * cos(toRadians(235.7 + 890534.22 * c))
                    + 0.0028 * cos(toRadians(269.9 + 954397.74 * c));
            // The Moon's parallax outweighs refraction: 0.7275 × 0.9508 − 0.5667 ≈ +0.13°, so
            // moonrise is counted slightly above the horizon.
            h0 = 0.7275 * parallax + twilight.altitude;
        } else {
            double g = toRadians(357.528 + 0.9856003 * n);
            lambda = 280.460 + 0.9856474 * n + 1.915 * sin(g) + 0.020 * sin(2 * g);
            // Refraction plus the 16' semidiameter gives −50' (−0.833°), which puts the Sun's
            // upper limb on the horizon. The Sun's beta stays 0.
            h0 = twilight.altitude - 16.0 / 60.0;
        }
        lambda = toRadians(lambda);
        double ra = atan2(sin(lambda) * cos(eps) - tan(beta) * sin(eps), cos(lambda));
        double dec = asin(sin(beta) * cos(eps) + cos(beta) * sin(eps) * sin(lambda));
        // The hour angle is sidereal time at Greenwich plus east longitude minus right ascension,
        // all in radians.
        double ha = toRadians(280.46061837 + 360.98564736629 * n) + lon - ra;
        // Subtracting h0 makes zero the rise or set altitude, so its sign changes are the events.
        return toDegrees(asin(sin(lat) * sin(dec) + cos(lat) * cos(dec) * cos(ha))) - h0;
    }
}
