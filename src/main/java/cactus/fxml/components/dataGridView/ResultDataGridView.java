/*
 * Extends the grid to check its data against an expected DataTable.
 * setCompareDataAndReturnRowLimit stores the expected table and sets the row limit to the larger
 * row count. setCheckCompareData marks each header okHeaderName or badHeaderName and has
 * OnUpdateItem mark each cell okCell or badCell, and checkResultWithTestData writes a text report
 * of the differences. setDataTable drops the expected table, so it has to be set again after new
 * data.
 */
package cactus.fxml.components.dataGridView;

import cactus.db.DataTable;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

public class ResultDataGridView extends DataGridView {

	private DataTable compareData=null;
	private boolean checkCompareData =false;

	@Override
	protected void OnUpdateItem(TableCell<String[],String> cell, int rowIndex, int colIndex) {
		if(rowIndex<0 || colIndex<0)return;

		// Cells are reused for other rows, so old marks are removed before new ones are added.
		cell.getStyleClass().removeAll("okCell","badCell");
		if(checkCompareData && compareData!=null){
			try {
				String expectedCellData=this.compareData.getData().get(cell.getIndex())[colIndex];
				try {
					// Both null is okCell; a null expected value against real text throws and
					// lands as badCell, as does a row past the expected table's end.
					cell.getStyleClass().add((expectedCellData==null && cell.getItem()==null) || expectedCellData.equals(cell.getItem())?"okCell":"badCell");
				}
				catch (Exception ignored){
					cell.getStyleClass().add("badCell");
				}
			}catch (Exception ignored){
				cell.getStyleClass().add("badCell");
			}

		}
	}

	@Override
	public void setDataTable(DataTable dataTable){
		this.compareData =null;
		super.setDataTable(dataTable);
	}

	public DataTable getCompareData() {
		return compareData;
	}

	public int setCompareDataAndReturnRowLimit(DataTable compareData){
		if(this.compareData!=compareData){
			this.compareData =compareData;
		}

		if(data==null || compareData==null)return -1;

		// With 3 shown rows and 5 expected, the limit becomes 5 and the grid pads two blank rows.
		int rowLimit=Math.max(data.getRowSize() ,compareData.getRowSize());
		this.setLimitRow(rowLimit );

		return  rowLimit ;
	}

	public void setCheckCompareData(boolean checkCompareData) {
		this.checkCompareData = checkCompareData;

		for(int i = 0; i< this.getColumns().size(); i++)
		{
			TableColumn tableColumn= (TableColumn) this.getColumns().get(i);

			try{
				// A header without an expected counterpart throws and is marked badHeaderName;
				// with checking off, the marks are only removed.
				tableColumn.getStyleClass().removeAll("badHeaderName","okHeaderName");
				if(checkCompareData){
					if(data.getHeaderName(i).equals(compareData.getHeaderName(i))){
						tableColumn.getStyleClass().add("okHeaderName");
					}
					else{
						tableColumn.getStyleClass().add("badHeaderName");
					}

				}}catch (Exception ignored){
				tableColumn.getStyleClass().add("badHeaderName");
			}
		}
		this.refresh();

	}

	public String checkResultWithTestData() {
		if(this.compareData ==null) return "";

		if(this.data==null) return  "No data\n";

		StringBuilder sb=new StringBuilder();

		boolean isOKColumnSize=this.data.getColumnSize()== this.compareData.getColumnSize();
		if(!isOKColumnSize){
			sb.append("Column sizes not matching.\n");
		}

		int minColumnSize =Math.min(this.data.getColumnSize(),this.compareData.getColumnSize());

		for(int i = 0; i<minColumnSize; i++){
			if(!this.data.getHeaderName(i).equals(this.compareData.getHeaderName(i))){
				sb.append("Bad column name at position ").append(i).
						append(". Expected: ").append(this.compareData.getHeaderName(i)).
						append(",but found: ").append(this.data.getHeaderName(i)).append("\n");
			}
		}

		boolean isOKRowSize=this.data.getRowSize()== this.compareData.getRowSize();
		if(!isOKRowSize){
			sb.append("Row count not matching.\n");
		}

		int minRowSize =this.data.getRowSize()<= this.compareData.getRowSize()?this.data.getRowSize(): this.compareData.getRowSize();

		for(int i = 0; i<minRowSize; i++){
			for(int j= 0; j<minColumnSize; j++){
				if((this.data.getData().get(i)[j]==null && this.compareData.getData().get(i)[j]==null)){
					continue;//both null counts as equal
				}

				// A non-null shown cell compared with a null expected one also fails, because
				// equals(null) is false; the report stops at the first differing cell.
				if((this.data.getData().get(i)[j]==null
						&& this.compareData.getData().get(i)[j]!=null)
						|| (!this.data.getData().get(i)[j].equals(this.compareData.getData().get(i)[j]))){
					sb.append("Data doesn't match.\n");
					return sb.toString();
				}
			}
		}

		return sb.toString();
	}
}
