// Stand-in for Firebase Auth: the result of a sign-in (none succeeds here).
package com.google.firebase.auth;

public interface AuthResult {
}
