// Stand-in for the Supersonic mediation SDK: model.Placement, the reward of a watched video (never given here).
package com.supersonic.mediationsdk.model;

public class Placement {

    Placement() {
    }
}
