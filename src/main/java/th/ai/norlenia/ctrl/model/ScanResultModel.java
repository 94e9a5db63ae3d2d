/*
 * Turns one row of a column-oriented JSON result into a map from column name to value; the stock
 * stays null until setStock.
 */
package th.ai.norlenia.ctrl.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanResultModel {
	private StockModel stock;
	private Map<String, Object> data;
	
	/**
	 * Picks element i of each column's array: columns ["A","B"] with {"A":[1,2],"B":[3,4]} and i=1
	 * give {A=2, B=4}. Throws if a column is missing or i is out of range.
	 */
	public ScanResultModel(List<String> columnlist, JSONObject obj, int i) throws JSONException {
		this.data = new HashMap<String, Object>();
		
		for (String column : columnlist) {
			this.data.put(column, obj.getJSONArray(column).get(i));
		}
	}

	public StockModel getStock() {
		return stock;
	}

	public void setStock(StockModel stock) {
		this.stock = stock;
	}

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}
	
	
	
}
