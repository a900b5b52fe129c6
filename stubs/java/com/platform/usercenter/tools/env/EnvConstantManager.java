// Stand-in for the maker's usercenter tools library: the server environment the app runs against.
package com.platform.usercenter.tools.env;

public class EnvConstantManager {
    private static final int ENV_RELEASE = 0;
    private static final EnvConstantManager INSTANCE = new EnvConstantManager();

    private final int mEnv = Integer.getInteger("usercenter.env", ENV_RELEASE);

    public static EnvConstantManager getInstance() {
        return INSTANCE;
    }

    /**
     * 0 is release (the default); a run picks another with the system property usercenter.env.
     */
    public int ENV() {
        return mEnv;
    }
}
