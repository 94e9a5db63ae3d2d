/*
 * Read-only view of the four fields a registration request carries.
 */
package th.ai.norlenia.ctrl.request_model;

public interface RegisterRequest {
    public String getFirstName();
    public String getLastName();
    public String getEmail();
    public String getMobileNo();
}
