// Stand-in for the social sign-in SDK's service error (com.facebook.android.*).
package com.facebook.android;

public class FacebookError extends Exception {
}
