/*
 * Callback that StructureView calls with the double-clicked table or view tree item.
 */
package cactus.fxml.components.structureView;

import javafx.scene.control.TreeItem;

public interface ITable_ViewDoubleClicked {

    public void Table_ViewDoubleClicked(TreeItem treeItem);
}
