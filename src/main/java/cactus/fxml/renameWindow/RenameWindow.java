/*
 * Controller for a dialog that renames an SQLTab. setSQLTab must be called after FXML loading to
 * bind the tab and prefill the field; until then changeName does nothing. Both the Rename button
 * and Enter in the text field lead to changeName. It rejects empty or in-use names with a visible
 * message and closes the window on success or when the name is unchanged.
 */
package cactus.fxml.renameWindow;

import cactus.fxml.components.sqlTab.SQLTab;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class RenameWindow implements Initializable {

    private SQLTab sqlTab = null;

    @FXML
    private TextField textField;

    @FXML
    private Text validationMessage;

    @FXML
    private AnchorPane renameWindow;

    public void setSQLTab(SQLTab sqlTab) {
        this.sqlTab = sqlTab;
        // Prefilling with the current name lets an unchanged submit simply close the dialog.
        String tabName = sqlTab.getName();
        this.textField.setText(tabName);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
    }

    @FXML
    private void OnAction_btnRename(ActionEvent event) {
        changeName();
    }

    private void setValidationMessage(String message) {
        validationMessage.setText(message);
        validationMessage.setVisible(true);
    }

    @FXML
    private void OnTextChanged_textField(KeyEvent event) {
        // Any keystroke hides a stale validation message.
        validationMessage.setVisible(false);
        // The key-typed character for Enter is a carriage return.
        if ("\r".equals(event.getCharacter())) {
            changeName();
        }

    }

    private void changeName() {
        if (sqlTab == null)
            return;
        // Trimming means "  report " is checked and stored as "report", and all-space input counts
        // as empty.
        String name = textField.getText().trim();
        if (name.isEmpty()) {
            setValidationMessage("Name can't be empty string.");
        } else {
            // Checked before checkNameIsInUse so that keeping the tab's own name isn't rejected as
            // already in use.
            if (this.sqlTab.getName().equals(name)) {
                ((Stage) renameWindow.getScene().getWindow()).close();
            } else if (SQLTab.checkNameIsInUse(name)) {
                setValidationMessage("Name already in use. Enter another name.");
            } else {
                this.sqlTab.setName(name);
                ((Stage) renameWindow.getScene().getWindow()).close();
            }
        }
    }


}
