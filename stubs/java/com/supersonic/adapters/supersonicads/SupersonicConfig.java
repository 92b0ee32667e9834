// Stand-in for the Supersonic mediation SDK: adapters.supersonicads.SupersonicConfig, the custom
// parameters sent with videos and offer-wall requests (kept, sent nowhere).
package com.supersonic.adapters.supersonicads;

import java.util.HashMap;
import java.util.Map;

/**
 * One lazily created shared instance; each setter replaces its map's whole contents with the given
 * entries, and a null map throws.
 */
public final class SupersonicConfig {

    private static SupersonicConfig instance;

    private final Map<String, String> rewardedVideoCustomParams = new HashMap<String, String>();
    private final Map<String, String> offerwallCustomParams = new HashMap<String, String>();

    private SupersonicConfig() {
    }

    public static synchronized SupersonicConfig getConfigObj() {
        if (instance == null) {
            instance = new SupersonicConfig();
        }
        return instance;
    }

    public void setRewardedVideoCustomParams(Map<String, String> params) {
        rewardedVideoCustomParams.clear();
        rewardedVideoCustomParams.putAll(params);
    }

    public void setOfferwallCustomParams(Map<String, String> params) {
        offerwallCustomParams.clear();
        offerwallCustomParams.putAll(params);
    }
}
