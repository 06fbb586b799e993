/*
 * Callback raised by SQLTabPane when a tab's text changes.
 */
package cactus.fxml.components.sqlTabPane;

import cactus.fxml.components.sqlTab.SQLTab;

public interface ISQLTabChanged {

    void SQLTabChanged(SQLTab sqlTab);
}
