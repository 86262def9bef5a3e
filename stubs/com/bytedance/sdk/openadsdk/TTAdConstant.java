// Stand-in for the Pangle ad SDK (no registry serves it): constants.
package com.bytedance.sdk.openadsdk;

public interface TTAdConstant {
    int INTERACTION_TYPE_DOWNLOAD = 4;
}
