/*
 * A TabPane holding SQLTab instances plus an optional trailing "+" tab. Selecting "+" notifies
 * add-button listeners, which can call addTab to insert a tab before it. Tab selection and per-tab
 * text changes are relayed to registered listeners, and an exception from any listener is
 * swallowed. Each added tab except "+" has its title moved into a Label graphic that carries drag
 * handlers for reordering, and a list listener keeps "+" last. While clearTabs runs, a flag
 * suppresses the selection and add-button events.
 */
package cactus.fxml.components.sqlTabPane;

import cactus.fxml.components.sqlTab.ITextChanged_SQLTab;
import cactus.fxml.components.sqlTab.SQLTab;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javafx.application.Platform;
import javafx.beans.DefaultProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

@DefaultProperty("extension")
public class SQLTabPane extends TabPane implements ITextChanged_SQLTab {

    private static final AtomicLong idGenerator = new AtomicLong();
    /**
     * Unique per pane and placed in the dragboard; the handlers here accept a drag only when the
     * dragboard string matches this ID.
     */
    private final String draggingID
            = "DraggingTabPaneSupport-" + idGenerator.incrementAndGet();
    final List<ISQLTabPaneAddButtonSelect> SQLTabPaneOnAddButtonSelectListeners = new LinkedList<>();

    /**
     * A listener that is already registered is not added twice; the other add methods follow the
     * same rule.
     */
    public synchronized void addListenerSQLTabPaneOnAddButtonSelect(ISQLTabPaneAddButtonSelect listener) {
        if (!SQLTabPaneOnAddButtonSelectListeners.contains(listener)) {
            SQLTabPaneOnAddButtonSelectListeners.add(listener);
        }
    }

    public synchronized void removeListenerSQLTabPaneOnAddButtonSelect(ISQLTabPaneAddButtonSelect listener) {
        SQLTabPaneOnAddButtonSelectListeners.remove(listener);
    }
    
    final List<ISQLTabSelectedTabChanged> SQLTabSelectedTabChangedListeners = new LinkedList<>();
        
    public synchronized void addListenerSQLTabSelectedTabChanged(ISQLTabSelectedTabChanged listener) {
        if (!SQLTabSelectedTabChangedListeners.contains(listener)) {
            SQLTabSelectedTabChangedListeners.add(listener);
        }
    }

    public synchronized void removeListenerSQLTabSelectedTabChanged(ISQLTabSelectedTabChanged listener) {
        SQLTabSelectedTabChangedListeners.remove(listener);
    }
  
    /**
     * Called from the selection listener. Nothing is sent while clearTabs is running, and a
     * throwing listener does not stop the rest.
     */
    synchronized void SQLTabSelectedTabChanged(SQLTab sqlTab) {
        SQLTabSelectedTabChangedListeners.forEach(x -> {
            try {  
                if (!this._clearTabs){
                    x.SQLTabSelectedTabChanged(sqlTab);
                }
            } catch (Exception ex) {
            }
        });
    }
    
    final List<ISQLTabChanged> SQLTabChangedListeners = new LinkedList<>();
        
    public synchronized void addListenerSQLTabChanged(ISQLTabChanged listener) {
        if (!SQLTabChangedListeners.contains(listener)) {
            SQLTabChangedListeners.add(listener);
        }
    }

    public synchronized void removeListenerSQLTabChanged(ISQLTabChanged listener) {
        SQLTabChangedListeners.remove(listener);
    }
  
    /**
     * Unlike the selection event, this event is not suppressed during clearTabs.
     */
    synchronized void SQLTabChanged(SQLTab sqlTab) {
        SQLTabChangedListeners.forEach(x -> {
            try {  
                x.SQLTabChanged(sqlTab);
            } catch (Exception ex) {
            }
        });
    }
    
    private Tab currentDraggingTab;
    /**
     * The "+" pseudo-tab; it is not an SQLTab, so the selection relay and getSQLTabs skip it.
     */
    private final Tab addButton = new Tab();
    private boolean showAddButton = false;

    public SQLTabPane() {
        this.setTabClosingPolicy(TabPane.TabClosingPolicy.ALL_TABS);
        addButton.setText("+");
        addButton.setClosable(false);
        // Fires only on becoming selected, not on deselection.
        addButton.setOnSelectionChanged((Event event) -> {
            if (addButton.isSelected()) {
                SQLTabPaneOnPlusTabSelect();
            }
        });
        this.getSelectionModel().selectedItemProperty().addListener((ObservableValue<? extends Tab> ov, Tab oldtab, Tab newtab) -> {
            if (newtab instanceof SQLTab) {
                // The focus request runs later on the FX thread, after the selection change has
                // finished.
                Platform.runLater(() -> {
                    ((SQLTab)newtab).requestCodeAreaFocus();
                });
                SQLTabSelectedTabChanged((SQLTab)newtab);
            }              
        });
        addSupport();
        // This runs after addSupport so the list listener already exists; showAddButton starts
        // false, so this call really adds "+".
        this.setShowAddButton(true);
    }
    
    /**
     * True only during clearTabs, so that tab removal and re-adding do not notify listeners.
     */
    private boolean _clearTabs = false;

    synchronized void SQLTabPaneOnPlusTabSelect() {
        SQLTabPaneOnAddButtonSelectListeners.forEach(x -> {
            try {
                if (!this._clearTabs){
                    x.SQLTabPaneOnAddButtonSelect(this);
                }
            } catch (Exception ex) {
            }
        });
    }

    public final boolean getShowAddButton() {
        return showAddButton;
    }

    public final void setShowAddButton(boolean value) {
        // Does nothing when the value is unchanged, so "+" is never added twice.
        if (value == showAddButton) {
            return;
        }
        if (value) {
            getTabs().add(getTabs().size(), addButton);
        } else {
            getTabs().remove(addButton);
        }
        showAddButton = value;
    }
  
    public void addTab (SQLTab tab) {
        if (tab == null)
            return;
        // With "+" shown and tabs [A, +], the size is 2 and the new tab goes to index 1, giving
        // [A, new, +].
        int tabSize = getTabs().size();
        if (showAddButton) {
            getTabs().add(tabSize - 1, tab);
        } else {
            getTabs().add(tabSize, tab);
        }
        // If "+" is selected, the new tab is selected instead, so "+" does not stay selected.
        if (addButton.isSelected()) {
            getSelectionModel().select(tab);
        }
        // Text changes in this tab now reach the SQLTabChanged listeners through
        // TextChanged_SQLTab.
        tab.addListenerTextChanged_SQLTab(this);
    }

    private void addSupport() {
        // Covers the tabs present at construction; tabs added later are handled by the list
        // listener.
        getTabs().forEach((tab) -> {
            addDragHandlers(tab);
        });
        // An array so the lambda can change it. It stops the listener from reacting to the set
        // calls that moveToNextTab makes on the same list.
        Boolean[] isMoving = {false};
        getTabs().addListener((ListChangeListener.Change<? extends Tab> c) -> {
            while (c.next()) {
                if (c.wasAdded()) {
                    c.getAddedSubList().forEach(t -> {
                        addDragHandlers(t);
                    });
                    if (showAddButton) {
                        if (isMoving[0]) {
                            // A nested change caused by moving "+" ends here; the outer pass
                            // finishes the moving.
                            return;
                        }
                        int x = getTabs().indexOf(addButton);
                        // Bubbles "+" right one slot per pass: with [A, +, B], index 1 swaps with
                        // index 2 to give [A, B, +], and the loop stops.
                        while (!getTabs().isEmpty() && x != getTabs().size() - 1) {
                            isMoving[0] = true;
                            moveToNextTab(x);
                            isMoving[0] = false;
                            x = getTabs().indexOf(addButton);
                        }
                    }
                }
                if (c.wasRemoved()) {
                    c.getRemoved().forEach(t -> {
                        removeDragHandlers(t);
                    });
                }
            }
        });
        // The pane-level handlers act only when the dragged tab belongs to another pane; that tab
        // is then appended here and selected.
        setOnDragOver((DragEvent e) -> {
            if (draggingID.equals(e.getDragboard().getString())
                    && currentDraggingTab != null
                    && currentDraggingTab.getTabPane() != this) {
                e.acceptTransferModes(TransferMode.MOVE);
            }
        });
        setOnDragDropped((DragEvent e) -> {
            if (draggingID.equals(e.getDragboard().getString())
                    && currentDraggingTab != null
                    && currentDraggingTab.getTabPane() != this) {
                currentDraggingTab.getTabPane().getTabs().remove(currentDraggingTab);
                getTabs().add(currentDraggingTab);
                currentDraggingTab.getTabPane().getSelectionModel().select(currentDraggingTab);
            }
        });
    }

    private void moveToNextTab(int x) {
        // Swaps positions x and x+1, so x+1 must be a valid index.
        Tab t = getTabs().get(x + 1);
        getTabs().set(x + 1, getTabs().get(x));
        getTabs().set(x, t);
    }

    private void addDragHandlers(Tab tab) {
        if (tab == addButton) {
            return;
        }
        // The drag events are attached to the graphic node, so the text moves into a Label; any
        // existing graphic becomes that label's icon.
        if (tab.getText() != null && !tab.getText().isEmpty()) {
            Label label = new Label(tab.getText(), tab.getGraphic());
            tab.setText(null);
            tab.setGraphic(label);
        }
        // A tab with no text and no graphic gets an empty label, so there is always a node to
        // drag.
        if (tab.getGraphic() == null) {
            tab.setGraphic(new Label(""));
        }
        Node graphic = tab.getGraphic();
        graphic.setOnDragDetected((MouseEvent e) -> {
            Dragboard dragboard
                    = graphic.startDragAndDrop(TransferMode.MOVE);
            ClipboardContent content = new ClipboardContent();
            content.putString(draggingID);
            dragboard.setContent(content);
            // A snapshot of the label follows the cursor, and currentDraggingTab records the
            // moving tab until drag-done clears it.
            dragboard.setDragView(graphic.snapshot(null, null));
            currentDraggingTab = tab;
        });
        // A drop is accepted only over a different tab's label.
        graphic.setOnDragOver((DragEvent e) -> {
            if (draggingID.equals(e.getDragboard().getString())
                    && currentDraggingTab != null
                    && currentDraggingTab.getGraphic() != graphic) {
                e.acceptTransferModes(TransferMode.MOVE);
            }
        });
        graphic.setOnDragDropped((DragEvent e) -> {
            if (draggingID.equals(e.getDragboard().getString())
                    && currentDraggingTab != null
                    && currentDraggingTab.getGraphic() != graphic) {
                int index
                        = tab.getTabPane()
                                .getTabs()
                                .indexOf(tab);
                // A drop on the last tab, normally "+", inserts before it. With [A, B, +],
                // dropping A on "+" changes index 2 to 1; A is removed, giving [B, +], and
                // inserted at 1, giving [B, A, +].
                if (index
                        == tab.getTabPane().getTabs().size() - 1) {
                    index--;
                }
                // The index is taken before removal, so a tab dragged rightward lands just after
                // its target.
                currentDraggingTab.getTabPane()
                        .getTabs()
                        .remove(currentDraggingTab);
                tab.getTabPane()
                        .getTabs()
                        .add(index, currentDraggingTab);
                currentDraggingTab.getTabPane()
                        .getSelectionModel()
                        .select(currentDraggingTab);
            }
        });
        graphic.setOnDragDone((DragEvent e) -> {
            // Cleared whether or not the drop succeeded.
            currentDraggingTab = null;
        });
    }

    /**
     * Relies on the graphic that addDragHandlers gave the tab still being set.
     */
    void removeDragHandlers(Tab tab) {
        if (tab == addButton) {
            return;
        }
        tab.getGraphic().setOnDragDetected(null);
        tab.getGraphic().setOnDragOver(null);
        tab.getGraphic().setOnDragDropped(null);
        tab.getGraphic().setOnDragDone(null);
    }

    @Override
    public void TextChanged_SQLTab(SQLTab sqlTab) {
        SQLTabChanged(sqlTab);
    }
    
    /**
     * Returns null when nothing or "+" is selected.
     */
    public SQLTab getSelectedSQLTab(){
        Tab tab = getSelectionModel().getSelectedItem();
        return tab instanceof SQLTab ? (SQLTab)tab : null;
    }
    
    /**
     * A new list in tab order, leaving out "+".
     */
    public List<SQLTab> getSQLTabs(){
        List<SQLTab> result = new LinkedList<>();
        for(Tab t : getTabs()){
            if (t instanceof SQLTab){
                result.add((SQLTab)t);
            }
        }
        return result;
    }
    
    public void clearTabs(){
        // Set first so that selection changes during removal do not reach listeners; removed tabs
        // are also detached so they stop reporting text changes.
        this._clearTabs = true;
        for(Tab t : getTabs()){
            if (t instanceof SQLTab){
                ((SQLTab)t).removeListenerTextChanged_SQLTab(this);
            }
        }
        getTabs().clear();
        if (showAddButton) {
            // "+" becomes the only tab. If it is selected here, the add-button event is still
            // suppressed by the flag.
            getTabs().add(addButton);
        }
        this._clearTabs = false;
    }
}
