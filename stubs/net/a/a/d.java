// Stand-in for an obfuscated quick-action popup library (net.a.a.*): the listener told the id of the tapped item.
package net.a.a;

public interface d {
    void a(int id);
}
