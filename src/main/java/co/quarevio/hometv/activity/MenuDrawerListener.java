/*
 * Toggles the menu drawer through DrawerManager. When another drawer is open, the toggle waits
 * until that drawer closes and then opens the menu.
 */
package co.quarevio.hometv.activity;

import co.quarevio.hometv.widget.base.Drawer;

class MenuDrawerListener extends Drawer.StateListener {

    private boolean mToggleRequested = false;
    private Drawer mMenuDrawer;
    private DrawerManager mDrawerManager;

    public MenuDrawerListener(DrawerManager drawerManager, Drawer menuDrawer) {
        mDrawerManager = drawerManager;
        mMenuDrawer = menuDrawer;
    }

    /**
     * No open drawer opens the menu, and an open menu closes it. Any other open drawer is closed
     * first and the request is remembered for onClosed.
     */
    public void postToggle() {
        Drawer activeDrawer = mDrawerManager.getActiveDrawer();

        if (activeDrawer == null) {
            mMenuDrawer.open();
        } else if (activeDrawer == mMenuDrawer) {
            mMenuDrawer.close();
        } else {
            mDrawerManager.closeActiveDrawer();
            mToggleRequested = true;
        }
    }

    @Override
    public void onOpened(Drawer d) {
        super.onOpened(d);
        // A remembered toggle that finds the menu opening instead closes it again and clears the
        // request.
        if (mToggleRequested && d == mMenuDrawer) {
            mMenuDrawer.close();
            mToggleRequested = false;
        }
    }

    @Override
    public void onClosed(Drawer d) {
        super.onClosed(d);
        // Any close while a toggle is pending opens the menu and clears the request, so it acts
        // once.
        if (mToggleRequested) {
            mMenuDrawer.open();
            mToggleRequested = false;
        }
    }
}
