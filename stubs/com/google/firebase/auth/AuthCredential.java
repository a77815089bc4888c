// Stand-in for the Firebase Auth sign-in service: an email and password to check again
// (FirebaseUser.reauthenticate).
package com.google.firebase.auth;

public class AuthCredential {
    final String email;
    final String password;

    AuthCredential(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
