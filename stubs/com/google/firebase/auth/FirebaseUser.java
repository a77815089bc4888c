// Stand-in for the Firebase Auth sign-in service: one account held by FirebaseAuth's in-memory list.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String email;
    String password;

    FirebaseUser(FirebaseAuth auth, String uid, String email, String password) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    /** Fails unless the credential names this (still existing) account with its password. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        synchronized (auth) {
            if (auth.accounts.get(credential.email) != this) {
                return Tasks.forException(new Exception("The supplied credentials do not correspond to the previously signed in user."));
            }
            if (!password.equals(credential.password)) {
                return Tasks.forException(new Exception("The password is invalid."));
            }
            return Tasks.forResult(null);
        }
    }

    /** Sets a new password for this (still existing) account. */
    public Task<Void> updatePassword(String newPassword) {
        synchronized (auth) {
            if (auth.accounts.get(email) != this) {
                return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
            }
            password = newPassword;
            return Tasks.forResult(null);
        }
    }

    /** Removes this account and, if it is signed in, signs it out. Fails if it is already gone. */
    public Task<Void> delete() {
        synchronized (auth) {
            if (auth.accounts.get(email) != this) {
                return Tasks.forException(new Exception("There is no user record corresponding to this identifier."));
            }
            auth.accounts.remove(email);
            if (auth.currentUser == this) auth.currentUser = null;
            return Tasks.forResult(null);
        }
    }
}
