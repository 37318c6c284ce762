// Stand-in for the social sign-in SDK's login dialog error (com.facebook.android.*).
package com.facebook.android;

public class DialogError extends Exception {
}
