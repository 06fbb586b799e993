/*
 * Static helpers that build modal JavaFX alerts and wait for them to close. Each one goes through
 * a single private builder that drops the header, sets the title and adds the application icon to
 * the dialog window. Helpers that offer a choice return the clicked button, or null when the
 * dialog closes without one. The shortcut list and the about text are assembled here before they
 * are shown.
 */
package cactus.fxml.components.messageBox;

import cactus.ApplicationContext;
import cactus.util.Shortcuts;

import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.stage.Stage;

public class MessageBox {
	/**
	 * Optional.get throws when the dialog ends with no result, so the catch turns that case into a
	 * null return; callers compare against ButtonType.YES and so treat null like any other
	 * refusal.
	 */
	private static ButtonType Show(String text, String title, AlertType type, ButtonType ... buttons){
		Alert alert = new Alert(type, text, buttons);
		alert.setHeaderText(null);
		alert.setTitle(title);
		// The alert constructor already places the dialog pane in a scene, so the window exists
		// here and the icon is added before showAndWait.
		Stage messageBoxStage = (Stage) alert.getDialogPane().getScene().getWindow();
		messageBoxStage.getIcons().add(ApplicationContext.get().getIcon());
		try {return alert.showAndWait().get();} catch (Exception e) {return null;}
	}
	
	/**
	 * No buttons are passed, so the alert keeps the default buttons of its type.
	 */
	public static void ShowInformation(String text){
		Show(text, "Information...", AlertType.INFORMATION);
	}
	
	public static ButtonType ShowInformationWithYesNo(String text, String title){
		return Show(text, title, AlertType.WARNING, ButtonType.YES, ButtonType.NO);
	}
	
	public static ButtonType ShowInformationWithYesNoCancel(String text, String title){
		return Show(text, title, AlertType.WARNING, ButtonType.YES, ButtonType.NO, ButtonType.CANCEL);
	}
	
	public static void ShowWarning(String text, String title){
		Show(text, title, AlertType.WARNING, ButtonType.CLOSE);
	}
	
	public static ButtonType ShowWarningWithYesNo(String text, String title){
		return Show(text, title, AlertType.WARNING, ButtonType.YES, ButtonType.NO);
	}		

	public static void ShowError(String text, String title){
		Show(text, title, AlertType.ERROR, ButtonType.CLOSE);
	}
		
	public static void ShowShortcuts(){
		// Tab counts differ from line to line so the descriptions line up in one column, even
		// though the key texts have different lengths.
		String message = Shortcuts.build.getName()+":\t\t\tBuild" + "\n"
				+ Shortcuts.run.getName()+":\t\t\tRun" + "\n\n"
				+ Shortcuts.newTab.getDisplayText()+":\t\tNew tab" + "\n"
				+ Shortcuts.closeCurrentTab.getDisplayText()+":\t\tClose current tab" + "\n\n"
				+ Shortcuts.commentSelectedLines.getDisplayText()+":\t\tComment/Uncomment selected lines" + "\n"
				+ Shortcuts.tabSelectedLines.getName()+":\t\t\tMove selected lines to the right" + "\n"
				+ Shortcuts.shiftTabSelectedLines.getDisplayText()+":\tMove selected lines to the left" + "\n"
				+ Shortcuts.duplicateSelectedLines.getDisplayText()+":\t\tDuplicate selected lines" + "\n"
				+ Shortcuts.moveUpSelectedLines.getDisplayText()+":\t\tMove up selected lines" + "\n"
				+ Shortcuts.moveDownSelectedLines.getDisplayText()+":\t\tMove down selected lines" + "\n";
		
		// AlertType.NONE shows no icon, and CLOSE is the only button.
		Show(message, "Shortcuts", AlertType.NONE, ButtonType.CLOSE);
	}
	
	public static void ShowAbout(){
		// The version is read from the application context at call time; the rest of the text is
		// fixed.
		String message = "Cactus " + ApplicationContext.getVersion() + "\n"
				+ "Built in November 2024" + "\n\n"
				+ "Welcome to Cactus, an environment for learning SQL, developed by Jane Doe, John Roe and Alex Poe." + "\n\n"
				+ "Cactus was created with the goal of allowing students to solve SQL problems while giving them feedback through an in-built solution checking system." + "\n\n"
				+ "Cactus is written in Java and can be run on any machine with a JVM (Java Virtual Machine) version 11 or higher." + "\n\n"
				+ "Copyright @ 2024 Example University";
		
		Show(message, "About", AlertType.NONE, ButtonType.CLOSE);
	}
}
