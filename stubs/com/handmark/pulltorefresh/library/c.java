// Stand-in for the pull-to-refresh library's refresh listener (com.handmark.pulltorefresh.library.*, obfuscated names).
package com.handmark.pulltorefresh.library;

public interface c {
    void a();
}
