/*
 * Keeps at most one ExpandableFrame open at a time. It learns which frame is open only from its
 * own expand and shrink callbacks, so it must be each frame's expansion listener. Toggling another
 * frame while one is open shrinks the open one, then expands the requested one once the shrink is
 * reported. While the fixed frame is open, other toggles are ignored. Its opening and closing are
 * reported to an optional Observer.
 */
package co.quarevio.hometv.activity;

import co.quarevio.hometv.widget.base.ExpandableFrame;

class FrameManager implements ExpandableFrame.ExpansionListener {
    public static FrameManager withFixed(ExpandableFrame fixedFrame) {
        return new FrameManager(fixedFrame);
    }

    public interface Observer {
        void onFixedFrameOpen(ExpandableFrame f);
        void onFixedFrameClosed(ExpandableFrame f);
    }

    private ExpandableFrame mFixedFrame;
    private ExpandableFrame mActiveFrame;
    private ExpandableFrame mNextFrame;

    private Observer mObserver;

    FrameManager(ExpandableFrame fixedFrame) {
        mFixedFrame = fixedFrame;
    }

    public void setObserver(Observer o) {
        mObserver = o;
    }

    public void toggleFrame(ExpandableFrame frame) {
        if (mActiveFrame == null || frame == mActiveFrame) {
            frame.toggle();
        } else if (mFixedFrame != mActiveFrame) {
            mNextFrame = frame;
            mActiveFrame.shrink();
        }
    }

    /**
     * Returns false and does nothing unless the fixed frame is the open one.
     */
    public boolean shrinkFixedFrame() {
        if (mFixedFrame != mActiveFrame) {
            return false;
        } else {
            mActiveFrame.shrink();
            return true;
        }
    }

    @Override
    public void onShrinked(ExpandableFrame frame) {
        mActiveFrame = null;

        if (frame == mFixedFrame && mObserver != null) {
            mObserver.onFixedFrameClosed(frame);
        }

        // The expand queued by toggleFrame happens here, after the previous frame has finished
        // shrinking.
        if (mNextFrame != null) {
            mNextFrame.expand();
            mNextFrame = null;
        }
    }

    @Override
    public void onExpand(ExpandableFrame frame) {
        mActiveFrame = frame;

        if (frame == mFixedFrame && mObserver != null) {
            mObserver.onFixedFrameOpen(frame);
        }
    }

}
