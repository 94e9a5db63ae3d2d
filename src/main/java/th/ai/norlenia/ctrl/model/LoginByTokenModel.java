/*
 * Parses a login-by-token JSON reply into a model, and can write the model back to JSON. The
 * required fields are fixed when the object is built, while the optional device fields can be
 * changed later through setters. The constructor runs validateData before reading any field, so a
 * reply whose Success is missing or false is rejected with IllegalArgumentException, and every
 * instance holds success true. exportToJSON writes the same keys the constructor reads, so its
 * output can be passed back into the constructor.
 */
package th.ai.norlenia.ctrl.model;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginByTokenModel{

    private boolean success;
    private String loginURL;
    private String message;
    private String broker;
    private String otp;
    private String brokerOption;
    private String description;
    private String os;
    private String model;
    private String appPlatform;
    private String deviceToken;
    private String softwareVersion;
    private String uniqueID;

    /**
     * Success, LoginURL, Message, Broker and OTP are read with get calls, so an absent one makes
     * construction throw JSONException; validateData does not check Message or Broker. Each
     * optional key becomes null when it is absent or JSON null, so {"OS": null} and a reply with
     * no OS key both leave os null.
     */
    public LoginByTokenModel(JSONObject jsonObject) throws JSONException, IllegalArgumentException {
        validateData(jsonObject);
        success = jsonObject.getBoolean("Success");
        loginURL = jsonObject.getString("LoginURL");
        message = jsonObject.getString("Message");
        broker = jsonObject.getString("Broker");
        otp = jsonObject.getString("OTP");
        brokerOption = jsonObject.isNull("BrokerOption") ? null : jsonObject.getString("BrokerOption");
        description = jsonObject.isNull("Description") ? null : jsonObject.getString("Description");
        os = jsonObject.isNull("OS") ? null : jsonObject.getString("OS");
        model = jsonObject.isNull("Model") ? null : jsonObject.getString("Model");
        appPlatform = jsonObject.isNull("AppPlatform") ? null : jsonObject.getString("AppPlatform");
        deviceToken = jsonObject.isNull("DeviceToken") ? null : jsonObject.getString("DeviceToken");
        softwareVersion = jsonObject.isNull("SoftwareVersion") ? null : jsonObject.getString("SoftwareVersion");
        uniqueID = jsonObject.isNull("UniqueID") ? null : jsonObject.getString("UniqueID");
    }

    /**
     * Keys whose field is null are left out, because put with a null value removes the key in
     * org.json; reading that output back through the constructor gives null again, since isNull is
     * true for a missing key.
     */
    public JSONObject exportToJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Success", success);
        json.put("LoginURL", loginURL);
        json.put("Message", message);
        json.put("Broker", broker);
        json.put("OTP", otp);
        json.put("BrokerOption", brokerOption);
        json.put("Description", description);
        json.put("OS", os);
        json.put("Model", model);
        json.put("AppPlatform", appPlatform);
        json.put("DeviceToken", deviceToken);
        json.put("SoftwareVersion", softwareVersion);
        json.put("UniqueID", uniqueID);
        return json;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getLoginURL() {
        return loginURL;
    }

    public String getMessage() {
        return message;
    }

    public String getBroker() {
        return broker;
    }

    public String getOtp() {
        return otp;
    }

    public String getBrokerOption() {
        return brokerOption;
    }

    /**
     * Only the optional fields have setters; success, loginURL, message, broker and otp change
     * only by building a new instance from JSON.
     */
    public void setBrokerOption(String brokerOption) {
        this.brokerOption = brokerOption;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setAppPlatform(String appPlatform) {
        this.appPlatform = appPlatform;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setUniqueID(String uniqueID) {
        this.uniqueID = uniqueID;
    }

    public String getDescription() {
        return description;
    }

    public String getOs() {
        return os;
    }

    public String getModel() {
        return model;
    }

    public String getAppPlatform() {
        return appPlatform;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getUniqueID() {return uniqueID; }

    /**
     * Checks run in order: Success must exist and be true, then LoginURL, then OTP must exist, and
     * the first failing check throws IllegalArgumentException with its own message. A Success
     * value that cannot be read as a boolean makes getBoolean throw JSONException instead.
     */
    private void validateData(JSONObject data) throws JSONException {
        if (!data.has("Success")) {
            throw new IllegalArgumentException("json data missing Success key");
        }

        boolean suc = data.getBoolean("Success");
        if (!suc) {
            throw new IllegalArgumentException("Success key return false");
        }

        if (!data.has("LoginURL") || data.getString("LoginURL") == null) {
            throw new IllegalArgumentException("json data missing LoginURL or LoginURL is null");
        }

        if (!data.has("OTP") || data.getString("OTP") == null) {
            throw new IllegalArgumentException("json data missing OTP key or OTP value is null");
        }
    }

}
