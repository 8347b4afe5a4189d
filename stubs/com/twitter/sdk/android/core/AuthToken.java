// Stand-in for Twitter Kit (not served here): base of a session's credentials.
package com.twitter.sdk.android.core;

public abstract class AuthToken {
}
