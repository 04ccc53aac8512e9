/*
 * Kinds of user action passed to AppSettings.setUiAction and handleAction.
 */
package app.map.model;

public enum UiAction {
	MAP_SLIDING, MENU_SELECTION, PERIOD_SELECTION, MAP_MODE_SELECTION, ARTCILE_SELECTION, ALERT_MENU_SELECTION, BACK_PRESSED;
}
