/*
 * Adds synced fireball energy, fireball overfeed, a firing flag and a 0–100 moisture level to the
 * happy ghast, keeps them in entity data so clients see them, and writes them to the save data
 * with two queues of due game ticks. On the server, the tail of each tick pays out due entries
 * from both queues, clears the firing flag once its animation window ends, then raises or lowers
 * moisture and deals dry-out damage at zero. On the client, the tick only spawns mouth particles
 * that scale with overfeed. While the config is enabled, the vanilla passive heal is replaced. A
 * successful fireFireball spends one energy, clears overfeed and starts both the cooldown and the
 * animation window.
 */
package com.example.happyghastsplus.mixin;

import com.example.happyghastsplus.HappyGhastEnergy;
import com.example.happyghastsplus.HappyGhastEnergyAccess;
import com.example.happyghastsplus.HappyGhastMoisture;
import com.example.happyghastsplus.HappyGhastMoistureAccess;
import com.example.happyghastsplus.HappyGhastsConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HappyGhast.class)
public abstract class HappyGhastEnergyMixin implements HappyGhastEnergyAccess, HappyGhastMoistureAccess {

    /**
     * Charge count read by fireFireball; the setter clamps it to 0..maxFireballEnergy from the
     * current config.
     */
    @Unique
    private static final EntityDataAccessor<Integer> HAPPY_GHAST_FIREBALL_ENERGY = SynchedEntityData.defineId(
        HappyGhast.class,
        EntityDataSerializers.INT
    );

    /**
     * Extra charge that only builds once energy is full and feeds the explosion power; the setter
     * forces it to 0 whenever the overfeed feature or the whole mod is off.
     */
    @Unique
    private static final EntityDataAccessor<Integer> HAPPY_GHAST_FIREBALL_OVERFEED = SynchedEntityData.defineId(
        HappyGhast.class,
        EntityDataSerializers.INT
    );

    /**
     * Set true by fireFireball and cleared by the server tick once game time reaches
     * happyGhastsPlus$fireballFiringUntilTick.
     */
    @Unique
    private static final EntityDataAccessor<Boolean> HAPPY_GHAST_IS_FIRING_FIREBALL = SynchedEntityData.defineId(
        HappyGhast.class,
        EntityDataSerializers.BOOLEAN
    );

    /**
     * Moisture level, kept in 0..100 by the setter; it starts at 100 and drops to 0 before dry-out
     * damage begins.
     */
    @Unique
    private static final EntityDataAccessor<Float> HAPPY_GHAST_MOISTURE = SynchedEntityData.defineId(
        HappyGhast.class,
        EntityDataSerializers.FLOAT
    );

    /**
     * Game time before which fireFireball refuses. Not written to save data, so it starts at 0
     * after loading.
     */
    @Unique
    private long happyGhastsPlus$nextFireballTick;

    /**
     * End of the firing window; the tick clears the synced flag here, and moisture counts a ridden
     * ghast as active until this time.
     */
    @Unique
    private long happyGhastsPlus$fireballFiringUntilTick;

    /**
     * Game ticks, in ascending order, at which one energy charge each falls due. Scheduling
     * appends to the back and the tick consumes from the front.
     */
    @Unique
    private final List<Long> happyGhastsPlus$phantomMembraneEnergyTicks = new ArrayList<>();

    /**
     * Game ticks, in ascending order, at which one health point each falls due; the tick drains
     * every due entry at once.
     */
    @Unique
    private final List<Long> happyGhastsPlus$phantomMembraneHealingTicks = new ArrayList<>();

    /**
     * The four accessors must be registered here, or reading them through getEntityData would
     * fail; the defaults are no energy, no overfeed, not firing and full moisture.
     */
    @Inject(method = "defineSynchedData", at = @At("TAIL"))
    private void happyGhastsPlus$defineSynchedData(SynchedEntityData.Builder builder, CallbackInfo callbackInfo) {
        builder.define(HAPPY_GHAST_FIREBALL_ENERGY, 0);
        builder.define(HAPPY_GHAST_FIREBALL_OVERFEED, 0);
        builder.define(HAPPY_GHAST_IS_FIRING_FIREBALL, false);
        builder.define(HAPPY_GHAST_MOISTURE, 100.0F);
    }

    /**
     * The queues are saved as lists of child entries, so pending charges and healing survive a
     * reload.
     */
    @Inject(method = "addAdditionalSaveData", at = @At("TAIL"))
    private void happyGhastsPlus$addAdditionalSaveData(ValueOutput output, CallbackInfo callbackInfo) {
        output.putInt("HappyGhastsPlusFireballEnergy", happyGhastsPlus$getFireballEnergy());
        output.putInt("HappyGhastsPlusFireballOverfeed", happyGhastsPlus$getFireballOverfeed());
        output.putFloat("HappyGhastsPlusMoisture", happyGhastsPlus$getMoisture());
        happyGhastsPlus$saveRechargeQueue(output, "HappyGhastsPlusPhantomMembraneEnergyTicks", happyGhastsPlus$phantomMembraneEnergyTicks);
        happyGhastsPlus$saveRechargeQueue(output, "HappyGhastsPlusPhantomMembraneHealingTicks", happyGhastsPlus$phantomMembraneHealingTicks);
    }

    @Inject(method = "readAdditionalSaveData", at = @At("TAIL"))
    private void happyGhastsPlus$readAdditionalSaveData(ValueInput input, CallbackInfo callbackInfo) {
        // Missing keys fall back to the same defaults as defineSynchedData. The setters clamp
        // against the current config, so a lowered maximum trims a saved value on load.
        happyGhastsPlus$setFireballEnergy(input.getIntOr("HappyGhastsPlusFireballEnergy", 0));
        happyGhastsPlus$setFireballOverfeed(input.getIntOr("HappyGhastsPlusFireballOverfeed", 0));
        happyGhastsPlus$setMoisture(input.getFloatOr("HappyGhastsPlusMoisture", 100.0F));
        happyGhastsPlus$loadRechargeQueue(input, "HappyGhastsPlusPhantomMembraneEnergyTicks", happyGhastsPlus$phantomMembraneEnergyTicks);
        happyGhastsPlus$loadRechargeQueue(input, "HappyGhastsPlusPhantomMembraneHealingTicks", happyGhastsPlus$phantomMembraneHealingTicks);
    }

    /**
     * With the config disabled this returns at once and the vanilla heal runs; otherwise the
     * vanilla body is always skipped.
     */
    @Inject(method = "continuousHeal", at = @At("HEAD"), cancellable = true)
    private void happyGhastsPlus$continuousHeal(CallbackInfo callbackInfo) {
        HappyGhastsConfig.Values config = HappyGhastsConfig.get();

        if (!config.enabled) {
            return;
        }

        // Cancelled before the checks below, so on the client, or when dead or at full health, no
        // healing happens at all.
        callbackInfo.cancel();
        HappyGhast ghast = (HappyGhast) (Object) this;

        if (!(ghast.level() instanceof ServerLevel level)
            || !ghast.isAlive()
            || ghast.deathTime != 0
            || ghast.getMaxHealth() == ghast.getHealth()) {
            return;
        }

        // Water wins over precipitation. For example, waterHealing 2.0 heals 2 every 20 ticks,
        // while rainOrSnowHealing applies only every 60 ticks.
        boolean inWater = ghast.isInWater() || ghast.isUnderWater();
        // Any precipitation type other than NONE at the ghast's block counts, so rain and snow
        // share one rate.
        boolean isRainingOrSnowing = level.precipitationAt(ghast.blockPosition()) != Biome.Precipitation.NONE;

        if (inWater) {
            if (ghast.tickCount % 20 == 0 && config.waterHealing > 0.0) {
                ghast.heal((float) config.waterHealing);
            }
        } else if (isRainingOrSnowing) {
            if (ghast.tickCount % 60 == 0 && config.rainOrSnowHealing > 0.0) {
                ghast.heal((float) config.rainOrSnowHealing);
            }
        } else {
            // Dry fallback: a fixed 1 health every 600 ticks that ignores the config rates.
            if (ghast.tickCount % 600 == 0) {
                ghast.heal(1.0F);
            }
        }
    }

    @Override
    public float happyGhastsPlus$getMoisture() {
        HappyGhast ghast = (HappyGhast) (Object) this;
        return ghast.getEntityData().get(HAPPY_GHAST_MOISTURE);
    }

    @Override
    public void happyGhastsPlus$setMoisture(float moisture) {
        HappyGhast ghast = (HappyGhast) (Object) this;
        // Clamping here keeps every caller in range; for example, setting -3 stores 0 and setting
        // 140 stores 100.
        ghast.getEntityData().set(HAPPY_GHAST_MOISTURE, Math.clamp(moisture, 0.0F, 100.0F));
    }

    @Override
    public boolean happyGhastsPlus$addMoisture(float amount) {
        if (amount <= 0.0F) {
            return false;
        }

        float current = happyGhastsPlus$getMoisture();
        if (current >= 100.0F) {
            return false;
        }

        happyGhastsPlus$setMoisture(current + amount);
        return true;
    }

    @Override
    public int happyGhastsPlus$getFireballEnergy() {
        HappyGhast ghast = (HappyGhast) (Object) this;
        return ghast.getEntityData().get(HAPPY_GHAST_FIREBALL_ENERGY);
    }

    @Override
    public boolean happyGhastsPlus$addFireballEnergy() {
        int energy = happyGhastsPlus$getFireballEnergy();
        HappyGhastsConfig.Values config = HappyGhastsConfig.get();

        if (!config.enabled || energy >= config.maxFireballEnergy) {
            return false;
        }

        happyGhastsPlus$setFireballEnergy(energy + 1);
        return true;
    }

    @Override
    public int happyGhastsPlus$getFireballOverfeed() {
        HappyGhast ghast = (HappyGhast) (Object) this;
        return ghast.getEntityData().get(HAPPY_GHAST_FIREBALL_OVERFEED);
    }

    @Override
    public void happyGhastsPlus$setFireballOverfeed(int overfeed) {
        HappyGhast ghast = (HappyGhast) (Object) this;
        HappyGhastsConfig.Values config = HappyGhastsConfig.get();
        // A max of 0 when the feature is off makes the clamp force any value to 0.
        int maxOverfeed = config.enabled && config.enableFireballOverfeed ? config.maxFireballOverfeed : 0;
        ghast.getEntityData().set(HAPPY_GHAST_FIREBALL_OVERFEED, Math.clamp(overfeed, 0, maxOverfeed));
    }

    @Override
    public boolean happyGhastsPlus$addFireballOverfeed(int amount) {
        if (amount <= 0) {
            return false;
        }

        HappyGhastsConfig.Values config = HappyGhastsConfig.get();
        if (!config.enabled || !config.enableFireballOverfeed || config.maxFireballOverfeed <= 0) {
            return false;
        }

        int current = happyGhastsPlus$getFireballOverfeed();
        if (current >= config.maxFireballOverfeed) {
            return false;
        }

        happyGhastsPlus$setFireballOverfeed(current + amount);
        return true;
    }

    @Override
    public boolean happyGhastsPlus$isFiringFireball() {
        HappyGhast ghast = (HappyGhast) (Object) this;
        return ghast.getEntityData().get(HAPPY_GHAST_IS_FIRING_FIREBALL);
    }

    @Override
    public void happyGhastsPlus$scheduleFireballEnergy(int amount, long durationTicks) {
        if (amount <= 0 || durationTicks <= 0) {
            return;
        }

        HappyGhast ghast = (HappyGhast) (Object) this;
        long startTick = ghast.level().getGameTime();
        if (!happyGhastsPlus$phantomMembraneEnergyTicks.isEmpty()) {
            // The list is ascending, so its last element is the latest pending charge.
            startTick = Math.max(startTick, happyGhastsPlus$phantomMembraneEnergyTicks.get(happyGhastsPlus$phantomMembraneEnergyTicks.size() - 1));
        }

        for (int charge = 1; charge <= amount; charge++) {
            happyGhastsPlus$phantomMembraneEnergyTicks.add(startTick + (durationTicks * charge / amount));
        }
    }

    @Override
    public void happyGhastsPlus$scheduleHealing(int amount, long durationTicks) {
        if (amount <= 0 || durationTicks <= 0) {
            return;
        }

        HappyGhast ghast = (HappyGhast) (Object) this;
        long startTick = ghast.level().getGameTime();
        if (!happyGhastsPlus$phantomMembraneHealingTicks.isEmpty()) {
            startTick = Math.max(startTick, happyGhastsPlus$phantomMembraneHealingTicks.get(happyGhastsPlus$phantomMembraneHealingTicks.size() - 1));
        }

        for (int point = 1; point <= amount; point++) {
            happyGhastsPlus$phantomMembraneHealingTicks.add(startTick + (durationTicks * point / amount));
        }
    }

    /**
     * Runs after vanilla tick logic; the client only shows particles, while the queues, the flag
     * and moisture change only on the server.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void happyGhastsPlus$tick(CallbackInfo callbackInfo) {
        HappyGhast ghast = (HappyGhast) (Object) this;
        if (!HappyGhastsConfig.get().enabled) {
            return;
        }

        if (ghast.level().isClientSide()) {
            happyGhastsPlus$spawnOverfeedParticles(ghast);
            return;
        }

        long currentTick = ghast.level().getGameTime();
        // Energy pays out at most one due entry per tick, while healing pays out all due entries.
        happyGhastsPlus$restoreNextQueuedEnergy(happyGhastsPlus$phantomMembraneEnergyTicks, currentTick);
        happyGhastsPlus$restoreQueuedHealing(ghast, happyGhastsPlus$phantomMembraneHealingTicks, currentTick);

        if (happyGhastsPlus$isFiringFireball() && currentTick >= happyGhastsPlus$fireballFiringUntilTick) {
            ghast.getEntityData().set(HAPPY_GHAST_IS_FIRING_FIREBALL, false);
        }

        happyGhastsPlus$tickMoisture(ghast);
    }

    @Unique
    private void happyGhastsPlus$tickMoisture(HappyGhast ghast) {
        HappyGhastsConfig.Values config = HappyGhastsConfig.get();
        if (!config.enabled || !config.enableMoisture) {
            return;
        }

        float currentMoisture = happyGhastsPlus$getMoisture();
        // Passed to the depletion rates so the Nether can drain moisture at a different rate.
        boolean inNether = ghast.level().dimension() == Level.NETHER;
        boolean inWater = ghast.isInWater() || ghast.isUnderWater();
        boolean inRain = false;
        boolean inSnow = false;

        // Rain and snow are only checked outside water and while the level reports rain; the
        // branches below give water, then rain, snow, fire or lava, then riding activity.
        if (!inWater && ghast.level() instanceof ServerLevel serverLevel) {
            BlockPos pos = ghast.blockPosition();
            if (serverLevel.isRaining()) {
                Biome.Precipitation precipitation = serverLevel.precipitationAt(pos);
                if (precipitation == Biome.Precipitation.RAIN) {
                    inRain = true;
                } else if (precipitation == Biome.Precipitation.SNOW) {
                    inSnow = true;
                }
            }
        }

        if (inWater) {
            float replenish = HappyGhastMoisture.getWaterReplenishPerTick(config);
            happyGhastsPlus$setMoisture(currentMoisture + replenish);
        } else if (inRain) {
            float replenish = HappyGhastMoisture.getRainReplenishPerTick(config);
            happyGhastsPlus$setMoisture(currentMoisture + replenish);
        } else if (inSnow) {
            float replenish = HappyGhastMoisture.getSnowReplenishPerTick(config);
            happyGhastsPlus$setMoisture(currentMoisture + replenish);
        } else if (happyGhastsPlus$isTouchingFireOrLava(ghast)) {
            float fireDepletion = HappyGhastMoisture.getFireOrLavaDepletionPerTick(config);
            happyGhastsPlus$setMoisture(currentMoisture - fireDepletion);
        } else {
            boolean isActive = false;
            Entity controllingPassenger = ghast.getControllingPassenger();
            // Counts as ridden if the controller or any passenger is a player; unridden ghasts
            // always use the passive rate.
            boolean isRidden = controllingPassenger instanceof Player
                || ghast.hasPassenger(entity -> entity instanceof Player);

            if (isRidden) {
                // The controlling rider is tested first, then every player passenger, stopping at
                // the first one pressing a key.
                boolean isHoldingMovementKeys = false;
                if (controllingPassenger instanceof Player rider) {
                    isHoldingMovementKeys = happyGhastsPlus$isPlayerHoldingMovementKeys(rider);
                }

                if (isHoldingMovementKeys) {
                    isActive = true;
                } else {
                    for (Entity passenger : ghast.getPassengers()) {
                        if (passenger instanceof Player rider && happyGhastsPlus$isPlayerHoldingMovementKeys(rider)) {
                            isActive = true;
                            break;
                        }
                    }
                }

                // A ghast still inside its firing window counts as active even with no keys held.
                if (!isActive && ghast.level().getGameTime() < happyGhastsPlus$fireballFiringUntilTick) {
                    isActive = true;
                }
            }

            float depletion = isActive
                ? HappyGhastMoisture.getActiveDepletionPerTick(inNether, config)
                : HappyGhastMoisture.getPassiveDepletionPerTick(inNether, config);
            happyGhastsPlus$setMoisture(currentMoisture - depletion);
        }

        float updatedMoisture = happyGhastsPlus$getMoisture();
        // At zero moisture the server deals at most 1 damage every 20 ticks and never takes health
        // below 1; for example, health 1.5 takes 0.5 and health 1.0 takes none.
        if (updatedMoisture <= 0.0F && ghast.level() instanceof ServerLevel serverLevel) {
            if (ghast.tickCount % 20 == 0 && ghast.isAlive() && ghast.getHealth() > 1.0F) {
                float damage = Math.min(1.0F, ghast.getHealth() - 1.0F);
                if (damage > 0.0F) {
                    ghast.hurtServer(serverLevel, ghast.damageSources().dryOut(), damage);
                }
            }
        }
    }

    @Unique
    private static boolean happyGhastsPlus$isTouchingFireOrLava(HappyGhast ghast) {
        if (ghast.isOnFire() || ghast.isInLava()) {
            return true;
        }

        return ghast.level().getBlockStates(ghast.getBoundingBox())
            .anyMatch(state -> state.is(BlockTags.FIRE) || state.is(BlockTags.CAMPFIRES)
                || state.is(Blocks.LAVA)
                || state.is(Blocks.FIRE)
                || state.is(Blocks.SOUL_FIRE));
    }

    @Unique
    private static boolean happyGhastsPlus$isPlayerHoldingMovementKeys(Player rider) {
        if (rider instanceof ServerPlayer serverPlayer) {
            Input input = serverPlayer.getLastClientInput();
            if (input != null && HappyGhastMoisture.isMovementInputActive(
                input.forward(),
                input.backward(),
                input.left(),
                input.right(),
                input.jump(),
                input.shift(),
                input.sprint()
            )) {
                return true;
            }
        }

        return rider.xxa != 0.0F || rider.zza != 0.0F || rider.isJumping() || rider.isShiftKeyDown() || rider.isCrouching();
    }

    @Unique
    private void happyGhastsPlus$spawnOverfeedParticles(HappyGhast ghast) {
        HappyGhastsConfig.Values config = HappyGhastsConfig.get();
        if (!config.enabled || !config.enableFireballOverfeed) {
            return;
        }

        int overfeed = happyGhastsPlus$getFireballOverfeed();
        if (overfeed <= 0) {
            return;
        }

        int maxOverfeed = Math.max(1, config.maxFireballOverfeed);
        float intensity = Math.min(1.0F, (float) overfeed / maxOverfeed);
        Vec3 look = ghast.getViewVector(1.0F);
        // The emitter point sits 2 blocks ahead along the view vector and half a block above the
        // ghast's mid-height.
        Vec3 mouth = new Vec3(ghast.getX(), ghast.getY(0.5D) + 0.5D, ghast.getZ()).add(look.scale(2.0D));
        RandomSource random = ghast.getRandom();
        // For example, overfeed 2 of 4 gives intensity 0.5: a 50% chance of 1 + nextInt(2), so one
        // or two smoke particles.
        int smokeCount = random.nextFloat() < intensity ? 1 + random.nextInt((int) (intensity * 3.0F) + 1) : 0;

        for (int i = 0; i < smokeCount; i++) {
            double offsetX = (random.nextDouble() - 0.5D) * 0.6D;
            double offsetY = (random.nextDouble() - 0.5D) * 0.6D;
            double offsetZ = (random.nextDouble() - 0.5D) * 0.6D;
            double vx = look.x * (0.05D + 0.10D * intensity) + (random.nextDouble() - 0.5D) * 0.05D;
            double vy = look.y * (0.05D + 0.10D * intensity) + (random.nextDouble() - 0.5D) * 0.05D;
            double vz = look.z * (0.05D + 0.10D * intensity) + (random.nextDouble() - 0.5D) * 0.05D;
            // Large smoke appears only above intensity 0.5, and then only half the time.
            ParticleOptions smokeType = intensity > 0.5F && random.nextBoolean()
                ? ParticleTypes.LARGE_SMOKE
                : ParticleTypes.SMOKE;

            ghast.level().addParticle(smokeType, mouth.x + offsetX, mouth.y + offsetY, mouth.z + offsetZ, vx, vy, vz);
        }

        // At intensity 0.5 flames appear with chance 0.375, in a burst of one or two; below 0.4
        // half of them are small flames.
        if (random.nextFloat() < intensity * 0.75F) {
            int flameCount = 1 + random.nextInt((int) (intensity * 2.0F) + 1);
            for (int i = 0; i < flameCount; i++) {
                double offsetX = (random.nextDouble() - 0.5D) * 0.5D;
                double offsetY = (random.nextDouble() - 0.5D) * 0.5D;
                double offsetZ = (random.nextDouble() - 0.5D) * 0.5D;
                double vx = look.x * (0.08D + 0.12D * intensity) + (random.nextDouble() - 0.5D) * 0.04D;
                double vy = look.y * (0.08D + 0.12D * intensity) + (random.nextDouble() - 0.5D) * 0.04D;
                double vz = look.z * (0.08D + 0.12D * intensity) + (random.nextDouble() - 0.5D) * 0.04D;
                ParticleOptions flameType = intensity < 0.4F && random.nextBoolean()
                    ? ParticleTypes.SMALL_FLAME
                    : ParticleTypes.FLAME;

                ghast.level().addParticle(flameType, mouth.x + offsetX, mouth.y + offsetY, mouth.z + offsetZ, vx, vy, vz);
            }
        }
    }

    // Restores at most one due charge per tick; it stays queued while energy and overfeed are both full.
    @Unique
    private void happyGhastsPlus$restoreNextQueuedEnergy(List<Long> queuedTicks, long currentTick) {
        // The front is the earliest tick because scheduling appends in order and loading sorts, so
        // a future front means nothing else is due.
        if (queuedTicks.isEmpty() || queuedTicks.getFirst() > currentTick) {
            return;
        }

        // Short-circuit order fills energy first and tries overfeed only when energy is already
        // full.
        if (happyGhastsPlus$addFireballEnergy() || happyGhastsPlus$addFireballOverfeed(1)) {
            queuedTicks.removeFirst();
        }
    }

    @Unique
    private void happyGhastsPlus$restoreQueuedHealing(HappyGhast ghast, List<Long> queuedTicks, long currentTick) {
        while (!queuedTicks.isEmpty() && queuedTicks.getFirst() <= currentTick) {
            ghast.heal(1.0F);
            queuedTicks.removeFirst();
        }
    }

    @Unique
    private static void happyGhastsPlus$saveRechargeQueue(ValueOutput output, String name, List<Long> queuedTicks) {
        ValueOutput.ValueOutputList queuedCharges = output.childrenList(name);

        for (long tick : queuedTicks) {
            queuedCharges.addChild().putLong("Tick", tick);
        }
    }

    @Unique
    private static void happyGhastsPlus$loadRechargeQueue(ValueInput input, String name, List<Long> queuedTicks) {
        queuedTicks.clear();

        for (ValueInput queuedCharge : input.childrenListOrEmpty(name)) {
            queuedTicks.add(queuedCharge.getLongOr("Tick", Long.MAX_VALUE));
        }

        // Sorting restores the ascending order that front-only consumption relies on.
        queuedTicks.sort(Long::compare);
    }

    @Override
    public boolean happyGhastsPlus$fireFireball(ServerPlayer rider) {
        HappyGhast ghast = (HappyGhast) (Object) this;
        HappyGhastsConfig.Values config = HappyGhastsConfig.get();

        if (!config.enabled
            || ghast.level().isClientSide()
            || ghast.getControllingPassenger() != rider
            || happyGhastsPlus$getFireballEnergy() <= 0
            || ghast.level().getGameTime() < happyGhastsPlus$nextFireballTick) {
            return false;
        }

        Vec3 direction = rider.getLookAngle().normalize();
        // The fireball is placed 4 blocks along the rider's normalized look direction from the
        // ghast's eye position, and it flies in that same direction.
        Vec3 mouthPosition = ghast.getEyePosition().add(direction.scale(4.0D));
        // Explosion power is derived from the configured base and the current overfeed, and must
        // be read before overfeed is reset below.
        int explosionPower = HappyGhastEnergy.calculateExplosionPower(
            config.fireballExplosionPower,
            happyGhastsPlus$getFireballOverfeed(),
            config
        );
        LargeFireball fireball = new LargeFireball(ghast.level(), ghast, direction, explosionPower);
        fireball.setPos(mouthPosition);
        ghast.level().addFreshEntity(fireball);

        // One shot costs exactly one energy and all overfeed; the cooldown and animation window
        // are both measured from the game time at firing.
        happyGhastsPlus$setFireballEnergy(happyGhastsPlus$getFireballEnergy() - 1);
        happyGhastsPlus$setFireballOverfeed(0);
        happyGhastsPlus$nextFireballTick = ghast.level().getGameTime() + config.fireballCooldownTicks;
        happyGhastsPlus$fireballFiringUntilTick = ghast.level().getGameTime() + config.firingAnimationTicks;
        ghast.getEntityData().set(HAPPY_GHAST_IS_FIRING_FIREBALL, true);
        return true;
    }

    @Unique
    private void happyGhastsPlus$setFireballEnergy(int energy) {
        HappyGhast ghast = (HappyGhast) (Object) this;
        ghast.getEntityData().set(HAPPY_GHAST_FIREBALL_ENERGY, Math.clamp(energy, 0, HappyGhastsConfig.get().maxFireballEnergy));
    }
}
