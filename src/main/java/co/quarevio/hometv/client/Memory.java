/*
 * Reports heap figures in whole megabytes, truncated, so 1.9 MB reads as 1; free is the unused
 * part of the currently allocated heap, and total is the maximum heap allowed.
 */
package co.quarevio.hometv.client;

public class Memory {

    private static final long MEGA_BYTE = 1024 * 1024;

    private static Runtime mRuntimeInfo;

    private static Runtime getInfo() {
        if (mRuntimeInfo == null) {
            mRuntimeInfo = Runtime.getRuntime();
        }
        return mRuntimeInfo;
    }

    public static long getFreeSize() {
        return (getInfo().freeMemory() / MEGA_BYTE);
    }

    public static long getTotalSize() {
        return (getInfo().maxMemory() / MEGA_BYTE);
    }

}
