package co.quarevio.hometv.activity;

import co.quarevio.hometv.widget.base.Drawer;

/**
 * Owner of the drawers of the player screen: knows the open one and can close it.
 */
public interface DrawerManagerExo {
    Drawer getActiveDrawer();

    void closeActiveDrawer();
}
