package app.map.model;

import android.app.Activity;

import com.seltevex.MainActivity;

/**
 * The main screen's text size dialog, for the screens it opens.
 */
public class TextSizeDialog {

    private final MainActivity mainActivity;

    /**
     * The dialog's code lives in MainActivity; the activity passed to show only chooses which
     * screen it opens over.
     */
    public TextSizeDialog(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /** Opens the dialog over the given activity. */
    public void show(Activity activity) {
        mainActivity.showTextSizeDialog(activity);
    }
}
