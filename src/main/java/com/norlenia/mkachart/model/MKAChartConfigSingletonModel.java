/*
 * Process-wide holder of chart service settings: base address, color pattern, member id, a derived
 * color address and cookies. getInstance creates the single instance lazily on its first call and
 * returns the same object afterwards, so every reader shares its mutable state.
 */
package com.norlenia.mkachart.model;

import java.net.HttpCookie;
import java.util.List;

public class MKAChartConfigSingletonModel {
    private static MKAChartConfigSingletonModel instance = null;

    private String baseUrl = "https://chartapi.example";
    private String colorUrl;
    private String colorPattern = "MKA";
    private String memberId = "101";

    /**
     * Null until setHttpCookie is called.
     */
    private List<HttpCookie> httpCookie;

    private MKAChartConfigSingletonModel() {
        // The color address is built once here from the default base and pattern, wrapped in
        // single quotes. Later setBaseUrl or setColorPattern calls leave it unchanged, so only
        // setColorUrl changes it.
        colorUrl = "'" + baseUrl + "/chartv2/getChartColorPattern.aspx?Pattern=" + colorPattern + "'";
    }

    public static MKAChartConfigSingletonModel getInstance() {
        if (instance == null) instance = new MKAChartConfigSingletonModel();

        return instance;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getColorUrl() {
        return colorUrl;
    }

    public void setColorUrl(String colorUrl) {
        this.colorUrl = colorUrl;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getColorPattern() {
        return colorPattern;
    }

    public void setColorPattern(String colorPattern) {
        this.colorPattern = colorPattern;
    }

    public List<HttpCookie> getHttpCookie() {
        return httpCookie;
    }

    public void setHttpCookie(List<HttpCookie> httpCookie) {
        this.httpCookie = httpCookie;
    }
}
