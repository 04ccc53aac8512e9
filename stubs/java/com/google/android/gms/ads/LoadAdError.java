// Stand-in for Google Mobile Ads: a load error (never made here).
package com.google.android.gms.ads;

public class LoadAdError {
}
