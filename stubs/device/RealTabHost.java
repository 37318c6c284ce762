// Part of the device stand-in: it puts Android's own TabHost back in place of Robolectric's stand-in, which leaves the tabs outside the TabWidget and never selects one on a tap.
package device;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
