package in.my365.c;

/**
 * Content that loads, from the store where it can, and reloads afresh.
 */
public interface Reloadable {

  public abstract void reload();

  public abstract void load();

}
