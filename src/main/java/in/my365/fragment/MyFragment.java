package in.my365.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;

import in.my365.R;
import in.my365.activity.MyActivity;
import in.my365.c.MenuHost;
import in.my365.c.Reloadable;
import in.my365.network.ApiClient;
import in.my365.util.UrlParser;

import java.util.LinkedList;

/**
 * Base of the app's fragments. Subclasses set layoutId, menuId and the flags below in their
 * constructors. A Reloadable fragment starts its first load (load()) once it is resumed, and
 * again on later resumes while reloadOnResume is set. Pages that pager adapters create for this
 * fragment are kept in childFragments.
 */
public class MyFragment extends SherlockFragment implements MenuHost {

    protected int layoutId = 0;
    protected int menuId = 0;
    protected int emptyTextRes = 0;
    protected boolean hasOptionsMenu = true;
    protected boolean optionEnabled = true;
    protected boolean showTitle = true;
    protected boolean reloadOnResume = true;
    protected boolean retainInstance = false;
    /**
     * When false, the pages in childFragments leave the fragment manager with the view, since the
     * pager that held them is gone.
     */
    protected boolean retainChildren = false;
    protected boolean listRefreshEnabled = true;
    protected boolean gridRefreshEnabled = true;
    protected boolean pagingEnabled = true;
    protected LinkedList<Fragment> childFragments = new LinkedList<Fragment>();

    private final FragmentNavigator navigator = new FragmentNavigator(this);
    private final Handler handler = new Handler();
    private boolean loadStarted = false;
    /** Set by a resume that loads again: the end of that load puts a list back where the pause left it. */
    private boolean restoreAfterLoad = false;
    private boolean loading = false;
    private boolean tagFollowed = false;

    public MyFragment() {
        super();
    }

    /**
     * MainActivity's fragment container, the one ActivityDelegate's fragment transactions replace
     * into.
     */
    public static int getContainerId() {
        return R.id.container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(retainInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return inflater.inflate(layoutId, container, false);
    }

    /**
     * The menu is offered again each time the view is built, because FragmentNavigator turns it off
     * for the fragment it navigates away from.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(hasOptionsMenu);
    }

    @Override
    public void onStart() {
        super.onStart();
        restorePosition(false);
    }

    /**
     * The load is posted, so a subclass's own onResume, which may hide its content after calling
     * super, runs before the load results arrive.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (reloadOnResume) {
            restoreAfterLoad = loadStarted;
            loadStarted = false;
        }
        if (this instanceof Reloadable && !loadStarted) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isResumed() && getView() != null && !loadStarted) {
                        loadStarted = true;
                        load();
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        setContentShown(true);
    }

    @Override
    public void onDestroyView() {
        if (!retainChildren) {
            if (!childFragments.isEmpty() && getActivity() != null && !getActivity().isFinishing()) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                for (Fragment child : childFragments) {
                    transaction.remove(child);
                }
                transaction.commitAllowingStateLoss();
            }
            childFragments.clear();
        }
        super.onDestroyView();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        navigator.inflateMenu(menu);
    }

    // ===== menu host =====

    @Override
    public int getMenuId() {
        return menuId;
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getSherlockActivity().getSupportMenuInflater();
    }

    /**
     * Opens the URL: inside MainActivity as a fragment, elsewhere as an activity.
     */
    @Override
    public final void openUrl(String url) {
        MyActivity activity = getMyActivity();
        if (activity != null) {
            UrlParser parser = new UrlParser(url);
            if (!navigator.showFragment(parser)) {
                activity.handleAction(parser);
            }
        }
    }

    // ===== host and context =====

    public int getLayoutId() {
        return layoutId;
    }

    public int getEmptyTextRes() {
        return emptyTextRes;
    }

    /**
     * Null when the fragment is detached or its host is not a MyActivity.
     */
    public MyActivity getMyActivity() {
        return navigator.getHostActivity();
    }

    public final Context getContext() {
        return getActivity();
    }

    public final Context getAppContext() {
        Context context = getActivity();
        return (context != null) ? context : getMyActivity();
    }

    /**
     * Null once the fragment has no host activity.
     */
    public final ApiClient getApiClient() {
        MyActivity activity = getMyActivity();
        return (activity == null) ? null : activity.getApiClient();
    }

    public final FragmentManager getRootFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

    public final View findFragmentView(int viewId) {
        return navigator.findFragmentView(viewId);
    }

    // ===== pages and sub pages =====

    /**
     * Readies a fragment before it is pushed: it gets an arguments bundle if it has none, so
     * callers can add to getArguments().
     */
    public final void prepare() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    public final void prepareFragment(Fragment fragment) {
        if (fragment instanceof MyFragment) {
            ((MyFragment) fragment).prepare();
        }
    }

    public final boolean containsFragment(Fragment fragment) {
        return childFragments.contains(fragment);
    }

    public final void registerFragment(MyFragment fragment) {
        childFragments.add(fragment);
    }

    public final void removeFragment(MyFragment fragment) {
        childFragments.remove(fragment);
    }

    // ===== loading =====

    /**
     * Reloadable fragments override this with their load; others pass it to onReloadPage. A load
     * that a host started this way stands for the load on resume.
     */
    public void load() {
        loadStarted = true;
        onReloadPage();
    }

    public void reload() {
        onReload();
    }

    public void onReloadPage() {
    }

    public void onReload() {
    }

    /**
     * Shows the loading state and starts a load.
     */
    public final void refresh() {
        setContentShown(false);
        load();
    }

    public void onPageHidden() {
    }

    /**
     * A pager shows the page after building or hiding it: a resumed Reloadable page loads again,
     * as on a resume, fetching what a stored read left out.
     */
    public void onPageShown() {
        if (this instanceof Reloadable && reloadOnResume && isResumed() && getView() != null) {
            reload();
        }
    }

    public void onShown() {
    }

    public void onHidden() {
    }

    /**
     * false starts the loading state, true ends it. Only a change of state reaches the host's
     * loading indicator, whose count therefore stays balanced.
     */
    public final void setContentShown(boolean shown) {
        if (loading == shown) {
            loading = !shown;
            MyActivity activity = getMyActivity();
            if (activity != null) {
                if (loading) {
                    activity.showLoading();
                } else {
                    activity.hideLoading();
                }
            }
        }
    }

    public final void hideLoading() {
        setContentShown(true);
        if (restoreAfterLoad) {
            restoreAfterLoad = false;
            restorePosition(true);
        }
    }

    // ===== messages and dialogs =====

    /**
     * Shown through the host's message dialog.
     */
    public final void showMessage(String message) {
        MyActivity activity = getMyActivity();
        if (activity != null) {
            activity.showMessage(message);
        }
    }

    public final void showError() {
        if (getActivity() != null) {
            showMessage(getString(R.string.msgServiceError));
        }
    }

    /**
     * The confirm label takes the first listener; the second, on "No", runs when the question is declined.
     */
    public final void showDialog(String title, String message, String confirmLabel,
            DialogInterface.OnClickListener confirmListener, DialogInterface.OnClickListener cancelListener) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                    .setPositiveButton(confirmLabel, confirmListener)
                    .setNegativeButton(R.string.no, cancelListener).show();
        }
    }

    /**
     * Goes back one screen: pops the back stack when it has an entry, else finishes the activity.
     */
    public final void finishFragment() {
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else {
            finishActivity();
        }
    }

    public final void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    // ===== lists, grids and tags =====

    public void restorePosition(boolean force) {
    }

    public void restoreViewPosition(boolean force) {
    }

    /**
     * Binds the adapter to the list or grid with the id android.R.id.list, if the view has one.
     */
    public void setAdapter(ListAdapter adapter) {
        View list = findFragmentView(android.R.id.list);
        if (list instanceof AbsListView) {
            ((AbsListView) list).setAdapter(adapter);
        }
    }

    public final void setTagFollowed(boolean followed) {
        tagFollowed = followed;
    }

    /**
     * The event tab shows the host's banner ad view; the other tabs hide it.
     */
    public final void setEventMode(boolean eventMode) {
        MyActivity activity = getMyActivity();
        View ads = (activity == null) ? null : activity.findViewById(R.id.amoads);
        if (ads != null) {
            ads.setVisibility(eventMode ? View.VISIBLE : View.GONE);
        }
    }
}
