/*
 * Holds the four fields of a free-user registration and checks them before storing. The fields are
 * set only through updateRequest, either from the four-argument constructor or by later calls, and
 * validate runs first each time. createRegisterDataModel passes this object on to RegisterModel.
 */
package th.ai.norlenia.ctrl.request_model;

import th.ai.norlenia.ctrl.Helper;
import th.ai.norlenia.ctrl.model.RegisterModel;

public class RegisterFreeUserFragmentViewModel implements RegisterRequest {

    private String firstName;
    private String lastName;
    private String email;
    private String mobileNo;

    /**
     * Leaves all four fields null until updateRequest succeeds.
     */
    public RegisterFreeUserFragmentViewModel(){}

    public RegisterFreeUserFragmentViewModel(String firstName, String lastName, String email, String mobileNo) throws IllegalArgumentException{
        updateRequest(firstName, lastName, email, mobileNo);
    }

    public RegisterModel createRegisterDataModel(){
        return new RegisterModel(this);
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getLastName() {
        return lastName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getMobileNo() {
        return mobileNo;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so all-null input reports the
     * first name. Only the e-mail format is checked; the mobile number only has to be non-empty.
     */
    public void validate(String firstName, String lastName, String email, String mobileNo){
        if(firstName == null || firstName.isEmpty())
            throw new IllegalArgumentException("FirstName field is empty or null");

        if(lastName == null || lastName.isEmpty())
            throw new IllegalArgumentException("LastName field is empty or null");

        if(email == null || email.isEmpty())
            throw new IllegalArgumentException("Email field is empty or null");

        if(!Helper.isValidEmail(email))
            throw new IllegalArgumentException("Wrong Email format");

        if(mobileNo == null || mobileNo.isEmpty())
            throw new IllegalArgumentException("Mobile No. is empty or null");
    }

    /**
     * Validation happens before any assignment, so a rejected call leaves the previous values
     * intact.
     */
    public void updateRequest(String firstName, String lastName, String email, String mobileNo){
        validate(firstName, lastName, email, mobileNo);
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.mobileNo = mobileNo;
    }
}
