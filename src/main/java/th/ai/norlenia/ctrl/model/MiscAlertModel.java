/*
 * Holds nine on/off choices for miscellaneous alert topics, loaded from a JSON settings object or
 * filled with defaults when the user never saved them. Four of the flags form a market-summary
 * group. getMarketSum reads that group as one switch that is on if any member is on, and
 * setMaketSum writes all four at once. The other flags have their own getters and setters.
 */
package th.ai.norlenia.ctrl.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MiscAlertModel {
    /**
     * Several field names differ from the JSON keys they are read from; the mapping is in the JSON
     * constructor.
     */
    private boolean marketSumMorining,
						marketSumAfterMorning, 
						marketSumClose,
						marketBreif, 
						fundFlowSummary, 
						fundFlowAcc,
						ipo, 
						strategy,
						snapshot;
    
    /**
     * All flags stay false here, unlike the defaults chosen by the JSON constructor.
     */
    public MiscAlertModel(){}
    
    /**
     * Throws JSONException if "IsEverSetThisAlert" is missing or not a boolean, or, when it is
     * true, if any of the nine keys below is missing.
     */
    public MiscAlertModel(JSONObject config) throws JSONException {
    	
    	if(config.getBoolean("IsEverSetThisAlert")){
    		this.marketSumMorining = config.getBoolean("MarketSummaryMorning");
    		this.marketSumAfterMorning = config.getBoolean("MarketSummaryAfterMorning");
    		this.marketSumClose = config.getBoolean("MarketSummaryClose");
    		// marketBreif comes from "MarketStatusFromMarketing", and further down snapshot comes
    		// from "BrokerAnnouncement".
    		this.marketBreif = config.getBoolean("MarketStatusFromMarketing");
    		this.ipo = config.getBoolean("IPO");
    		this.strategy = config.getBoolean("Strategy");
    		this.fundFlowSummary = config.getBoolean("FundFlowSummary");
    		this.fundFlowAcc = config.getBoolean("FundflowAccumulation");
    		this.snapshot = config.getBoolean("BrokerAnnouncement");
    	}else{
    		// Default values when this alert has never been set
    		this.marketSumMorining = true;
    		this.marketSumAfterMorning = true;
    		this.marketSumClose = true;
    		this.marketBreif = true;
    		this.ipo = false;
    		this.strategy = true;
    		this.fundFlowSummary = true;
    		this.fundFlowAcc = false;
    		this.snapshot = false;
    	}
    }
    
    public boolean isMarketSumMorining() {
		return marketSumMorining;
	}

	public void setMarketSumMorining(boolean marketSumMorining) {
		this.marketSumMorining = marketSumMorining;
	}

	public boolean isMarketSumAfterMorning() {
		return marketSumAfterMorning;
	}

	public void setMarketSumAfterMorning(boolean marketSumAfterMorning) {
		this.marketSumAfterMorning = marketSumAfterMorning;
	}

	public boolean isMarketSumClose() {
		return marketSumClose;
	}

	public void setMarketSumClose(boolean marketSumClose) {
		this.marketSumClose = marketSumClose;
	}

	public boolean isFundFlowSummary() {
		return fundFlowSummary;
	}

	public void setFundFlowSummary(boolean fundFlowSummary) {
		this.fundFlowSummary = fundFlowSummary;
	}

	public boolean isMarketBreif() {
		return marketBreif;
	}

	public void setMarketBreif(boolean marketBreif) {
		this.marketBreif = marketBreif;
	}

	public boolean isFundflowAcc() {
		return fundFlowAcc;
	}

	public void setFundflowAcc(boolean fundflowAcc) {
		this.fundFlowAcc = fundflowAcc;
	}

	public boolean isIpo() {
		return ipo;
	}

	public void setIpo(boolean ipo) {
		this.ipo = ipo;
	}

	public boolean isStrategy() {
		return strategy;
	}

	public void setStrategy(boolean strategy) {
		this.strategy = strategy;
	}
	
	/**
	 * Example: with only marketBreif true the result is true; with all four false it is false.
	 */
	public boolean getMarketSum(){
		if(this.marketSumMorining || this.marketSumAfterMorning || this.marketSumClose || this.marketBreif){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Writes the four summary flags together, so a later getMarketSum returns exactly st.
	 */
	public void setMaketSum(boolean st){
		this.marketSumMorining = st;
		this.marketSumAfterMorning = st;
		this.marketSumClose = st;
		this.marketBreif = st;
	}

	public boolean isSnapshot() {
		return snapshot;
	}

	public void setSnapshot(boolean snapshot) {
		this.snapshot = snapshot;
	}

	
}
