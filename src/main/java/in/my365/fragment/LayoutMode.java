/*
 * Four layout modes, Grid through PhotoWithBanner, with ordinals 0 to 3 in the order declared.
 */
package in.my365.fragment;

public enum LayoutMode {
    
    Grid,
    PhotoWithUser,
    Community,
    PhotoWithBanner;
    

}
