// Stand-in for the mixi sign-in SDK's error information (jp.mixi.android.sdk.*).
package jp.mixi.android.sdk;

public class ErrorInfo {
}
