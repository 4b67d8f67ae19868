// Stand-in for the Firebase user-agent publisher contract (not served): one string on demand.
package com.google.firebase.platforminfo;

public interface UserAgentPublisher {
    String getUserAgent();
}
