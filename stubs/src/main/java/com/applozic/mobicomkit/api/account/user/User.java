// Stand-in for the Applozic chat SDK: the account a user signs in to the chat server with. Sent as
// the JSON body of the login call (field names as below).
package com.applozic.mobicomkit.api.account.user;

public class User {

    private String userId;
    private String displayName;
    private String email;
    private Short authenticationTypeId;
    private String password;
    private String imageLink;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAuthenticationTypeId(Short authenticationTypeId) {
        this.authenticationTypeId = authenticationTypeId;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }

    /**
     * How the chat server checks the password: APPLOZIC = against its own user store.
     */
    public enum AuthenticationType {
        APPLOZIC((short) 1);

        private final short value;

        AuthenticationType(short value) {
            this.value = value;
        }

        public Short getValue() {
            return value;
        }
    }
}
