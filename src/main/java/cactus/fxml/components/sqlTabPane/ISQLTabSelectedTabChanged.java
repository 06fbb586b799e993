/*
 * Callback fired when the pane selects a different SQLTab.
 */
package cactus.fxml.components.sqlTabPane;

import cactus.fxml.components.sqlTab.SQLTab;

public interface ISQLTabSelectedTabChanged {

    void SQLTabSelectedTabChanged(SQLTab sqlTab);
}
