/*
 * Three fixed provider constants, compared by identity and ordered as declared.
 */
package app.map.model;

public enum AdProvider {
	FACEBOOK,
	ADMOB,
	MOPUB
}
