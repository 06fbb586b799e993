package cactus.fxml.components.sqlTab;

/**
 * Has no members; it only marks tab types that are schemes.
 */
public interface SQLTabScheme {
	// This interface organises all implementations of SQLTabs into ones that are semantically schemes or not.
}
