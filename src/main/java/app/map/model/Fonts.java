package app.map.model;

import android.content.res.AssetManager;
import android.graphics.Typeface;

import com.seltevex.MeteoMaroc;

/**
 * The app's two fonts from the assets: the Arabic display font and the text font.
 */
public class Fonts {

    private Typeface primaryTypeface;
    private Typeface secondaryTypeface;

    /**
     * The fonts load during construction, so MeteoMaroc's app context must already be set.
     */
    public Fonts() {
        reload();
    }

    /** Loads both fonts again from the assets. */
    public void reload() {
        AssetManager assets = MeteoMaroc.getAppContext().getAssets();
        primaryTypeface = Typeface.createFromAsset(assets, "KHALAAD_AL-ARABEH_2.TTF");
        secondaryTypeface = Typeface.createFromAsset(assets, "Midan.ttf");
    }

    public Typeface getPrimaryTypeface() {
        return primaryTypeface;
    }

    public Typeface getSecondaryTypeface() {
        return secondaryTypeface;
    }
}
