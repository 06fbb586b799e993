/*
 * Loads and saves a project as a UTF-8 JSON object holding "version" and a "SQLTab" array, with
 * one JSON object per tab. The public constructor wraps the live tab list and the application's
 * current path, and the private one serves loading. A copy in the OS temp folder holds an unsaved
 * session, and each save or export deletes it. The test-data export first runs the schema and
 * script tabs against the shared DBConnection, then stores each script's result table next to the
 * tab.
 */
package cactus;

import cactus.db.DBScriptResult;
import cactus.fxml.components.sqlTab.SQLTab;
import cactus.fxml.components.sqlTab.SQLTabInitialScheme;
import cactus.fxml.components.sqlTab.SQLTabScript;
import cactus.fxml.components.sqlTab.SQLTabType;
import cactus.fxml.components.sqlTab.SQLTabUserScheme;
import cactus.util.OSInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;
import java.util.List;

import javafx.stage.FileChooser;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProjectContext {

    private static final String tempProjectName = ".cactus.cSQL";
    /**
     * Static, so the folder last picked in either dialog is shared by all instances.
     */
    private static File lastProjectDirectory = null;
    private File projectPath = null;
    /**
     * The public constructor stores the caller's list object itself, so later changes to that list
     * are what gets saved.
     */
    private final List<SQLTab> sqlTabs;

    private ProjectContext() {
        this.sqlTabs = new LinkedList<>();
    }

    public ProjectContext(List<SQLTab> sqlTabs) {
        this.sqlTabs = sqlTabs;
        // The path is captured once; a later setProjectPath on the application does not change it.
        projectPath = ApplicationContext.get().getProjectPath();
    }

    public static File getTempProject() {
        return new File(OSInfo.getTempDir().getAbsoluteFile() + File.separator + tempProjectName);
    }

    /**
     * Any failure, such as a missing file, bad JSON, no "SQLTab" array or a tab that cannot be
     * instantiated, returns null and no partial project. A null file from a cancelled dialog also
     * ends here as null.
     */
    private static ProjectContext loadContext(File file) {
        ProjectContext projectContext = new ProjectContext();
        try {
            String str;
            try (FileInputStream fis = new FileInputStream(file)) {
                // The buffer is sized to the whole file, whose bytes are then decoded as UTF-8.
                byte[] data = new byte[(int) file.length()];
                fis.read(data);
                str = new String(data, StandardCharsets.UTF_8);
            }

            JSONObject obj = new JSONObject(str);

            // The cast requires an array; any other value throws and is caught, so the load
            // returns null.
            JSONArray sqlScipts = (JSONArray) obj.get("SQLTab");
            sqlScipts.forEach(json -> {
                projectContext.sqlTabs.add(SQLTab.instantiate((JSONObject) json));
            });
        } catch (Exception e) {
            return null;
        }
        return projectContext;
    }

    public static ProjectContext load(File file) {
        ProjectContext projectContext = loadContext(file);
        if (projectContext != null) {
            // Only file loads get a path; loadOldSession leaves projectPath null.
            projectContext.projectPath = file;
        }
        return projectContext;
    }

    public static ProjectContext load() {
        return load(showLoadDialog());
    }

    public static ProjectContext loadOldSession() {
        return loadContext(getTempProject());
    }

    /**
     * Returns null when cancelled; otherwise it remembers the chosen file's folder for the next
     * dialog.
     */
    private static File showLoadDialog() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Load project");
        if (lastProjectDirectory != null) {
            fileChooser.setInitialDirectory(lastProjectDirectory);
        }
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Cactus project file (*.cSQL)", "*.cSQL"));
        File file = fileChooser.showOpenDialog(ApplicationContext.get().getPrimaryStage().getScene().getWindow());
        if (file != null) {
            lastProjectDirectory = file.getParentFile();
        }
        return file;
    }

    /**
     * Prompts only when the application has no path; otherwise it uses the path captured at
     * construction. Deleting the temp copy makes hasOldSession false. Returns false when the
     * dialog is cancelled.
     */
    public boolean save() {
        // The test is on the application's path, not on this instance's field.
        if (ApplicationContext.get().getProjectPath() == null) {
            projectPath = showSaveDialog();
        }
        if (projectPath == null) {
            return false;
        }
        SaveContext(projectPath);
        ApplicationContext.get().setProjectPath(projectPath);
        try {
            // File.delete reports failure by returning false; other exceptions are ignored, so a
            // save that has written its file still returns true.
            getTempProject().delete();
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Always prompts. The local variable shadows the field, so this instance's projectPath is
     * unchanged. Returns false when the dialog is cancelled.
     */
    public boolean saveAs() {
        File projectPath = showSaveDialog();
        if (projectPath == null) {
            return false;
        }
        SaveContext(projectPath);
        ApplicationContext.get().setProjectPath(projectPath);
        try {
            getTempProject().delete();
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * With both flags set, two files are written, e.g. lesson.cSQL without scripts and
     * lesson_all.cSQL with them, or lesson and lesson_all. With neither flag nothing is written,
     * but the temp copy is still deleted. Returns false when the dialog is cancelled.
     */
    public boolean saveAsWithTestData(boolean withSQLScript, boolean withoutSQLScript) {
        File projectPath = showSaveDialog();
        if (projectPath == null) {
            return false;
        }        
        if (withoutSQLScript) {
            SaveContextWithTestData(projectPath, false);
        }
        if (withSQLScript) {
            if (withoutSQLScript) {
                // The (?i) keeps the user's casing, so "lesson.CSQL" becomes "lesson_all.CSQL".
                String projectNameWithSQL = projectPath.getName().replaceFirst("(?i)(\\.cSQL)?$", "_all$1");
                projectPath = new File(projectPath.getParent() + File.separator + projectNameWithSQL);
            }
            SaveContextWithTestData(projectPath, true);
        }
        try {
            getTempProject().delete();
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Writes the same format as a normal save, to the temp location, which makes hasOldSession
     * true.
     */
    public void saveTemp() {
        SaveContext(getTempProject());
    }

    /**
     * Writes every tab's own JSON unchanged, with no database run.
     */
    private void SaveContext(File projectPath) {
        JSONObject obj = new JSONObject();
        obj.put("version", ApplicationContext.getVersion());
        obj.put("SQLTab", getSQLTabWithoutTestData());

        WriteToFile(obj, projectPath);
    }

    /**
     * Overwrites the file with UTF-8 JSON. A write error is thrown on, so the caller keeps its
     * path, temp copy and changed state.
     */
    private void WriteToFile(JSONObject jsonObject, File projectPath){
         try (OutputStream os = new FileOutputStream(projectPath)) {
            os.write(jsonObject.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e.getMessage(), e);
        }
    }

    private void SaveContextWithTestData(File projectPath, boolean withSQLScript) {
        JSONObject obj = new JSONObject();
        obj.put("version", ApplicationContext.getVersion());
        obj.put("SQLTab", getSQLTabWithTestData(withSQLScript));

        WriteToFile(obj, projectPath);       
    }

    private JSONArray getSQLTabWithoutTestData() {
        JSONArray sqlScipts = new JSONArray();
        for (SQLTab sqlTab : sqlTabs) {
            sqlScipts.put(sqlTab.getJSON());
        }
        return sqlScipts;
    }

    /**
     * Clears the database, then runs all initial schemes before any user scheme, so user schemes
     * can build on the initial tables. A schema that fails is skipped, and the export goes on.
     */
    private JSONArray getSQLTabWithTestData(boolean withSQLScript) {
        boolean firstSchema = true;
        try {
            ApplicationContext.get().DBConnection().clearDB();
            for (SQLTab sqlTab : sqlTabs) {
                if (sqlTab instanceof SQLTabInitialScheme) {
                    try {
                        ApplicationContext.get().DBConnection().executeDBSchema(sqlTab.getSQL());
                    } catch (Exception e) {
                    }
                }
            }
            for (SQLTab sqlTab : sqlTabs) {
                if (sqlTab instanceof SQLTabUserScheme) {
                    try {
                        ApplicationContext.get().DBConnection().executeDBSchema(sqlTab.getSQL());
                    } catch (Exception e) {
                    }
                }
            }
            JSONArray sqlScipts = new JSONArray();
            for (SQLTab sqlTab : sqlTabs) {
                JSONObject json = sqlTab.getJSON();
                if (sqlTab instanceof SQLTabScript) {
                    // The old test data is removed first, so a script that fails or returns no
                    // table is saved without any.
                    json.remove("testdata");
                    try {
                        DBScriptResult dbScriptResult = ApplicationContext.get().DBConnection().executeDBScript(sqlTab.getSQL());
                        if (dbScriptResult != null && dbScriptResult.getDataTable() != null){
                            json.put("testdata", dbScriptResult.getDataTable().toJSON());
                        }
                    } catch (Exception e) {
                    }                    
                }
                // Without scripts, user scripts are saved empty, and the first schema tab, if it
                // is a UserScheme, is saved as an InitialScheme.
                if (!withSQLScript) {
                    if (sqlTab.getType() == SQLTabType.UserScript) {
                        json.remove("script");
                        json.put("script", "");
                    }
                    if (firstSchema && sqlTab.getType() == SQLTabType.UserScheme) {
                        json.remove("type");
                        json.put("type", SQLTabType.InitialScheme.toString());
                    }
                }
                json.remove("closable");
                // For the tabs [InitialScheme, UserScheme, UserScript] with scripts, the first is
                // saved as not closable and the other two as closable. Without scripts, no tab is
                // closable.
                json.put("closable", withSQLScript && !firstSchema);
                json.remove("renameable");
                json.put("renameable", withSQLScript);
                
                // Flips after the first schema tab of either kind, so every later tab counts as
                // past the first schema.
                if (sqlTab.getType() == SQLTabType.InitialScheme || sqlTab.getType() == SQLTabType.UserScheme) {
                    firstSchema = false;
                }
                sqlScipts.put(json);
            }
            return sqlScipts;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The suggested file name is the OS user name, or empty if reading it throws.
     */
    private File showSaveDialog() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save project");
        String fileName = "";
        try {
            fileName = System.getProperty("user.name");
        } catch (Exception e) {
        }
        fileChooser.setInitialFileName(fileName);
        // The initial folder is applied only once this instance has a project path.
        if (projectPath != null) {
            fileChooser.setInitialDirectory(lastProjectDirectory);
        }
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Cactus project file (*.cSQL)", "*.cSQL"));
        File file = fileChooser.showSaveDialog(ApplicationContext.get().getPrimaryStage().getScene().getWindow());
        if (file != null) {
            lastProjectDirectory = file.getParentFile();
        }
        return file;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<SQLTab> getSQLTabs() {
        return this.sqlTabs;
    }

    public File getProjectPath() {
        return this.projectPath;
    }
}
