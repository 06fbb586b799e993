/*
 * Callback fired when the pane's "+" tab becomes selected.
 */
package cactus.fxml.components.sqlTabPane;

public interface ISQLTabPaneAddButtonSelect {

    void SQLTabPaneOnAddButtonSelect(SQLTabPane sqlTabPane);
}
