/*
 * Keeps the single application-wide state shared by every window: the JavaFX stage, the database
 * connection, the current project path, the unsaved-change flag, font sizes and the two icon
 * images. Main.start calls initialize once, and until then get() returns null. Setters for the
 * change flag and the font sizes push their effects out, to the window title or to registered
 * listeners. Listeners are kept in three lists, one per event, each without duplicates, and the
 * stop listeners are called when the application shuts down.
 */
package cactus;

import cactus.db.DBConnection;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.fxml.FXMLLoader;
import javafx.scene.image.Image;
import javafx.scene.text.Font;
import javafx.stage.Stage;

import javax.swing.ImageIcon;

public class ApplicationContext {

    /**
     * The only instance; it is replaced on each initialize call.
     */
    private static ApplicationContext _context = null;
    private final Application _application;
    private final Stage _primaryStage;
    private final String _version;
    private final DBConnection dbConnection;
    private final Image _icon = new Image(Main.class.getClassLoader().getResourceAsStream("cactus/img/icon.png"));
    private final java.awt.Image _awt_icon = new ImageIcon(Main.class.getClassLoader().getResource("cactus/img/icon.png")).getImage();
    private File projectPath = null;
    private boolean hasChange = false;
    private final List<IApplicationOnStopListener> cactusAppOnStopListenerList = new LinkedList<>();
    private final List<IApplicationContextTextEditorFontSizeChanged> textEditorFontSizeChangedListenerList = new LinkedList<>();
    private final List<IApplicationContextFontSizeChanged> fontSizeChangedListenerList = new LinkedList<>();
    /**
     * Declared before fontSize and textEditorFontSize, so it already holds the default when their
     * initializers run.
     */
    private final double defaultFontSize = Font.getDefault().getSize();
    double fontSize = defaultFontSize;
    double textEditorFontSize = defaultFontSize;

    /**
     * Private, so instances come only from initialize; the constructor already sets the window
     * title.
     */
    private ApplicationContext(Application application, Stage primaryStage, String version) {
        this._application = application;
        this._primaryStage = primaryStage;
        this._version = version;

        this.dbConnection = new DBConnection();

        updateTitle();
    }

    public static ApplicationContext get() {
        return _context;
    }

    static void initialize(Application application, Stage primaryStage, String version) {
        _context = new ApplicationContext(application, primaryStage, version);
    }

    public static String getVersion() {
        return get()._version;
    }

    /**
     * With changes and a path of a.cSQL the title is "Cactus - Software for learning SQL [ *a.cSQL
     * ]"; with neither, the brackets are left out. The stage update is posted with
     * Platform.runLater, so it may be called from any thread.
     */
    private void updateTitle() {
        StringBuilder sb = new StringBuilder("Cactus - Software for learning SQL");
        if (hasChange || projectPath != null) {
            sb.append(" [ ");
            if (hasChange) {
                sb.append("*");
            }
            if (projectPath != null) {
                sb.append(projectPath.getAbsolutePath());
            }
            sb.append(" ]");
        }
        Platform.runLater(() -> {
            getPrimaryStage().setTitle(sb.toString());
        });
    }

    public Stage getPrimaryStage() {
        return this._primaryStage;
    }

    /**
     * Both "mainWindow" and "mainWindow.FXML" resolve to cactus/fxml/mainWindow/mainWindow.fxml;
     * the extension test ignores case.
     */
    public FXMLLoader getWindowFXMLLoader(String fxmlName) {
        if (fxmlName.toLowerCase().endsWith(".fxml")) {
            fxmlName = fxmlName.substring(0, fxmlName.length() - 5);
        }
        return new FXMLLoader(_application.getClass().getClassLoader().getResource("cactus/fxml/" + fxmlName + "/" + fxmlName + ".fxml"));
    }

    /**
     * Same naming rule as getWindowFXMLLoader, but the file is looked up under
     * cactus/fxml/components/.
     */
    public FXMLLoader getComponentFXMLLoader(String fxmlName) {
        if (fxmlName.toLowerCase().endsWith(".fxml")) {
            fxmlName = fxmlName.substring(0, fxmlName.length() - 5);
        }
        return new FXMLLoader(_application.getClass().getClassLoader().getResource("cactus/fxml/components/" + fxmlName + "/" + fxmlName + ".fxml"));
    }

    /**
     * Synchronized; a listener already in the list, by equals, is not added again.
     */
    public synchronized void addListenerCactusAppOnStop(IApplicationOnStopListener listener) {
        if (!cactusAppOnStopListenerList.contains(listener)) {
            cactusAppOnStopListenerList.add(listener);
        }
    }

    public synchronized void addListenerTextEditorFontSizeChanged(IApplicationContextTextEditorFontSizeChanged listener) {
        if (!textEditorFontSizeChangedListenerList.contains(listener)) {
            textEditorFontSizeChangedListenerList.add(listener);
        }
    }

    public synchronized void addListenerFontSizeChanged(IApplicationContextFontSizeChanged listener) {
        if (!fontSizeChangedListenerList.contains(listener)) {
            fontSizeChangedListenerList.add(listener);
        }
    }

    /**
     * Each listener is called in the order it was added; an exception from one is swallowed, so
     * the rest still run.
     */
    void cactusAppOnStop() {
        cactusAppOnStopListenerList.forEach(x -> {
            try {
                x.applicationOnStop();
            } catch (Exception e) {
            }
        });
    }

    /**
     * True while the temp project file exists; saveTemp writes that file and the save methods
     * delete it.
     */
    public boolean hasOldSession() {
        return ProjectContext.getTempProject().exists();
    }

    public DBConnection DBConnection() {
        return this.dbConnection;
    }

    public File getProjectPath() {
        return this.projectPath;
    }

    /**
     * The title is not refreshed here; the new path shows at the next setHasChange.
     */
    public void setProjectPath(File projectPath) {
        this.projectPath = projectPath;
    }

    public boolean getHasChange() {
        return this.hasChange;
    }

    public void setHasChange(boolean value) {
        this.hasChange = value;
        updateTitle();
    }

    public double getFontSize() {
        return this.fontSize;
    }

    /**
     * Values outside 11 to 18 are ignored without notifying anyone, so 20 leaves the size
     * unchanged. An accepted value notifies every listener, even when the size is the same.
     */
    public void setFontSize(double fontSize) {
        if (fontSize < 11 || fontSize > 18) {
            return;
        }
        this.fontSize = fontSize;
        fontSizeChangedListenerList.forEach(x -> x.OnApplicationContextFontSizeChanged());
    }

    public double getTextEditorFontSize() {
        return this.textEditorFontSize;
    }

    /**
     * Only a lower bound of 11 applies here; larger sizes, such as 40, are accepted.
     */
    public void setTextEditorFontSize(double textEditorFontSize) {
        if (textEditorFontSize < 11) {
            return;
        }
        this.textEditorFontSize = textEditorFontSize;
        textEditorFontSizeChangedListenerList.forEach(x -> x.OnApplicationContextTextEditorFontSizeChanged());
    }

    public double getDefaultFontSize() {
        return this.defaultFontSize;
    }

    public Image getIcon() {
        return this._icon;
    }

    public java.awt.Image getAwtIcon() {
        return this._awt_icon;
    }

    /**
     * Like setProjectPath, this does not update the title.
     */
    public void resetProjectPath() {
        projectPath = null;
    }
}
