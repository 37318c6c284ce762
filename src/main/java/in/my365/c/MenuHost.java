package in.my365.c;

import com.actionbarsherlock.view.MenuInflater;

/**
 * Host that opens a URL and gives a menu inflater and the menu resource id.
 */
public interface MenuHost {

  public abstract void openUrl(String url);

  public abstract MenuInflater getMenuInflater();

  public abstract int getMenuId();

}
