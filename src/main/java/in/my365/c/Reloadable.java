package in.my365.c;

/**
 * Content that can be reloaded or switched to an empty state.
 */
public interface Reloadable {

  public abstract void reload();

  public abstract void showEmpty();

}
