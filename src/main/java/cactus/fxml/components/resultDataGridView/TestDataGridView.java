/*
 * Shows expected test data in a grid with the same row-limit reset and column width cap as the
 * result grid, without any comparison styling.
 */
package cactus.fxml.components.resultDataGridView;

import cactus.db.DataTable;
import cactus.fxml.components.dataGridView.DataGridView;

import javafx.scene.control.TableColumn;

public class TestDataGridView extends DataGridView {
    @Override
    public void setDataTable(DataTable dataTable) {
        setLimitRow(-1);
        super.setDataTable(dataTable);
        for (Object c : getColumns()) {
            TableColumn col = ((TableColumn) c);
            col.setMaxWidth(5000);
        }
    }
}
