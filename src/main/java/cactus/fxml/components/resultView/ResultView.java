/*
 * Shows a query's result table beside an optional expected-data table and keeps the two scrolling
 * together. A separate vertical scroll bar drives both tables: its value is a row index sent to
 * each table, and mouse-wheel events on either table are redirected to it. Its range is recomputed
 * on every refresh from whichever table has more rows. Loading test data makes the result table
 * compare against it, and the pass/fail report is computed once and cached until either table's
 * data is replaced.
 */
package cactus.fxml.components.resultView;

import cactus.ApplicationContext;
import cactus.db.DataTable;
import cactus.fxml.components.dataGridView.DataGridView;
import cactus.fxml.components.dataGridView.ResultDataGridView;

import javafx.application.Platform;
import javafx.beans.DefaultProperty;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TableView;
import javafx.scene.input.ScrollEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

@DefaultProperty("extension")
public class ResultView extends VBox{	
	@FXML private ResultDataGridView tableResult;
	@FXML private DataGridView tableTest;
	@FXML private SplitPane splitPane;
	@FXML private VBox anchorPaneTableTest;
	@FXML private AnchorPane dataViewStatusToolBar;
	@FXML private AnchorPane anchorPaneTableResult;
	@FXML private Label dataViewStatusLabel;
	@FXML private ScrollBar dataViewScrollV;
	
	private String checkingReport = null;
	
	public ResultView(){
		try {
			FXMLLoader loader = ApplicationContext.get().getComponentFXMLLoader("resultView");
			loader.setRoot(this);
			loader.setController(this);
			loader.load();
			getStylesheets().add("cactus/fxml/components/resultView/resultView.css");
			
			// A value past the last row is clamped to that table's last index, so the shorter
			// table stops at its end while the longer one keeps moving.
			dataViewScrollV.valueProperty().addListener((observable, oldValue, newValue) -> {
				int Y = newValue.intValue();
				tableResult.scrollTo(Y >= tableResult.getItems().size() ? tableResult.getItems().size()-1 : Y);
				tableTest.scrollTo(Y >= tableTest.getItems().size() ? tableTest.getItems().size()-1 : Y);
			});
			
			// A height change alters how many rows fit, so the scroll range has to be recomputed.
			tableResult.heightProperty().addListener((observable, oldValue, newValue) -> refresh());
			
			// Consuming the event stops the table's own scrolling; a positive delta is an upward
			// wheel turn, so it moves the shared bar toward row 0.
			EventHandler<ScrollEvent> eventHandler = scrollEvent -> {
                scrollEvent.consume();
                if (scrollEvent.getDeltaY() > 0) dataViewScrollV.decrement();
                else dataViewScrollV.increment();
            };
            
			tableResult.addEventFilter(ScrollEvent.ANY, eventHandler);
            tableTest.addEventFilter(ScrollEvent.ANY, eventHandler);			
		} catch (Exception e) {}
	}
	
	public void setResultDataTable(DataTable dataTable){
		tableResult.setDataTable(dataTable);
		checkingReport = null; // reset report
		refresh();
	}
	
	public void setTestDataDataTable(DataTable dataTable){
		tableTest.setDataTable(dataTable);
		// The result table takes the expected data to compare against and returns a row limit,
		// which is then applied to the test table.
		int rowLimit = tableResult.setCompareDataAndReturnRowLimit(dataTable);
		tableTest.setLimitRow(rowLimit);
		checkingReport = null; // reset report
		refresh();
	}
	
	public void hideTestData(){
		Platform.runLater(()->{
			tableResult.getStyleClass().removeAll("mytableview");
			splitPane.getItems().remove(anchorPaneTableTest);
			getChildren().remove(dataViewStatusToolBar);
			anchorPaneTableResult.getChildren().remove(dataViewScrollV);
			AnchorPane.setRightAnchor(anchorPaneTableResult.getChildren().get(0), 0d);
			tableResult.setCheckCompareData(false);
		});
		// refresh schedules its recalculation with runLater after the layout change queued above,
		// so the range is measured on the new layout.
		refresh();
	}
	
	public void showTestData(){
		Platform.runLater(()->{
			// showTestData adds the class on every call, and removeAll in hideTestData clears
			// every copy.
			tableResult.getStyleClass().add("mytableview");
			tableTest.getStyleClass().add("mytableview");
			if(!splitPane.getItems().contains(anchorPaneTableTest)) splitPane.getItems().add(anchorPaneTableTest);
			if(!anchorPaneTableResult.getChildren().contains(dataViewScrollV)) anchorPaneTableResult.getChildren().add(dataViewScrollV);
			// Leaves room on the right for the shared scroll bar; hideTestData sets this anchor
			// back to 0.
			AnchorPane.setRightAnchor(anchorPaneTableResult.getChildren().get(0), dataViewScrollV.getWidth());
			if(!getChildren().contains(dataViewStatusToolBar)) getChildren().add(dataViewStatusToolBar);
			tableResult.setCheckCompareData(true);
		});
		refresh();
	}
	
	public String checkResultWithTestData(){
		StringBuilder sb=new StringBuilder();
		// The report is computed only once per data change; an empty string means every check
		// passed.
		if(checkingReport == null) checkingReport = tableResult.checkResultWithTestData();
		if("".equals(checkingReport)){
			dataViewStatusLabel.setText("TEST PASSED");
			dataViewStatusToolBar.setStyle("-fx-background-color:lightgreen;");
			sb.append("=================================\nTEST PASSED!\n=================================\n\n");
		}else{
			dataViewStatusLabel.setText("TEST FAILED");
			dataViewStatusToolBar.setStyle("-fx-background-color:lightpink;");
			sb.append(checkingReport);
			sb.append("=================================\nTEST FAILED!\n=================================\n\n");
		}
		return sb.toString();
	}

	private ScrollBar getVerticalScrollbar(TableView tv) {
		ScrollBar result = null;
		// Returns the last vertical scroll bar found, or null if the table has none yet.
		for(Node n: tv.lookupAll(".scroll-bar")){ 
			if(n instanceof ScrollBar){
				ScrollBar bar = (ScrollBar) n;
				if(bar.getOrientation().equals(Orientation.VERTICAL)) result = bar;
			}
		}
		return result;
	}

	private void setScrollByTableView(TableView tv) {
		ScrollBar tScrollBar = getVerticalScrollbar(tv);
		// A table that was never shown has no scroll bar yet.
		if(tScrollBar == null) return;
		dataViewScrollV.setBlockIncrement(tScrollBar.getBlockIncrement());
		dataViewScrollV.setUnitIncrement(tScrollBar.getUnitIncrement());

		// A visible amount of 0 gives a range of 0, so the bar cannot move.
		if(tScrollBar.getVisibleAmount() > 0){
			// Example: 100 rows with a visible amount of 0.2 give round(0.5 + 100 × 0.8) =
			// round(80.5) = 81.
			dataViewScrollV.setMax(Math.round(0.5 + tv.getItems().size() * (1.0 - tScrollBar.getVisibleAmount())));
		}else{
			dataViewScrollV.setMax(0.0);			
		}

		dataViewScrollV.setMin(0);
		dataViewScrollV.setValue(0);
	}
	
	private void recalculateVScroll(){
		// On a tie the result table sets the range.
		if(tableTest.getItems().size()>tableResult.getItems().size()) setScrollByTableView(tableTest);
		else setScrollByTableView(tableResult);
	}
	
	public void refresh(){
		tableResult.refresh();
		tableTest.refresh();	
		Platform.runLater(this::recalculateVScroll);
	}
}
