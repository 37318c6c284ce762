package in.my365.network;

import java.util.HashMap;

/**
 * Base callback whose hooks all do nothing. Subclasses override only what they need.
 */
public class ApiCallback extends com.d.a.a.d {
    public void onResponse(HashMap json) {
    }

    @Override
    public void a(Throwable error) {
    }
    
    @Override
    public void b() {
    }
}
