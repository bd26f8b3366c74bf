package co.quarevio.hometv.activity;

import co.quarevio.hometv.widget.base.Drawer;

/**
 * Owner of the drawers of a screen: knows the open one and can close it.
 */
public interface DrawerManager {
    Drawer getActiveDrawer();

    void closeActiveDrawer();
}
