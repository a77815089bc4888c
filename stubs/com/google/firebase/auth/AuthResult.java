// Stand-in for the Firebase Auth sign-in service: what a successful sign-in or sign-up yields; the app
// only checks that the Task succeeded and reads nothing from it.
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() { }
}
