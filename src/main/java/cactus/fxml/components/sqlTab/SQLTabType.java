/*
 * Constant names are written as the "type" value in a tab's JSON and read back by name in
 * SQLTab.instantiate.
 */
package cactus.fxml.components.sqlTab;

public enum SQLTabType {
	InitialScheme,
	UserScheme,
	UserScript
}
