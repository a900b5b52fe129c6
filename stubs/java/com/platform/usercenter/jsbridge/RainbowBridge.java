// Stand-in for the maker's JS bridge library (not served): entry point to register JS bridge classes.
package com.platform.usercenter.jsbridge;

/**
 * Usage: {@code RainbowBridge.getInstance().clazz(A.class).clazz(B.class).inject();}
 * or queue classes with {@link #clazz(Class)} and later call {@link NativeMethodInjectHelper#inject()}.
 */
public final class RainbowBridge {

    private static final RainbowBridge INSTANCE = new RainbowBridge();

    private RainbowBridge() {
    }

    public static RainbowBridge getInstance() {
        return INSTANCE;
    }

    /**
     * Queues a class whose {@link JSBridgeInterface} methods become callable after the next inject().
     */
    public RainbowBridge clazz(Class<?> clazz) {
        NativeMethodInjectHelper.getInstance().clazz(clazz);
        return this;
    }

    /**
     * Registers every queued class.
     */
    public void inject() {
        NativeMethodInjectHelper.getInstance().inject();
    }
}
