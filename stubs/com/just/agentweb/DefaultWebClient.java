// Stand-in for AgentWeb (no registry serves it): how a link to another app (a non-web scheme) is opened.
package com.just.agentweb;

public class DefaultWebClient {
    public enum OpenOtherPageWays {
        /** Open the other app at once. */
        DERECT,
        /** Ask the user first. */
        ASK,
        /** Never open it. */
        DISALLOW
    }
}
