/*
 * Declares an interface with no methods, so it carries no behaviour.
 */
package com.valdadex;

public interface ReferrerCallback {
	
}
