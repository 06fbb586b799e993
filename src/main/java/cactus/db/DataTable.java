/*
 * Holds a query result as an array of column names plus rows of string cells, where a cell may be
 * null, starting with no columns and no rows. Rows sit in a JavaFX observable list that the grid
 * views read. toJSON and fromJSON map the table to and from an object with a "header" array and a
 * "data" array of row arrays.
 */
package cactus.db;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataTable {

	String[] header = new String[0];
	ObservableList<String[]> data = FXCollections.observableArrayList();

	public int getColumnSize() {
		return header.length;
	}

	public int getRowSize() {
		return data.size();
	}

	public String getHeaderName(int index) {
		return header[index];
	}

	public void setHeader(String[] header) {
		// Cloning keeps later edits to the caller's array from changing the header.
		this.header = header.clone();
	}

	public void addRow(String[] row) {
		// The row is stored as given, with no check of its length against the header.
		data.add(row);
	}

	public ObservableList<String[]> getData() {
		return data;
	}

	/**
	 * A null object returns null rather than an empty table.
	 */
	public static DataTable fromJSON(JSONObject jsonObject) {
		DataTable result = null;
		if(jsonObject!=null) {
			result = new DataTable();
			JSONArray jsonTableHeader = (JSONArray) jsonObject.get("header");
			result.header = new String[jsonTableHeader.length()];
			for (int i = 0; i < jsonTableHeader.length(); i++) {
				result.header[i] = (String) jsonTableHeader.get(i);
			}
			JSONArray jsonArrayRow = (JSONArray) jsonObject.get("data");

			ObservableList<String[]> data = FXCollections.observableArrayList();
			jsonArrayRow.forEach(row -> {
				String[] rowArray = new String[((JSONArray) row).length()];
				for (int i = 0; i < rowArray.length; i++) {
					if (((JSONArray) row).get(i) == JSONObject.NULL)
						rowArray[i] = null;
					else
						rowArray[i] = (String) ((JSONArray) row).get(i);
				}
				data.add(rowArray);
			});

			result.data = data;
		}
		return result;
	}

	public JSONObject toJSON() {
		JSONObject jsonObject = new JSONObject();

		JSONArray jsonTableHeader = new JSONArray();
		for (String s : header) {
			jsonTableHeader.put(s);
		}
		jsonObject.put("header", jsonTableHeader);

		JSONArray jsonTableData = new JSONArray();

		getData().forEach(row -> {
			JSONArray jsonTableDataRow = new JSONArray();
			for (String cellData :
					row) {
				jsonTableDataRow.put(cellData);
			}
			jsonTableData.put(jsonTableDataRow);
		});

		jsonObject.put("data", jsonTableData);

		return jsonObject;
	}

}
