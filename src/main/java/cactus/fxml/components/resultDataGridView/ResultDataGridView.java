/*
 * Shows a query result table and, once expected data is given through
 * setCompareDataAndReturnRowLimit and checking is switched on with setCheckCompareData, marks each
 * header and cell as matching or not through CSS style classes. OnUpdateItem styles cells as they
 * are drawn, setCheckCompareData styles the headers and redraws, and checkResultWithTestData
 * builds a text report of column count, name, row count and data mismatches. compareData and
 * checkCompareData are the shared state, and setDataTable clears compareData, so expected data
 * must be set again after each new table.
 */
package cactus.fxml.components.resultDataGridView;

import cactus.db.DataTable;
import cactus.fxml.components.dataGridView.DataGridView;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;

public class ResultDataGridView extends DataGridView {
    private DataTable compareData = null;
    private boolean checkCompareData = false;

    @Override
    protected void OnUpdateItem(TableCell<String[], String> cell, int rowIndex, int colIndex) {
        if(rowIndex<0||colIndex<0) return;
        // Cells are reused for different rows, so the old verdict class is removed before a new
        // one is chosen.
        cell.getStyleClass().removeAll("okCell", "badCell");
        if (checkCompareData && compareData != null) {
            try {
                String expectedCellData=compareData.getData().get(cell.getIndex())[colIndex];
                try {
                    // Two nulls count as okCell, while an expected null against a non-null item
                    // throws in equals and ends in the inner catch as badCell.
                    cell.getStyleClass().add(
                            (expectedCellData == null && cell.getItem() == null) || expectedCellData.equals(cell.getItem()) ?
                                    "okCell" : "badCell"
                    );
                } catch (Exception ex) {
                    cell.getStyleClass().add("badCell");
                }
            }catch (Exception ex) {
                cell.getStyleClass().add("badCell");
            }
        }
    }

    @Override
    public void setDataTable(DataTable dataTable) {
        // Dropping the expected data keeps an old comparison from styling the new table.
        compareData=null;
        setLimitRow(-1);
        super.setDataTable(dataTable);
        for (Object c : getColumns()) {
            TableColumn col = ((TableColumn) c);
            col.setMaxWidth(5000);
        }
    }

    public DataTable getCompareData() {
        return compareData;
    }

    public int setCompareDataAndReturnRowLimit(DataTable compareData) {
        if (this.compareData != compareData) {
            this.compareData = compareData;
        }
        if (data != null && compareData != null) {
            int rowLimit;
            // The limit is the larger row count, e.g. 3 result rows and 5 expected rows give 5.
            if (data.getRowSize() > compareData.getRowSize())
                rowLimit = data.getRowSize();
            else rowLimit = compareData.getRowSize();
            setLimitRow(rowLimit);
            return rowLimit;
        }
        // -1 tells the caller that one of the tables is missing and the row limit was left
        // unchanged.
        return -1;
    }

    public void setCheckCompareData(boolean checkCompareData) {
        this.checkCompareData = checkCompareData;
        for (int i = 0; i < getColumns().size(); i++) {
            TableColumn tableColumn = (TableColumn) getColumns().get(i);
            //Tieto dve zátvorky sú kvôli tomu, aby som dostal výnimku
            //keby bolo viac stĺpcov ako atribútov
            try {
                tableColumn.getStyleClass().removeAll("badHeaderName", "okHeaderName");
                if (checkCompareData) {
                    // With checking on but no expected data, or fewer expected headers than
                    // columns, this throws and the header is marked bad.
                    if (tableColumn.getText().equals(compareData.getHeaderName(i)))
                        tableColumn.getStyleClass().add("okHeaderName");
                    else tableColumn.getStyleClass().add("badHeaderName");
                }
            } catch (Exception ex) {
                tableColumn.getStyleClass().add("badHeaderName");
            }
        }
        // Redraws the cells so OnUpdateItem reapplies or clears the cell styles under the new
        // flag.
        refresh();
    }

    /*
     * Kontrola výsledkov užívateľových SQL príkazov
     * Overenie či pri úlohách musí mať tabuľka rovnaký počet a názvy stĺpcov
     * a či má tabuľka s odpoveďou rovnaký počet riadkov a dáta.
     * Je overenié rovnakých dát či sú vo výsledných tabuľkách oboch tabuliek.
     * */
    public String checkResultWithTestData() {
        // An empty result means either there is no expected data or no mismatch was found.
        if (compareData == null) return "";
        StringBuilder sb = new StringBuilder();
        boolean isOKColumnSize = data.getColumnSize() == compareData.getColumnSize();
        if (!isOKColumnSize) sb.append("Column sizes not matching.\n");
        int minColumnSize = data.getColumnSize() <= compareData.getColumnSize() ?
                data.getColumnSize() : compareData.getColumnSize();
        for (int i = 0; i < minColumnSize; i++) {
            if (!data.getHeaderName(i).equals(compareData.getHeaderName(i))) {
                sb.append("Bad column name at position ").append(i).append(". Expected: ")
                        .append(compareData.getHeaderName(i)).append(",but found: ").append(data.getHeaderName(i)).append("\n");
            }
        }
        boolean isOKRowSize = data.getRowSize() == compareData.getRowSize();
        if (!isOKRowSize) sb.append("Row count not matching.\n");
        boolean isOKData = true;
        int minRowSize = data.getRowSize() <= compareData.getRowSize() ?
                data.getRowSize() : compareData.getRowSize();
        // Only the overlapping rows and columns are compared, and the scan stops at the first
        // differing cell; two nulls count as equal, a null against a value does not.
        loop:
        for (int i = 0; i < minRowSize; i++) {
            for (int j = 0; j < minColumnSize; j++) {
                if ((data.getData().get(i)[j] != null || compareData.getData().get(i)[j] != null) &&
                        (data.getData().get(i)[j] == null || compareData.getData().get(i)[j] == null ||
                                !data.getData().get(i)[j].equals(compareData.getData().get(i)[j]))) {
                    isOKData = false;
                    break loop;
                }
            }
        }
        if (!isOKData) sb.append("Data doesn't match.\n");
        return sb.toString();
    }

}
