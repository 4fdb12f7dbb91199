package com.ga.sdk.data;

/**
 * The email and password of the last email login.
 */
public class GAEmailAccount {
    private String email;
    private String password;

    public GAEmailAccount(String email, String password) {
        this.email = email;
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }
}
