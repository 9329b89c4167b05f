/*
 * Wraps a native library that is driven by one background thread, which starts when the class
 * loads and calls nativeOneClick about every 10 ms while mRun is true. Each instance is set up
 * natively with a type and a URL, and can then be asked for its duration and rate. Every native
 * call holds the shared mMutex, whether it comes from an instance or from the worker, so instance
 * calls and worker ticks never overlap. stopThread ends the loop and waits for the worker, which
 * calls nativeStopThread itself before it exits.
 */
package com.cyviria.ppcore;

public class UrlTest {
    /**
     * Never read or written by any Java code in this class.
     */
    private long    mNativeContext;

    public static final int URL_TYPE_TS             = 5;
    public static final int URL_TYPE_M3U8           = 8;
    public static final int URL_TYPE_FLV            = 9;
    public static final int URL_TYPE_FY             = 10;

    private static boolean mRun = false;
    /**
     * A one-element array used only as the lock object for every native call.
     */
    private static byte[] mMutex = new byte[1];
    private static Thread mThread = null;

    static {
        // The library has to load before nativeInit runs. startThread comes last, so the worker
        // starts when the class is initialized, without any explicit call.
        System.loadLibrary("UrlTest");

        nativeInit();
        startThread();
    }

    public UrlTest(int type, String url) {

        synchronized (mMutex) {
            nativeSetup(type, url);
        }

    }

    private static native void  nativeInit();
    private native boolean      nativeSetup(int type, String url);
    private native int          nativeGetDuration();
    private native int          nativeGetRate();
    private native void         nativeRelease();

    private static native void  nativeStartThread();
    private static native void  nativeStopThread();
    private static native void  nativeOneClick();

    public static void startThread() {
        if (mRun) {
            System.out.println("PPCore Running");
            return;
        }

        mRun = true;
        System.out.println("PPCore Init");
        nativeStartThread();

        mThread = new Thread() {
            public void run() {
                System.out.println("PPCore Enter");
                while (mRun) {

                    synchronized (mMutex) {

                        UrlTest.nativeOneClick();

                    }

                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on the worker after mRun is cleared, so stopThread's join returns only
                // after this finishes, unless the join is interrupted.
                UrlTest.nativeStopThread();
                System.out.println("PPCore Exit");
            }
        };

        mThread.setName("PPCore");
        mThread.start();
    }

    public static void stopThread() {
        if (! mRun) {
            System.out.println("PPCore Not Running");
            return;
        }

        System.out.println("PPCore Quiting");
        mRun = false;

        try {
            mThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (mThread.isAlive()) {
            System.out.println("PPCore Still Running");
        }

        mThread = null;
    }

    public void finalize() {

        synchronized (mMutex) {
            nativeRelease();
        }

    }

    public void release() {

        synchronized (mMutex) {
            nativeRelease();
        }

    }

    public int getDuration() {

        synchronized (mMutex) {
            return nativeGetDuration();
        }

    }

    public int getRate() {

        synchronized (mMutex) {
            return nativeGetRate();
        }

    }
}
