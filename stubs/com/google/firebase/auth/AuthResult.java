package com.google.firebase.auth;

/**
 * Stands in for Firebase's AuthResult (com.google.firebase.auth), used only as a type.
 */
public interface AuthResult {
}
