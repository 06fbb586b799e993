/*
 * Skin that replaces the standard check-box mark with the GlyphCheckBox's selected or not-selected
 * icon. The box is the last child present after CheckBoxSkin's constructor; its style classes are
 * cleared and handleState swaps its single child whenever selection or arming changes.
 */
package de.jensd.fx.glyphs.control.skin;

import de.jensd.fx.glyphs.control.GlyphCheckBox;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.skin.CheckBoxSkin;
import javafx.scene.layout.StackPane;

public class GlyphCheckBoxSkin extends CheckBoxSkin {

    /**
     * Field initializers run after super(checkbox), so the parent skin's children already exist
     * here.
     */
    private final StackPane box = (StackPane) getChildren().get(getChildren().size() - 1);

    public GlyphCheckBoxSkin(GlyphCheckBox checkbox) {
        super(checkbox);
        // Removing the style classes drops the default box styling so only the icon shows.
        this.box.getStyleClass().clear();
        this.box.getChildren().add(checkbox.getNotSelectedIcon());
        checkbox.armedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            handleState();
        });

        checkbox.selectedProperty().addListener((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            handleState();
        });
        // Syncs the icon with the initial selected state before any listener fires.
        handleState();
    }

    private void handleState() {
        if (getSkinnable().isSelected()) {
            // setAll replaces the box's content, so icons never pile up across changes.
            this.box.getChildren().setAll(((GlyphCheckBox) getSkinnable()).getSelectedIcon());
        } else {
            this.box.getChildren().setAll(((GlyphCheckBox) getSkinnable()).getNotSelectedIcon());
        }
    }
}
