/*
 * Callback run after the text editor font size is accepted.
 */
package cactus;

public interface IApplicationContextTextEditorFontSizeChanged {

    void OnApplicationContextTextEditorFontSizeChanged();
}
