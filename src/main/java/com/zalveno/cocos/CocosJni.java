package com.zalveno.cocos;

import android.util.Log;

/**
 * Bridge to the Cocos2d-x gallery scene (native library): actions sent by number with a text
 * argument, and the image file names the scene asks for by position.
 */
public class CocosJni {

    /** Answers the scene's request for the image file shown at a position. */
    public interface ImageShowListener {
        String getPicFileName(int position);

        /** The scene started showing the image at position (sent as text). */
        void onShow(String position);
    }

    private static ImageShowListener showListener;

    public static void setShowListener(ImageShowListener listener) {
        showListener = listener;
    }

    /** Sends an action to the scene; logged and dropped when the native library is not loaded. */
    public static void invokeAction(int action, String param) {
        try {
            nativeInvokeAction(action, param);
        } catch (UnsatisfiedLinkError e) {
            Log.w("CocosJni", "cocos engine not loaded, action " + action + " dropped");
        }
    }

    /** Called by the scene: the file name of the image at position, or "" without a listener. */
    public static String getPicFileName(int position) {
        ImageShowListener l = showListener;
        return l == null ? "" : l.getPicFileName(position);
    }

    /** Called by the scene when it shows the image at position. */
    public static void onShow(String position) {
        ImageShowListener l = showListener;
        if (l != null) {
            l.onShow(position);
        }
    }

    private static native void nativeInvokeAction(int action, String param);
}
