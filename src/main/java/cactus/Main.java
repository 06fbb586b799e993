/*
 * Starts the JavaFX application. It creates the shared ApplicationContext, refuses to go on when
 * another instance holds the lock, then sets the icon, loads the main window layout and shows it.
 * On shutdown it forwards to the context's stop listeners.
 */
package cactus;

import cactus.fxml.components.messageBox.MessageBox;
import cactus.util.OSInfo;

import it.sauronsoftware.junique.AlreadyLockedException;
import it.sauronsoftware.junique.JUnique;

import java.awt.Taskbar;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class Main extends Application {

    private final static String version = "1.3.0";

    public static void main(String[] args) {
        launch(args);
    }

    @Override
    public void start(Stage primaryStage) throws Exception {
        // The context is created before the single-instance check, so stop() finds it set even
        // when start returns early.
        ApplicationContext.initialize(this, primaryStage, version);

        if (alreadyRunning()) {
            MessageBox.ShowWarning("Only one instance can be run!", "Warning");
            return;
        }

        // On macOS the icon goes through the AWT Taskbar, and failures such as an unsupported
        // taskbar are ignored; elsewhere the JavaFX stage icon is used.
        if (OSInfo.isMac()) {
            try {
                Taskbar.getTaskbar().setIconImage(ApplicationContext.get().getAwtIcon());
            } catch (Exception e) {
            }
        } else {
            primaryStage.getIcons().add(ApplicationContext.get().getIcon());
        }

        FXMLLoader loader = ApplicationContext.get().getWindowFXMLLoader("mainWindow");
        Parent root = loader.load();

        primaryStage.setMinHeight(450);
        primaryStage.setMinWidth(600);
        primaryStage.setScene(new Scene(root, 800, 600));
        primaryStage.getScene().getStylesheets().add("cactus/fxml/components/sqlCodeArea/keywords.css");
        primaryStage.show();
    }

    /**
     * The lock id is the class name "cactus.Main". The first process acquires it, and a later one
     * gets AlreadyLockedException, which is reported as true.
     */
    private boolean alreadyRunning() {
        String appId = Main.class.getCanonicalName();
        try {
            JUnique.acquireLock(appId);
            return false;
        } catch (AlreadyLockedException e) {
            return true;
        }
    }

    @Override
    public void stop() throws Exception {
        super.stop();
        // Guarded because get() is null if start never reached initialize.
        if (ApplicationContext.get() != null) {
            ApplicationContext.get().cactusAppOnStop();
        }
    }
}
