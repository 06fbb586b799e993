package cactus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javafx.stage.Stage;

import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

class MainTest extends AppTestBase {

    @Test
    void startShowsMainWindowWithDefaultProject() {
        Stage stage = ApplicationContext.get().getPrimaryStage();
        WaitForAsyncUtils.waitForFxEvents();
        assertEquals("Cactus - Software for learning SQL", stage.getTitle());
        assertTrue(stage.isShowing());
        assertEquals(List.of("User scheme", "SQL script", "+"), tabTitles());
        assertEquals("Project created!\n", log());
        assertEquals("v1.3.0", lookup("#versionLabel").queryLabeled().getText());
    }
}
