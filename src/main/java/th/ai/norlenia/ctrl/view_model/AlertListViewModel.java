/*
 * Classifies securities for an alert list. Three string checks compare a type code, ignoring case,
 * against fixed letters, and one integer check accepts exactly four fixed codes. A null string
 * throws NullPointerException.
 */
package th.ai.norlenia.ctrl.view_model;

public class AlertListViewModel {
    public boolean isGlobalStock(String str) {
        return str.toUpperCase().equals("GBS");
    }

    public boolean isWarrant(String str) {
        return str.toLowerCase().equals("w");
    }

    public boolean isDelivativeWarrant(String str) {
        return str.toLowerCase().equals("v");
    }

    public boolean isSETStock(int securityCode) {
        return securityCode == 1024 ||
                securityCode == 1062 ||
                securityCode == 1063 ||
                securityCode == 1064;
    }
}
