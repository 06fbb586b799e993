/*
 * Checks the first start of the application and a second start in the same JVM. The second start
 * must fail on the one-instance lock the first still holds, show a warning, and leave its stage
 * hidden.
 */
package cactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.application.Platform;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

class MainTest extends AppTestBase {

    @Test
    void startShowsMainWindowWithDefaultProject() {
        // The second start of the other test replaces the application context, so the window is
        // found by its content.
        Stage stage = (Stage) lookup("#rootAnchorPane").query().getScene().getWindow();
        WaitForAsyncUtils.waitForFxEvents();
        assertEquals("Cactus - Software for learning SQL", stage.getTitle());
        assertTrue(stage.isShowing());
        assertEquals(List.of("User scheme", "SQL script", "+"), tabTitles());
        assertEquals("Project created!\n", log());
        assertEquals("v1.3.0", lookup("#versionLabel").queryLabeled().getText());
    }

    @Test
    void secondStartWarnsAndShowsNoWindow() {
        // A one-element array lets the runLater lambda hand the stage back.
        Stage[] second = new Stage[1];
        Platform.runLater(() -> {
            second[0] = new Stage();
            try {
                // Runs on the FX thread with a fresh stage while the first instance still holds
                // the lock.
                new Main().start(second[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        waitUntil(() -> "Only one instance can be run!".equals(dialogText()) && lookup("Close").tryQuery().isPresent());
        clickOn("Close");
        // The refused start never showed its stage.
        assertFalse(second[0].isShowing());
    }
}
