/*
 * Callback run after the application-wide font size is accepted.
 */
package cactus;

public interface IApplicationContextFontSizeChanged {

    void OnApplicationContextFontSizeChanged();
}
