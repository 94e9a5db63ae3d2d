/*
 * Builds one chart's data and look from JSON. The lowercased label picks a chart layout, a line
 * style, color resources, a display label and an indicator group. The "series" value is normalized
 * into a list of numeric arrays. The constructor binds the series first, then scans every value
 * for the overall range, and only then applies label-specific series changes, so the range also
 * covers series that are later reordered or dropped.
 */
package th.ai.norlenia.ctrl.model;

import com.ai.market_anyware.ksec.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartListModel {
	public static final int FILL = 0;
	public static final int POINTLINE = 1;
	public static final int NONPOINTLINE = 2;
	public static final int MAXMIN = 3;
	int[] chartLay = new int[]{
			R.layout.folio_chart_bar,
			R.layout.folio_chart_combined,
			R.layout.folio_chart_line
	};
	private String Label;
	private List<JSONArray> series;
	private double min;
	private double max;
	private double chartMin = 0;
	private double chartMax = 0;
	/**
	 * Holds a layout resource id chosen by setChartConfig, not a small index.
	 */
	private int chartStyle = 0;
	private int lineChartStyle = 0;
	/**
	 * Color resource ids, one to three per chart depending on the label.
	 */
	private int[] color = null;
	private String type = "";
	private String description = "-";
	
	private String displayLabel;
	private JSONArray labelFundamentalList = null;
	private String indicatorStyle = "";
	
	public ChartListModel(JSONObject json){
		// Because the label is lowercased here, stringCheck's own lowercasing never changes the
		// outcome, and the fallback display label is the lowercased text.
		Label = json.optString("label").toLowerCase();
		type = json.optString("type");
		description = json.optString("description","-");
		series = bindSeries(json.optJSONArray("series"));
		// optDouble returns NaN when "min" or "max" is absent.
		min = json.optDouble("min");
		max = json.optDouble("max");
		// Non-numeric entries count as 0 in this scan.
		for(int i = 0; i < series.size(); i++){
			for(int j = 0; j < series.get(i).length(); j++){
				setChartMinMax(series.get(i).optDouble(j,0));
			}
		}
		setChartConfig(Label);
	}


	/**
	 * Accepts two shapes. In an array of objects, each key of each object adds its array as one
	 * series. A flat array becomes a single series, with entries that cannot be read as numbers
	 * set to 0. An empty array takes the flat path and yields one empty series, and a missing
	 * "series" array makes this method throw.
	 */
	private ArrayList<JSONArray> bindSeries(JSONArray jsAr){
		ArrayList<JSONArray> newSeries = new ArrayList<JSONArray>(); 

		if(jsAr.opt(0) instanceof JSONObject){
			Iterator<?> iter;
			String type;
			for(int i = 0; i< jsAr.length(); i++){
				iter = jsAr.optJSONObject(i).keys();
				while(iter.hasNext()){
					type = (String)iter.next();
					newSeries.add(jsAr.optJSONObject(i).optJSONArray(type));
				}
			}
		}else{
			newSeries.add((JSONArray)checkJSA(jsAr));
		}

		return newSeries;
	}

	/**
	 * Copies each value as a double, using 0 for any entry that cannot be read as a number; for
	 * example, [1, "x", 2.5] becomes [1.0, 0.0, 2.5].
	 */
	private Object checkJSA(JSONArray jsAr){
		JSONArray newJSAr = new JSONArray();

		for(int i = 0; i < jsAr.length(); i++){
			try {
				newJSAr.put(jsAr.optDouble(i, 0));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return newJSAr;
	}

	/**
	 * Tests the labels in a fixed order and stops at the first match. Each branch sets chartStyle,
	 * color and displayLabel, and every branch except the fallback also sets indicatorStyle.
	 * Volume and EPS keep lineChartStyle at 0. An unmatched label gets a line chart with
	 * lineChartStyle 2, two colors and the raw label as display text, leaving indicatorStyle
	 * empty.
	 */
	private void setChartConfig(String label) {
			if(stringCheck(label,"volume","volumeclose")){
			chartStyle = R.layout.folio_chart_combined;
			color = new int[]{R.color.folio_chart_vol,R.color.folio_chart_vol_r};
			displayLabel = "Volume";
			indicatorStyle = "Technicial";
		}else
			if(stringCheck(label,"pe")){
				chartStyle = R.layout.folio_chart_line;
				lineChartStyle = 1;
				color = new int[]{R.color.pe_chart};
				displayLabel = "P/E";
				indicatorStyle = "Fundamental";
		}else
			if(stringCheck(label,"pbv")){
				chartStyle = R.layout.folio_chart_line;
				lineChartStyle = 1;
				color = new int[]{R.color.pbv_chart};
				displayLabel = "P/BV";
				indicatorStyle = "Fundamental";
		}else
			if(stringCheck(label,"eps")){
				chartStyle = R.layout.folio_chart_bar;
				color = new int[]{R.color.pe_chart};
				displayLabel = "EPS";
				indicatorStyle = "Fundamental";
		}	else 
			if(stringCheck(label,"roa")){
				chartStyle = R.layout.folio_chart_line;
				lineChartStyle = 0;
				color = new int[]{R.color.folio_chart_roa};
				displayLabel = "ROA";
				indicatorStyle = "Fundamental";
		}else 
			if(stringCheck(label,"roe")){
				chartStyle = R.layout.folio_chart_line;
				lineChartStyle = 0;
				color = new int[]{R.color.folio_chart_roe};
				displayLabel = "ROE";
				indicatorStyle = "Fundamental";
		}else 
			if(stringCheck(label,"gpm")){
				chartStyle = R.layout.folio_chart_line;
				lineChartStyle = 0;
				color = new int[]{R.color.folio_chart_gpm};
				displayLabel = "GPM";
				indicatorStyle = "Fundamental";
		}
		 else 
			if(stringCheck(label,"ema20")){
				chartStyle = R.layout.folio_chart_line;
				lineChartStyle = 2;
				color = new int[]{R.color.folio_chart_ema20,R.color.folio_chart_ema20_r};
				displayLabel = "EMA";
				indicatorStyle = "Technicial";
		}else 
			if(stringCheck(label,"di")){
				// Reverses the series order, so series [A, B] are drawn as [B, A].
				List<JSONArray> tSeries = new ArrayList<JSONArray>();
				for(int i = series.size()-1;i >= 0;i--){					
					tSeries.add(series.get(i));
				}				
				series = tSeries;
			chartStyle = R.layout.folio_chart_line;
			lineChartStyle = 2;
			color = new int[]{R.color.folio_chart_di,R.color.folio_chart_di_n};
			displayLabel = "DI";
			indicatorStyle = "Technicial";
		}else 
			if(stringCheck(label,"adx")){
				chartStyle = R.layout.folio_chart_line;
				lineChartStyle = 2;
				// Keeps only the first series, which must exist, even though three colors are
				// supplied.
				JSONArray tmpArr = series.get(0);
				series.clear();
				series.add(tmpArr);
				color = new int[]{R.color.folio_chart_adx,R.color.folio_chart_adx_p,R.color.folio_chart_adx_n};
				displayLabel = "ADX";
				indicatorStyle = "Technicial";
		}else 
			if(stringCheck(label,"rsi")){
				chartStyle = R.layout.folio_chart_line;
				lineChartStyle = 2;
				color = new int[]{R.color.folio_chart_rsi,R.color.folio_chart_rsi_r};
				displayLabel = "RSI";
				indicatorStyle = "Technicial";
		}else 
			if(stringCheck(label,"macd")){
				chartStyle = R.layout.folio_chart_line;
				lineChartStyle = 2;
				color = new int[]{R.color.folio_chart_macd,R.color.folio_chart_macd_r};
				displayLabel = "MACD";
				indicatorStyle = "Technicial";
		}else{			
			chartStyle = R.layout.folio_chart_line;
			lineChartStyle = 2;
				color = new int[]{R.color.pbv_chart,R.color.folio_chart_ema20};
				displayLabel = Label;
		}
	}

	/**
	 * True only when the lowercased label equals one of the candidates exactly; there is no prefix
	 * or substring match.
	 */
	private boolean stringCheck(String label ,String ...strings){
		for(int i = 0; i < strings.length;i++){
			if(label.toLowerCase().equals(strings[i])){
				return true;
			}
		}
		return false;
	}

	/**
	 * Both bounds start at 0, so the range always includes zero: values 3, 5 and -2 give -2 to 5,
	 * while 3 and 5 alone give 0 to 5.
	 */
	private void setChartMinMax(double value){
		if(value > chartMax){
			chartMax = value;
		}
		if(value < chartMin){
			chartMin = value;
		}
	}
	
	public String getLabel() {
		return Label;
	}

	public void setLabel(String label) {
		Label = label;
	}

	public List<JSONArray> getSeries() {
		return series;
	}

	public void setSeries(List<JSONArray> series) {
		this.series = series;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public int getChartStyle() {
		return chartStyle;
	}

	public void setChartStyle(int chartStyle) {
		this.chartStyle = chartStyle;
	}

	public int getLineChartStyle() {
		return lineChartStyle;
	}

	public void setLineChartStyle(int lineChartStyle) {
		this.lineChartStyle = lineChartStyle;
	}

	public int[] getColor() {
		return color;
	}

	public void setColor(int[] color) {
		this.color = color;
	}

	public JSONArray getLabelFundamentalList() {
		return labelFundamentalList;
	}

	public void setLabelFundamentalList(JSONArray labelFundamentalList) {
		this.labelFundamentalList = labelFundamentalList;
	}


	public String getType() {
		return type;
	}


	public void setType(String type) {
		this.type = type;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public String getDisplayLabel() {
		return displayLabel;
	}


	public void setDisplayLabel(String displayLabel) {
		this.displayLabel = displayLabel;
	}


	public String getIndicatorStyle() {
		return indicatorStyle;
	}


	public void setIndicatorStyle(String indicatorStyle) {
		this.indicatorStyle = indicatorStyle;
	}


	

}
