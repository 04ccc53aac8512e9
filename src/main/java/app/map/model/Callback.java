/*
 * A single no-argument, no-result hook that AppSettings takes as a listener.
 */
package app.map.model;

public interface Callback {

    void execute();
}
