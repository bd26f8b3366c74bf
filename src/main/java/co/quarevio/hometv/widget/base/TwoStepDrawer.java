/*
 * Sequences a Drawer and a Shelf so that they move one after the other. Closing starts with the
 * shelf, and the drawer follows from onShelfClosed. The shelf is unlocked when the drawer finishes
 * opening and locked again when it finishes closing. A request that arrives while the drawer is
 * still animating is held in one of two flags and carried out from onOpened or onClosed. An
 * optional StateListener receives each stage's completion events.
 */
package co.quarevio.hometv.widget.base;

import android.view.View;

import co.quarevio.hometv.activity.MainActivity;
import co.quarevio.hometv.application.App;

public class TwoStepDrawer extends Drawer.StateListener implements Shelf.OnShelfOpenListener, Shelf.OnShelfCloseListener {

    private Shelf mShelf;
    private Drawer mDrawer;
    private StateListener mListener;
    /**
     * Set when a close is asked for while the drawer is OPENING; onOpened reads it, closes the
     * drawer and clears it.
     */
    private boolean drawerCloseRequested = false;
    /**
     * Set when an open is asked for while the drawer is CLOSING; onClosed reads it, reopens the
     * drawer and clears it.
     */
    private boolean drawerOpenRequested = false;
    private boolean chained = false;
    
    TwoStepDrawer(Drawer drawer, Shelf shelf) {
        mShelf = shelf;
        mDrawer = drawer;
        // Hands the shelf a direct reference to the drawer through its mDrawer field.
        mShelf.mDrawer = mDrawer;
        mShelf.setOnDrawerOpenListener(this);
        mShelf.setOnDrawerCloseListener(this);
        // Registers this object so the drawer's onOpened and onClosed callbacks below drive the
        // next step.
        mDrawer.addStateListener(this);
    }
    
    /**
     * Drops every reference; after this, any method that touches mShelf or mDrawer must not be
     * called.
     */
    public void clearData(){
    	mListener=null;
    	mDrawer=null;
    	mShelf=null;
    }
    
    public void hide(){
    	mShelf.setVisibility(View.GONE);
    }

    public void show(){
    	mShelf.setVisibility(View.VISIBLE);
    }
    
    public void setStateListener(StateListener listener) {
        mListener = listener;
    }

    public void removeStateListener() {
        mListener = null;
    }
    
    /**
     * The constructor is package-private, so code outside this package builds instances through
     * this method.
     */
    public static TwoStepDrawer generateFrom(Drawer shelfHandle, Shelf shelf) {
        return new TwoStepDrawer(shelfHandle, shelf);
    }
    
    public boolean isShelfClosed() {
        // the shelf counts as closed only when it is neither open nor moving
        return !(mShelf.isOpened() || mShelf.isMoving());
    }
    
    public void closeAll() {
        closeShelf();
    }
    
    /**
     * OPEN closes at once; OPENING only sets the flag, because the close happens from onOpened
     * once the open animation ends; any other state does nothing.
     */
    private void closeDrawer() {
        // closing the drawer
        switch (mDrawer.getState()) {
            case OPEN:
                mDrawer.close();
                break;
            case OPENING:
                drawerCloseRequested = true;
                break;
            default:
                break;
        }
    }
    
    /**
     * If the shelf is open or moving, it animates shut and the drawer is closed later from
     * onShelfClosed; otherwise the drawer is closed straight away.
     */
    private void closeShelf() {
        if (!isShelfClosed()) {
            // closing the shelf
            mShelf.animateClose();
        } else {
            // shelf is already closed - now closing drawer
            closeDrawer();
        }
    }
    
    public void openAll() {
        chained = true;
        openDrawer();
    }
    
    /**
     * Ignored while the shelf is open or moving; a CLOSED drawer opens now, a CLOSING one is
     * reopened from onClosed.
     */
    public void openDrawer() {
        if (isShelfClosed()) {
            switch (mDrawer.getState()) {
                case CLOSED:
                    mDrawer.open();
                    break;
                case CLOSING:
                    drawerOpenRequested = true;
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Opens only when the shelf is fully closed, not locked, and the drawer is not in the OPEN
     * state.
     */
    public void openShelf() {
        if (isShelfClosed() && !mShelf.isLocked() && mDrawer.getState() != Drawer.State.OPEN) {
            // opening shelf
            mShelf.animateOpen();
        }
    }

    /**
     * Skips every check that openShelf makes, including the shelf lock.
     */
    public void forceOpenShelf() {
        mShelf.animateOpen();
    }
    @Override
    public void onOpen(Drawer handle) {
        super.onOpen(handle);
    }
    
    @Override
    public void onOpened(Drawer handle) {
        super.onOpened(handle);
        if (mListener != null) {
            mListener.onDrawerOpened();
        }
        mShelf.unlock();
        // A close requested during OPENING takes priority over trying to open the shelf.
        if (drawerCloseRequested) {
            // drawer close was requested while it was opening
            // now closing it
        	mDrawer.close();
            drawerCloseRequested = false;
        } else {
                openShelf();
                if(chained){
                	chained=false;
                }
        }
    }
    
    @Override
    public void onClose(Drawer handle) {
        super.onClose(handle);
    }
    
    @Override
    public void onClosed(Drawer handle) {
        super.onClosed(handle);
        // Whenever the drawer finishes closing, the shelf is locked and closed before listeners
        // are told.
        mShelf.lock();
        mShelf.close();
        if (mListener != null) {
            mListener.onDrawerClosed();
            mListener.onClosed();
        }
        // Replays an open that was requested while the drawer was CLOSING.
        if (drawerOpenRequested) {
        	mDrawer.open();
            drawerOpenRequested = false;
        }
    }
    
    @Override
    public void onShelfClosed(Shelf handle) {
        // Locks the shelf and continues the closing chain begun in closeShelf by closing the
        // drawer.
        mShelf.lock();
        if (mListener != null) {
            mListener.onShelfClosed();
        }
        closeDrawer();
    }
    
    @Override
    public void onShelfOpened(Shelf shelfHandle) {
        if(mListener!=null){
        	mListener.onShelfOpened();
        	mListener.onOpened();
        }
        // Opens the drawer once the shelf reports it is open; the cast that follows requires
        // App.getCurrentActivity() to return a MainActivity.
        mDrawer.open();
    	((MainActivity)App.getCurrentActivity()).fillCredits();
    }

    /**
     * Callbacks for the shelf and drawer stages, plus onOpened, fired after a shelf open, and
     * onClosed, fired after a drawer close.
     */
    public interface StateListener {
        public abstract void onShelfOpened();
        public abstract void onShelfClosed();
        public abstract void onDrawerOpened();
        public abstract void onDrawerClosed();
        public abstract void onOpened();
        public abstract void onClosed();
    }
}
