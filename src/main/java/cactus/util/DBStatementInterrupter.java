/*
 * Daemon thread that, after each sleep of time milliseconds and until the statement is closed,
 * asks on the FX thread whether to stop a long-running statement. Each wake-up queues a Yes/No
 * warning, and messagBoxIsActive skips new prompts while one is open. Yes cancels and closes the
 * statement, which ends the loop at its next check.
 */
package cactus.util;

import cactus.fxml.components.messageBox.MessageBox;

import java.sql.SQLException;
import java.sql.Statement;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;

public class DBStatementInterrupter extends Thread {
    final int time;
    final Statement statementToInterrupt;
    /**
     * Read and written only inside the runLater block, on the FX thread.
     */
    boolean messagBoxIsActive = false;

    public DBStatementInterrupter(int time, Statement statementToInterrupt) {

        // As a daemon the thread doesn't keep the JVM alive after the application exits.
        this.setDaemon(true);
        this.time = time;
        this.statementToInterrupt = statementToInterrupt;
    }

    @Override
    public void run() {
        try {
            // The do-while sleeps once before the first closed check, so the first prompt comes no
            // earlier than time milliseconds after start.
            do {
                try {
                    sleep(time);
                    Platform.runLater(() -> {
                        try {
                            if (!messagBoxIsActive) {
                                messagBoxIsActive = true;
                                // The statement may have finished while the prompt was queued, so
                                // no warning is shown then.
                                if (!statementToInterrupt.isClosed()) {
                                    ButtonType answer = MessageBox.ShowWarningWithYesNo("Script is running too long.\n Do you want to stop execution?", "Warning");
                                    if (answer == ButtonType.YES) {
                                        try {
                                            statementToInterrupt.cancel();
                                            statementToInterrupt.close();
                                        } catch (Exception e1) {
                                        }
                                    }
                                }
                                // Reset after the dialog returns, so later wake-ups can prompt
                                // again if the user answered No.
                                messagBoxIsActive = false;
                            }
                        } catch (SQLException e1) {
                        }
                    });
                } catch (Exception e) {
                }
            } while (!statementToInterrupt.isClosed());
        } catch (Exception e) {
        }
    }
}
