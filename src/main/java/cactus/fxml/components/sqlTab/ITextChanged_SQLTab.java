/*
 * Callback that receives the tab whose code text has changed.
 */
package cactus.fxml.components.sqlTab;

public interface ITextChanged_SQLTab {
	public void TextChanged_SQLTab(SQLTab tab);
}
