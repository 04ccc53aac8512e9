/*
 * Three message kinds, declared in the ordinal order INFORMATION, SUCCESS, ERROR.
 */
package app.map.model;

public enum MessageType {
	INFORMATION,
	SUCCESS,
	ERROR;
}
