// Stand-in for Firebase Auth: a user's id token (never made here, no one signs in).
package com.google.firebase.auth;

public abstract class GetTokenResult {
    public abstract String getToken();
}
