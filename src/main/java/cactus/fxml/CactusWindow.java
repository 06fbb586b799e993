/*
 * Base FXML controller whose initialize calls window_Load, an empty hook that subclasses can
 * override for setup.
 */
package cactus.fxml;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;

public class CactusWindow implements Initializable {
	public CactusWindow(){}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
	    window_Load();
	}

	protected void window_Load(){

	}
}
