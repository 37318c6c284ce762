// Stand-in for the HTTP entity type of the obfuscated Apache HttpClient (org.a.b.*); only used as a type.
package org.a.b;

public interface l_2 {
}
