// Stand-in for the maker's usercenter tools library: a Handler that holds its owner weakly.
package com.platform.usercenter.tools.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Runs on the main looper and keeps only a weak reference to its owner, so queued messages do not
 * keep a finished owner in memory. Messages are still delivered after the owner is gone, with a
 * null referent.
 */
public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> mReference;

    public WeakHandler(T referent) {
        super(Looper.getMainLooper());
        mReference = new WeakReference<>(referent);
    }

    @Override
    public final void handleMessage(Message msg) {
        handleMessage(msg, mReference.get());
    }

    protected abstract void handleMessage(Message msg, T referent);
}
