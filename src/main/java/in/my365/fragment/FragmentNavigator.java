/*
 * Wraps one fragment and acts through it: it finds views in that fragment's layout, resolves its
 * host activity, inflates its menu when it is a MenuHost, and swaps the content of R.id.container
 * for a fragment that FragmentRouter picks from a parsed URL. The constructor sets currentFragment
 * once, and showFragment does not reassign it, so every later call still goes through the starting
 * fragment and its activity. trackScreen is static and reports a page view to the application's
 * analytics object when one is present.
 */
package in.my365.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;

import in.my365.My365Application;
import in.my365.R;
import in.my365.activity.MainActivity;
import in.my365.activity.MyActivity;
import in.my365.c.MenuHost;
import in.my365.util.FragmentRouter;
import in.my365.util.UrlParser;

public final class FragmentNavigator {

    private Fragment currentFragment = null;
    private int blankMenuId = R.menu.title_blank;
    
    /**
     * The fragment passed here becomes the one that every later lookup, menu inflation and
     * transaction starts from.
     */
    public FragmentNavigator(Fragment startingFragment) {

        // set starting fragment
        
        if (currentFragment != null) {
            currentFragment.getFragmentManager().
                beginTransaction().detach(currentFragment).commit();
            currentFragment = null;
        }                
        
        currentFragment = startingFragment;
        
    }
    
    /**
     * Reports the fragment's simple class name as a path, so a fragment of class a.b.UserFragment
     * is tracked as "/UserFragment". Nothing is sent while the analytics object is null.
     */
    public static void trackScreen(Fragment fragment) {
        
        if (My365Application.analytics != null) {
            
            // split takes a regular expression, so the dot is escaped; unescaped it would match
            // every character and leave no components.
            String[] components = fragment.getClass().getName().split("\\.");        
            My365Application.analytics.trackPageView("/" + components[components.length - 1]);
            
        }
        
    }
    
    public final View findFragmentView(int viewId) {

        // Returns null before the fragment has created its view and after that view is destroyed,
        // so callers must check for null.
        return (currentFragment.getView() == null) ? null :
            currentFragment.getView().findViewById(viewId);
        
    }
    
    public final MyActivity getHostActivity() {
        
        FragmentActivity activity = currentFragment.getActivity();
        
        // A host that is not a MyActivity gives null, and so does a fragment with no activity yet,
        // since instanceof is false for null.
        return (activity instanceof MyActivity) ? (MyActivity)activity : null;                
        
    }
    
    public final void inflateMenu(Menu menu) {
        
        if (currentFragment instanceof MenuHost) {

            MenuHost host = (MenuHost)currentFragment;
            
            // A menu id of zero or less means the host has no menu, and nothing is inflated.
            if (host.getMenuId() > 0) {
                host.getMenuInflater().inflate(host.getMenuId(), menu);
            }
            
        }
        
    }    
    
    /**
     * Returns true only when the host is a MainActivity whose container is ready or present and
     * the router yields a fragment. In every other case the method returns false, with no
     * transaction and no tracking.
     */
    public final boolean showFragment(UrlParser urlParser) {
        
        boolean success = false;
        
        if (getHostActivity() != null) {
            
            ViewGroup decorView = (ViewGroup)getHostActivity().getWindow().
                    getDecorView();
            
            /* only a MainActivity with its container present can take the fragment */
            boolean containerVisible = false;
                        
            // Any other host activity leaves containerVisible false, so the navigation is refused.
            if (getHostActivity() instanceof MainActivity) {
                
                if (decorView == null) {
                    containerVisible = false;
                } else {
                        
                        if (!((MainActivity)getHostActivity()).isContainerReady()) {
                            
                            containerVisible = false;
                            
                            // When the activity does not report the container as ready, only the
                            // decor view's direct children are checked for R.id.container. A
                            // container nested deeper is not found by this scan.
                            for (int i = 0; i < decorView.getChildCount(); i += 1) {
                                
                                if (decorView.getChildAt(i).getId() == R.id.container) {
                                    containerVisible = true;
                                    break;
                                }
                                
                            }
                            
                        } else {
                            
                            containerVisible = true;
                            
                        }
                        
                }
                
            }
            
            if (containerVisible) {
            
                // A URL the router does not map gives null and leaves success false.
                MyFragment fragment = FragmentRouter.fragmentForUrl(urlParser);
                
                if (fragment != null) {
                
                    trackScreen(fragment);
                    
                    success = true;
                
                    FragmentTransaction transaction = getHostActivity().
                            getSupportFragmentManager().beginTransaction();
                    
                    // Turns off the outgoing fragment's options menu so its items do not stay in
                    // the action bar next to the new fragment's.
                    currentFragment.setHasOptionsMenu(false);
                    // Adding to the back stack lets Back undo the replace and bring the previous
                    // fragment back.
                    transaction.addToBackStack(null);
                    transaction.replace(R.id.container, fragment).commit();
                    
                }
                
            }
            
        }
        
        return success;
        
    }
    
}
