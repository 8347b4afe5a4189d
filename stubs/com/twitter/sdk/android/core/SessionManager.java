// Stand-in for Twitter Kit (not served here): holds the active session.
package com.twitter.sdk.android.core;

public interface SessionManager<T extends Session> {
    T getActiveSession();

    void setActiveSession(T session);

    void clearActiveSession();
}
