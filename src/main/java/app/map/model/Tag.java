/*
 * Empty marker interface; implementing it adds no methods or behaviour.
 */
package app.map.model;

public interface Tag {
}
