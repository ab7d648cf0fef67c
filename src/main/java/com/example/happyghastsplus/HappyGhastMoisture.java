/*
 * Turns the config's per-second moisture rates into per-tick amounts by dividing each by 20, so
 * adding or subtracting one result every tick moves moisture at the configured rate per second.
 * The two activity drains are also scaled by the Nether multiplier. A helper reports whether any
 * movement key is held.
 */
package com.example.happyghastsplus;

public final class HappyGhastMoisture {

    // Rates are configured per second; the game runs 20 ticks a second.
    private static final float TICKS_PER_SECOND = 20.0F;

    public static float getWaterReplenishPerTick(HappyGhastsConfig.Values config) {
        return (float) config.waterMoistureReplenishPerSecond / TICKS_PER_SECOND;
    }

    public static float getRainReplenishPerTick(HappyGhastsConfig.Values config) {
        return (float) config.rainMoistureReplenishPerSecond / TICKS_PER_SECOND;
    }

    public static float getSnowReplenishPerTick(HappyGhastsConfig.Values config) {
        return (float) config.snowMoistureReplenishPerSecond / TICKS_PER_SECOND;
    }

    public static float getFireOrLavaDepletionPerTick(HappyGhastsConfig.Values config) {
        return (float) config.fireOrLavaMoistureDepletionPerSecond / TICKS_PER_SECOND;
    }

    // The Nether's dry heat scales the flying and idle drain, not the fire and lava drain.
    public static float getActiveDepletionPerTick(boolean inNether, HappyGhastsConfig.Values config) {
        // The double product is cast to float before the divide. With defaults, 0.5 a second gives
        // 0.025 a tick in the Overworld and 0.5 × 2.0 / 20 = 0.05 in the Nether.
        return (float) (config.activeMoistureDepletionPerSecond * (inNether ? config.netherMoistureDepletionMultiplier : 1.0)) / TICKS_PER_SECOND;
    }

    public static float getPassiveDepletionPerTick(boolean inNether, HappyGhastsConfig.Values config) {
        return (float) (config.passiveMoistureDepletionPerSecond * (inNether ? config.netherMoistureDepletionMultiplier : 1.0)) / TICKS_PER_SECOND;
    }

    /**
     * True when any one of the seven keys is held, so shift or sprint alone counts as movement.
     */
    public static boolean isMovementInputActive(boolean forward, boolean backward, boolean left, boolean right,
                                                 boolean jump, boolean shift, boolean sprint) {
        return forward || backward || left || right || jump || shift || sprint;
    }
}
