/*
 * Shows a database's tables and views as a tree under a hidden root with two branches, each
 * holding items, then their columns, then four leaves of column properties. displayTables and
 * displayViews rebuild their own branch from a DBStructureInfo list. They add a placeholder item
 * when the list is empty and put a count in the branch label otherwise. The cell factory turns a
 * double-click on a direct child of either branch into a call to every registered listener,
 * ignoring placeholders and deeper items.
 */
package cactus.fxml.components.structureView;

import cactus.db.DBStructureInfo;

import java.util.LinkedList;
import java.util.List;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseEvent;

public class StructureView extends TreeView {

    //base roots
    private final TreeItem tablesRoot = new TreeItem("Tables");
    private final TreeItem viewsRoot = new TreeItem("Views");
    //"empty" items
    private final TreeItem noTables = new TreeItem("There is no tables");
    private final TreeItem noViews = new TreeItem("There is no views");

    /**
     * Guarded by the synchronized add, remove and notify methods; add skips a listener that is
     * already present, so each one is called at most once per double-click.
     */
    private final List<ITable_ViewDoubleClicked> Table_ViewDoubleClikedListners = new LinkedList<>();

    public StructureView() {
        super();
        // An empty, hidden root makes the Tables and Views branches appear as the top level.
        setRoot(new TreeItem());
        setShowRoot(false);

        tablesRoot.getChildren().add(noTables);
        viewsRoot.getChildren().add(noViews);
        getRoot().getChildren().addAll(tablesRoot, viewsRoot);

        setCellFactory((Object treeView) -> {
            TreeCell cell = new TreeCell() {
                @Override
                public void updateItem(Object item, boolean empty) {
                    super.updateItem(item, empty);
                    if (empty) {
                        setText(null);
                    } else {
                        // Text comes from the item's value via toString, so branch labels set
                        // through setValue show up directly.
                        setText(item.toString());
                    }
                }
            };
            cell.setOnMouseClicked((MouseEvent event) -> {
                // Empty cells have no tree item, so only a real double-click on a filled row is
                // considered.
                if (!cell.isEmpty() && event.getClickCount() == 2) {
                    boolean b = false;
                    try {
                        // only a table or view item (a direct child of one of the base roots) counts
                        TreeItem ti = cell.getTreeItem();
                        // Example: a column leaf's grandparent is its table item and a branch's
                        // grandparent is null, so both give false; any exception, such as a null
                        // parent, also leaves b false.
                        b = ti.getParent().getParent() == getRoot() &&
                                ti != noViews &&
                                ti != noTables;
                    } catch (Exception e) {
                    }
                    if (b) {
                        OnTable_ViewDoubleClicked(cell.getTreeItem());
                    }
                }
            });
            return cell;
        });
    }

    public synchronized void addListenerTable_ViewDoubleClicked(ITable_ViewDoubleClicked listener) {
        if (!Table_ViewDoubleClikedListners.contains(listener))
            Table_ViewDoubleClikedListners.add(listener);
    }

    public synchronized void removeListenerTable_ViewDoubleClicked(ITable_ViewDoubleClicked listener) {
        Table_ViewDoubleClikedListners.remove(listener);
    }

    /**
     * Each listener runs in its own try block, so one that throws doesn't stop the rest from being
     * notified.
     */
    private synchronized void OnTable_ViewDoubleClicked(TreeItem treeItem) {
        Table_ViewDoubleClikedListners.forEach(x -> {
            try {
                x.Table_ViewDoubleClicked(treeItem);
            }catch (Exception e){

            }
        });
    }

    public void displayTables(List<DBStructureInfo> structure) {
        displayStructure(structure, tablesRoot, noTables);
        // Example: a list of 3 tables sets the label to "Tables (3)"; an empty list restores plain
        // "Tables".
        tablesRoot.setValue(structure.isEmpty() ? "Tables" : "Tables (" + structure.size() + ")");
    }

    public void displayViews(List<DBStructureInfo> structure) {
        displayStructure(structure, viewsRoot, noViews);
        viewsRoot.setValue(structure.isEmpty() ? "Views" : "Views (" + structure.size() + ")");
    }

    private void displayStructure(List<DBStructureInfo> structure, TreeItem root, TreeItem noItems) {
        // Clearing first drops both old items and the placeholder, so the placeholder is re-added
        // below only when nothing was added.
        root.getChildren().clear();
        for (DBStructureInfo tb : structure) {
            TreeItem tt = new TreeItem(tb.getName());
            for (DBStructureInfo.DBColumnInfo ci : tb.getColumns()) {
                TreeItem tiCI = new TreeItem(ci.getName());
                TreeItem tiCIType = new TreeItem("Type: " + ci.getType());
                TreeItem tiCIDEF = new TreeItem("Default: " + ci.getDefaultValue());
                // Example: a nullable, non-key column gets the leaves "Is Nullable: YES" and "Is
                // Primary Key: NO".
                TreeItem tiCINULL = new TreeItem("Is Nullable: " + (ci.isIs_null() ? "YES" : "NO"));
                TreeItem tiCIPK = new TreeItem("Is Primary Key: " + (ci.isIs_PK() ? "YES" : "NO"));
                tiCI.getChildren().addAll(tiCIType, tiCIDEF, tiCINULL, tiCIPK);
                tt.getChildren().add(tiCI);
            }
            root.getChildren().add(tt);
            // Runs only inside the loop, so the branch is expanded only when it has at least one
            // real item.
            root.setExpanded(true);
        }
        if (root.getChildren().isEmpty())
            root.getChildren().add(noItems);

    }

    /**
     * Passing empty lists resets both branches to their placeholder and unnumbered labels.
     */
    public void clear() {
        displayViews(new LinkedList<>());
        displayTables(new LinkedList<>());
    }

}
