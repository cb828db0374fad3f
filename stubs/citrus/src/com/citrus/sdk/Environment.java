// Stand-in for the Citrus payment SDK, which is not served: only the environment switch that the
// app's fee settings name.
package com.citrus.sdk;

public enum Environment {
    SANDBOX, PRODUCTION, NONE
}
