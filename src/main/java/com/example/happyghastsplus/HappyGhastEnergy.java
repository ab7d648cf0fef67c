package com.example.happyghastsplus;

public final class HappyGhastEnergy {

    /**
     * Each overfeed point adds the configured bonus on top of the base power, so a shot fired with
     * stored overfeed hits harder.
     */
    public static int calculateExplosionPower(int basePower, int overfeed, HappyGhastsConfig.Values config) {
        return basePower + overfeed * config.overfeedExplosionPowerPerPoint;
    }
}
