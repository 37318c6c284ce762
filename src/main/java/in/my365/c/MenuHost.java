package in.my365.c;

import com.actionbarsherlock.view.MenuInflater;

/**
 * Host giving a subtitle, a menu inflater and the menu resource id.
 */
public interface MenuHost {

  public abstract void setSubtitle(String subtitle);

  public abstract MenuInflater getMenuInflater();

  public abstract int getMenuId();

}
