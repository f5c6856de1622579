/*
 * Holds the user agent, version name and version code that UserAgentFactory builds for the app
 * name "OpenFM-Android". They are kept behind one lazily created instance per process. The values
 * are computed once in the constructor and never change.
 */
package pl.pellefen.openfm.core;

import android.content.Context;

import pl.pellefen.commons.UserAgentFactory;
import pl.pellefen.commons.UserAgentInfo;
import pl.pellefen.commons.http.UserAgentProvider;

public class AppInfo implements UserAgentProvider {
    /**
     * volatile so the unlocked null check in getInstance never sees a partly constructed object.
     */
    private volatile static AppInfo instance;

    private final String appVersionName;
    private final int appVersionCode;
    private final String userAgent;

    private AppInfo(final Context appContext) {
        final UserAgentInfo userInfo = UserAgentFactory.buildUserAgent(appContext, "OpenFM-Android");
        userAgent = userInfo.getUserAgent();
        appVersionName = userInfo.getVersionName();
        appVersionCode = userInfo.getVersionCode();
    }

    @Override
    public String getUserAgent() {
        return userAgent;
    }

    public String getVersionName() {
        return appVersionName;
    }

    public int getVersionCode() {
        return appVersionCode;
    }

    /**
     * Only the context from the first call builds the instance; later contexts are ignored.
     */
    public static AppInfo getInstance(final Context context) {
        if (instance == null) {
            synchronized (AppInfo.class) {
                if (instance == null) {
                    instance = new AppInfo(context);
                }
            }
        }

        return instance;
    }
}
