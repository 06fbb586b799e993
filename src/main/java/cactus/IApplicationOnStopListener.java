/*
 * Callback run when the application stops; thrown exceptions are ignored.
 */
package cactus;

public interface IApplicationOnStopListener {

    void applicationOnStop();
}
