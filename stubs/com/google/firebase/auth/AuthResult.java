// Stand-in for Firebase Auth's AuthResult: the result of a sign-in, carrying the user.
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
