/*
 * Shows a DataTable in a JavaFX table with one unsortable column per header name and one row per
 * string array. setDataTable swaps in the data, clears any row limit, rebuilds the columns and
 * reloads the items, while setLimitRow cuts or pads the shown rows to a fixed count. Every filled
 * cell gets its text as a tooltip and then calls OnUpdateItem, which does nothing here so
 * subclasses can style cells.
 */
package cactus.fxml.components.dataGridView;

import cactus.db.DataTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;

import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;

public class DataGridView extends TableView {
	protected DataTable data= new DataTable();
	protected final int minColumnWidth=50;
	/**
	 * -1 means no limit; any value of 0 or more fixes the number of shown rows.
	 */
	private int limitRows=-1;

	public DataGridView() {
		this.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
	}

	public void setDataTable(DataTable dataTable) {
		// A null table becomes an empty one, so the rest of the class never has null data.
		data=Objects.requireNonNullElseGet(dataTable,DataTable::new);

		this.setLimitRow(-1);

		ObservableList columns = this.getColumns();
		if(columns!=null)
			columns.clear();

		createColumns();
		updateItems();
	}

	public void setLimitRow(int limitRows){
		if(this.limitRows!=limitRows) {
			this.limitRows=limitRows;
			updateItems();
		}
	}

	/**
	 * Rows are copied into a new list; with 3 rows, a limit of 2 shows the first two, and a limit
	 * of 5 adds two rows of empty strings that share one array.
	 */
	private void updateItems() {
		ObservableList<Object> result = FXCollections.observableArrayList();
		result.addAll(data.getData());
		if(limitRows>=0){
			if(limitRows<data.getRowSize()){
				result.subList(limitRows,data.getRowSize()).clear();
			}else{
				// pad with empty rows up to the limit
				String[] s=new String[data.getColumnSize()];
				Arrays.fill(s,"");
				while (limitRows>result.size()){
					result.add(s);
				}
			}
		}

		this.setItems(result);
	}

	private void createColumns(){
		Collection<TableColumn<String[],String>> columns=new ArrayList<>();

		for (int i = 0; i<data.getColumnSize(); i++) {
			final int j=i;
			TableColumn<String[],String> col=new TableColumn<>();
			Label headerLabel=new Label(data.getHeaderName(i));
			headerLabel.setTooltip(new Tooltip(data.getHeaderName(i)));
			col.setGraphic(headerLabel);
			col.setMinWidth(minColumnWidth);
			col.setPrefWidth(this.getWidth()/data.getColumnSize());
			col.setMaxWidth(2500);
			col.setSortable(false);
			col.setCellValueFactory(param -> {
				try {
					// A row shorter than the header throws here and shows the text "NULL", unlike
					// a real null cell, which shows "(null)".
					return new SimpleStringProperty(param.getValue()[j]);
				}
				catch (Exception ignored){
					return new SimpleStringProperty("NULL");
				}
			});

			col.setCellFactory(e -> new TableCell<String[], String>(){
				private int colIndex=-1;

				@Override
				public void updateItem(String item, boolean empty) {
					super.updateItem(item,empty);

					if(colIndex<0){
						colIndex=getTableView().getColumns().indexOf(getTableColumn());
					}
					// A null value in a non-empty row shows "(null)", while empty rows stay blank.
					if(item==null && empty==false){
						this.setItem(null);
						this.setText("(null)");
						this.setTooltip(new Tooltip("(null)"));
					}
					else{
						this.setItem(item);
						this.setText(item);
						if(empty==false)
							this.setTooltip(new Tooltip(item));
					}

					if(empty==false) {
						OnUpdateItem(this,getIndex(), colIndex);
					}
				}
			});

			columns.add(col);
		}

		this.getColumns().addAll(columns);
	}

	protected void OnUpdateItem(TableCell<String[], String> cell, int rowIndex, int colIndex) {

	}
}
