/*
 * Validates the credentials while constructing, so an instance exists only with a non-null,
 * non-empty username and password, and the getters return them unchanged.
 */
package th.ai.norlenia.ctrl.model.validator;

public class LoginDataValidator {
    private String username;
    private String password;

    public LoginDataValidator(String username, String password) throws IllegalArgumentException{
        validate(username, password);
        this.username = username;
        this.password = password;
    }

    public String getUsername(){
        return username;
    }

    public String getPassword(){
        return password;
    }

    /**
     * Checks the username first, so when both are empty the username message is the one thrown;
     * nothing is stored here.
     */
    public void validate(String user, String pass){
        if(user == null || user.isEmpty())
            throw new IllegalArgumentException("Username field is empty or null");

        if(pass == null || pass.isEmpty())
            throw new IllegalArgumentException("Password field is empty or null");
    }
}
