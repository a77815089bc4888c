// Stand-in for the Firebase Auth sign-in service: makes the email/password credential.
package com.google.firebase.auth;

public class EmailAuthProvider {
    private EmailAuthProvider() { }

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email, password);
    }
}
