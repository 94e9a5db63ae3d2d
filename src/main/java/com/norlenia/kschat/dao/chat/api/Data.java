/*
 * Holds one record of stock, news, calendar, research and market figures, where Gson binds each
 * annotated field to the JSON key named in its @SerializedName. The class is also marked for
 * Parceler, so Data$$Parcelable copies every field, storeHowto included, into and out of an
 * Android Parcel through direct package-level field access. Getters and setters only return or
 * assign the field; none of them copies, checks or converts a value. Lists start as empty
 * ArrayLists, so a JSON record that lacks a list key leaves an empty list instead of null.
 */
package com.norlenia.kschat.dao.chat.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.norlenia.kschat.dao.chat.api.calendar.EventypeList;
import com.norlenia.kschat.dao.chat.api.detail.FundamentalsAdvisor;
import com.norlenia.kschat.dao.chat.api.detail.MarketSummary;
import com.norlenia.kschat.dao.chat.api.detail.TechnicialAdvisor;
import com.norlenia.kschat.dao.chat.api.research.Research;
import com.norlenia.kschat.dao.chat.api.top_gl.TopGainer;
import com.norlenia.kschat.dao.chat.api.top_gl.TopLoser;
import com.norlenia.kschat.dao.chat.store.StoreHowto;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcel;

@Parcel
public class Data {

    //  basic
    @Expose
    @SerializedName("BoolNewsStock")
    boolean boolNewsStock;

    @Expose
    @SerializedName("DateString")
    String dateString;

    @Expose
    @SerializedName("Message")
    String message;

    @Expose
    @SerializedName("Title")
    String title;

    /**
     * Starts empty rather than null; it becomes null only if a setter passes null or a parcel
     * recorded a null list.
     */
    @Expose
    @SerializedName("Keywords")
    List<String> keywords = new ArrayList<>();

    @Expose
    @SerializedName("Research")
    List<Research> research = new ArrayList<>();

    /**
     * The JSON key Price fills the field named last, so code reading the price must call getLast.
     */
    @Expose
    @SerializedName("Price")
    double last;

    @Expose
    @SerializedName("UpdateDate")
    String updateDate;

    /**
     * JSON key EventypeList maps to the list field eventype; each element is an EventypeList
     * record.
     */
    @Expose
    @SerializedName("EventypeList")
    List<EventypeList> eventype = new ArrayList<>();

    StoreHowto storeHowto;

    //  basic
    @Expose
    @SerializedName("Symbol")
    String symbol;

    /**
     * Whole-number figures such as this are longs, so large ids and volumes keep full precision;
     * price figures are doubles.
     */
    @Expose
    @SerializedName("SecurityNumber")
    long securityNumber;

    @Expose
    @SerializedName("SecurityType")
    String securityType;

    @Expose
    @SerializedName("StockGroupID")
    long stockGroupID;

    @Expose
    @SerializedName("Img")
    String img;

    /**
     * Nested advisor and summary objects stay null when the JSON lacks their keys, since, unlike
     * the lists, they get no default.
     */
    @Expose
    @SerializedName("TechnicialAdvisor")
    TechnicialAdvisor technicialAdvisor;

    @Expose
    @SerializedName("Value")
    long value;

    @Expose
    @SerializedName("MarketSummary")
    MarketSummary marketSummary;

    //  basic
    @Expose
    @SerializedName("PriceChange")
    double priceChange;

    @Expose
    @SerializedName("PriorClosePrice")
    double priorClosePrice;

    @Expose
    @SerializedName("PercentChange")
    double percentChange;

    /**
     * Ranking lists default to empty like the other lists and are rebuilt element by element by
     * the parcel helper.
     */
    @Expose
    @SerializedName("TopGainer")
    List<TopGainer> topGainer = new ArrayList<>();

    //  basic
    @Expose
    @SerializedName("Volume")
    long volume;

    @Expose
    @SerializedName("NewsID")
    long newsID;

    @Expose
    @SerializedName("NewsSource")
    long newsSource;

    @Expose
    @SerializedName("NewsHeader")
    String newsHeader;

    @Expose
    @SerializedName("NewsDetail")
    String newsDetail;

    @Expose
    @SerializedName("NewsDate")
    String newsDate;

    @Expose
    @SerializedName("TopLoser")
    List<TopLoser> topLoser = new ArrayList<>();

    @Expose
    @SerializedName("FundamentalsAdvisor")
    FundamentalsAdvisor fundamentalsAdvisor;

    /**
     * Returns the held list itself, so changes made through it change this object's data.
     */
    public List<String> getKeywords() {
        return keywords;
    }

    /**
     * Stores the given reference as is, null included; a null list later parcels as -1 and reads
     * back as null.
     */
    public void setKeywords(List<String> keywords) {
        this.keywords = keywords;
    }

    public StoreHowto getStoreHowto() {
        return storeHowto;
    }

    public void setStoreHowto(StoreHowto storeHowto) {
        this.storeHowto = storeHowto;
    }

    public List<TopGainer> getTopGainer() {
        return topGainer;
    }

    public void setTopGainer(List<TopGainer> topGainer) {
        this.topGainer = topGainer;
    }

    public List<TopLoser> getTopLoser() {
        return topLoser;
    }

    public void setTopLoser(List<TopLoser> topLoser) {
        this.topLoser = topLoser;
    }

    /**
     * Returns the live research list, which the parcel helper rebuilds element by element.
     */
    public List<Research> getResearch() {
        return research;
    }

    public void setResearch(List<Research> research) {
        this.research = research;
    }

    /**
     * The field is eventype while its JSON key is EventypeList.
     */
    public List<EventypeList> getEventype() {
        return eventype;
    }

    public void setEventype(List<EventypeList> eventype) {
        this.eventype = eventype;
    }

    public FundamentalsAdvisor getFundamentalsAdvisor() {
        return fundamentalsAdvisor;
    }

    public void setFundamentalsAdvisor(FundamentalsAdvisor fundamentalsAdvisor) {
        this.fundamentalsAdvisor = fundamentalsAdvisor;
    }

    /**
     * May return null when the source JSON had no TechnicialAdvisor object.
     */
    public TechnicialAdvisor getTechnicialAdvisor() {
        return technicialAdvisor;
    }

    public void setTechnicialAdvisor(TechnicialAdvisor technicialAdvisor) {
        this.technicialAdvisor = technicialAdvisor;
    }

    public MarketSummary getMarketSummary() {
        return marketSummary;
    }

    public void setMarketSummary(MarketSummary marketSummary) {
        this.marketSummary = marketSummary;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public long getSecurityNumber() {
        return securityNumber;
    }

    public void setSecurityNumber(long securityNumber) {
        this.securityNumber = securityNumber;
    }

    public String getSecurityType() {
        return securityType;
    }

    public void setSecurityType(String securityType) {
        this.securityType = securityType;
    }

    public long getStockGroupID() {
        return stockGroupID;
    }

    public void setStockGroupID(long stockGroupID) {
        this.stockGroupID = stockGroupID;
    }

    /**
     * Returns the value bound from the JSON key Price.
     */
    public double getLast() {
        return last;
    }

    public void setLast(double last) {
        this.last = last;
    }

    public double getPriorClosePrice() {
        return priorClosePrice;
    }

    public void setPriorClosePrice(double priorClosePrice) {
        this.priorClosePrice = priorClosePrice;
    }

    public double getPriceChange() {
        return priceChange;
    }

    public void setPriceChange(double priceChange) {
        this.priceChange = priceChange;
    }

    public double getPercentChange() {
        return percentChange;
    }

    public void setPercentChange(double percentChange) {
        this.percentChange = percentChange;
    }

    public long getVolume() {
        return volume;
    }

    public void setVolume(long volume) {
        this.volume = volume;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public long getNewsID() {
        return newsID;
    }

    public void setNewsID(long newsID) {
        this.newsID = newsID;
    }

    public long getNewsSource() {
        return newsSource;
    }

    public void setNewsSource(long newsSource) {
        this.newsSource = newsSource;
    }

    public String getNewsHeader() {
        return newsHeader;
    }

    public void setNewsHeader(String newsHeader) {
        this.newsHeader = newsHeader;
    }

    public String getNewsDetail() {
        return newsDetail;
    }

    public void setNewsDetail(String newsDetail) {
        this.newsDetail = newsDetail;
    }

    public String getNewsDate() {
        return newsDate;
    }

    public void setNewsDate(String newsDate) {
        this.newsDate = newsDate;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    /**
     * Returns the value bound from BoolNewsStock, false when the key is absent because the field
     * is a primitive with no initializer.
     */
    public boolean isBoolNewsStock() {
        return boolNewsStock;
    }

    public void setBoolNewsStock(boolean boolNewsStock) {
        this.boolNewsStock = boolNewsStock;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * May return null when the JSON had no Message key, since String fields have no default.
     */
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

}
