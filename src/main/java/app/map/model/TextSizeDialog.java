package app.map.model;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import app.map.util.DayIndex;

import com.seltevex.MainActivity;
import com.seltevex.MeteoMaroc;

/**
 * The main screen's text size dialog, for the screens it opens, with their action bar colour.
 */
public class TextSizeDialog {

    private final MainActivity mainActivity;

    public TextSizeDialog(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /** Opens the dialog over the given activity. */
    public void show(Activity activity) {
        mainActivity.showTextSizeDialog(activity);
    }

    /** The action bar background of a period, by its DayIndex.indexOf index. */
    public Drawable forIndex(int periodIndex) {
        return ContextCompat.getDrawable(MeteoMaroc.getAppContext(), DayIndex.getPeriodColor(DayPeriod.values()[periodIndex]));
    }
}
