/*
 * Checks the mod's energy, overfeed, healing, moisture, fireball and save behaviour end to end.
 * Each test gets its own rainy-biome overworld level with one spawned happy ghast ridden by a
 * player. It drives time with world ticks and reads results back through the two access
 * interfaces, the level's entity and particle lists, and the ghast's health. Settings come from
 * the shared cached config, which tests assign freely and which is reset to defaults after each
 * test. Expected numbers follow from the default values in HappyGhastsConfig.Values.
 */
package com.example.happyghastsplus;

import static net.minecraft.world.level.Level.NETHER;
import static net.minecraft.world.level.Level.OVERWORLD;
import static net.minecraft.world.level.biome.Biome.Precipitation.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// These run under the loader's agent, so every ghast carries the mod's mixin.
class HappyGhastsPlusTest {
    /**
     * Built only from the field initializers, so it holds the defaults that restoreConfig copies
     * back after each test.
     */
    private static final HappyGhastsConfig.Values DEFAULTS = new HappyGhastsConfig.Values();
    /**
     * This is the cached object from get, so assigning its fields changes what the mod does for
     * the rest of the test.
     */
    private final HappyGhastsConfig.Values config = HappyGhastsConfig.get();
    /**
     * JUnit creates a new instance for each test, so every test starts with a fresh level, ghast
     * and rider. Rain level starts at 0, and isRaining needs more than 0.2, so nothing falls until
     * a test calls setRainLevel.
     */
    private final ServerLevel level = new ServerLevel(OVERWORLD, new Biome(RAIN));
    /**
     * Field initializers run top to bottom, so the level exists before spawn uses it, and the
     * ghast exists before the rider and casts below.
     */
    private final HappyGhast ghast = spawn(level);
    private final ServerPlayer rider = new ServerPlayer(level);
    private final HappyGhastEnergyAccess energy = (HappyGhastEnergyAccess) ghast;
    private final HappyGhastMoistureAccess moisture = (HappyGhastMoistureAccess) ghast;

    HappyGhastsPlusTest() {
        // Seats the rider before any test body runs, so fireFireball(rider) is called by the
        // ghast's rider.
        rider.startRiding(ghast);
    }

    @AfterEach
    void restoreConfig() throws IllegalAccessException {
        // getFields returns the public fields, which is every setting in Values. Because
        // @AfterEach runs even after a failed assertion, one test's changes never reach the next.
        for (Field field : HappyGhastsConfig.Values.class.getFields()) {
            field.set(config, field.get(DEFAULTS));
        }
    }

    private static HappyGhast spawn(Level world) {
        HappyGhast spawned = new HappyGhast(world);
        world.addFreshEntity(spawned);
        return spawned;
    }

    /**
     * Each world.tick is one game tick, a twentieth of the per-second rates.
     */
    private static void tick(Level world, int ticks) {
        for (int i = 0; i < ticks; i++) {
            world.tick();
        }
    }

    // Fireball energy/overfeed.
    private static String charges(HappyGhast target) {
        HappyGhastEnergyAccess access = (HappyGhastEnergyAccess) target;
        return access.happyGhastsPlus$getFireballEnergy() + "/" + access.happyGhastsPlus$getFireballOverfeed();
    }

    // The change in thousandths over one tick of a ghast at moisture 50 where it rains, or snows, or nothing falls.
    private static int moistureChange(ResourceKey<Level> dimension, Biome.Precipitation falling, Consumer<HappyGhast> setup) {
        // Each call builds its own world and ghast, so one case's blocks or weather never affect
        // the next. Only the shared rider can be reseated onto each new ghast.
        ServerLevel world = new ServerLevel(dimension, new Biome(falling));
        // Weather is on for every case, so RAIN and SNOW biomes precipitate, while a NONE biome
        // stays dry.
        world.setRainLevel(1.0F);
        HappyGhast target = spawn(world);
        ((HappyGhastMoistureAccess) target).happyGhastsPlus$setMoisture(50.0F);
        setup.accept(target);
        world.tick();
        // Scaling by 1000 and rounding turns small float changes into exact ints. For example, the
        // default idle drain of 0.1 a second is 0.005 a tick, returned as -5.
        return Math.round(1000 * (((HappyGhastMoistureAccess) target).happyGhastsPlus$getMoisture() - 50.0F));
    }

    @Test
    void configIsReadFromItsFileWithDefaultsForWhatIsMissing(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("config/happyghastsplus.json");
        // The file does not exist yet, so load creates config/ under the temporary folder, writes
        // the defaults and returns them.
        assertEquals(3, HappyGhastsConfig.load(file).maxFireballEnergy);
        Files.writeString(file, "{\"maxFireballOverfeed\": 7}");
        assertEquals(7, HappyGhastsConfig.load(file).maxFireballOverfeed);
        // The key absent from the one-key file still reads as its default of 3.
        assertEquals(3, HappyGhastsConfig.load(file).maxFireballEnergy);
    }

    @Test
    void newGhastHasNoEnergyAndFullMoisture() {
        // A fresh ghast has no energy and no overfeed, and its moisture is 100, the top of its
        // range.
        assertEquals("0/0", charges(ghast));
        assertFalse(energy.happyGhastsPlus$isFiringFireball());
        assertEquals(100.0F, moisture.happyGhastsPlus$getMoisture());
    }

    @Test
    void energyFillsToTheMaximumOnlyWhileEnabled() {
        config.enabled = false;
        assertFalse(energy.happyGhastsPlus$addFireballEnergy());
        config.enabled = true;
        // Three adds reach the default maximum of 3, and the fourth is refused, so each add
        // reports whether the value rose.
        for (int i = 0; i < 3; i++) {
            assertTrue(energy.happyGhastsPlus$addFireballEnergy());
        }
        assertFalse(energy.happyGhastsPlus$addFireballEnergy());
    }

    @Test
    void overfeedIsCappedAndClearedWhenDisabled() {
        // 4 and then 3 would make 7, but overfeed stops at the default cap of 5. The second add
        // still returns true because overfeed rose from 4 to 5, and the next add, made at the cap,
        // returns false.
        assertTrue(energy.happyGhastsPlus$addFireballOverfeed(4));
        assertTrue(energy.happyGhastsPlus$addFireballOverfeed(3));
        assertFalse(energy.happyGhastsPlus$addFireballOverfeed(1));
        assertEquals("0/5", charges(ghast));
        config.enableFireballOverfeed = false;
        // With overfeed disabled, a set of 5 reads back as 0.
        energy.happyGhastsPlus$setFireballOverfeed(5);
        assertEquals("0/0", charges(ghast));
    }

    @Test
    void overfedGhastSmokesAtItsMouthOnTheClientMoreWithMoreOverfeed() {
        // The true argument makes this a client-side world. ServerLevel passes false, and
        // particles are checked here on the client.
        Level client = new Level(true, OVERWORLD);
        HappyGhastEnergyAccess clientGhast = (HappyGhastEnergyAccess) spawn(client);
        clientGhast.happyGhastsPlus$setFireballOverfeed(1);
        tick(client, 100);
        int fewer = client.particles.size();
        clientGhast.happyGhastsPlus$setFireballOverfeed(5);
        tick(client, 100);
        // The second 100 ticks, at overfeed 5, must add more than twice as many particles as the
        // first 100 ticks at overfeed 1.
        assertTrue(client.particles.size() - fewer > 2 * fewer);
        // The mouth of a ghast at the origin facing +z is 2 ahead.
        assertTrue(client.particles.stream().allMatch(particle -> Math.abs(particle.position().z - 2.0) < 0.5));
        // Both smoke and flame must be among the particles.
        assertTrue(client.particles.stream().map(Level.Particle::type).toList().containsAll(List.of(ParticleTypes.SMOKE, ParticleTypes.FLAME)));
    }

    @Test
    void membraneEnergyComesDueSpreadOutOneChargeATickIntoEnergyThenOverfeed() {
        // With both caps at 1, the first charge that comes due fills energy and the second fills
        // overfeed. Any later charge finds both full.
        config.maxFireballEnergy = 1;
        config.maxFireballOverfeed = 1;
        energy.happyGhastsPlus$scheduleFireballEnergy(1, 40);
        // This batch starts where the first ends: ticks 50, 60 and 70.
        energy.happyGhastsPlus$scheduleFireballEnergy(3, 30);
        // The first charge comes due at tick 40, so after 39 ticks nothing has landed.
        tick(level, 39);
        assertEquals("0/0", charges(ghast));
        // By tick 49, the tick-40 charge has filled energy.
        tick(level, 10);
        assertEquals("1/0", charges(ghast));
        // By tick 75, the tick-50 charge has filled overfeed, and the charges due at 60 and 70
        // found both full.
        tick(level, 26);
        assertEquals("1/1", charges(ghast));
        config.maxFireballOverfeed = 3;
        // Those two charges were held, not dropped. After the cap rises, tick 76 applies only one
        // of them, so overfeed reaches 2 rather than 3.
        tick(level, 1);
        assertEquals("1/2", charges(ghast));
    }

    @Test
    void membraneHealingAppliesEveryDuePointInOneTick() {
        ghast.setHealth(10.0F);
        energy.happyGhastsPlus$scheduleHealing(4, 2);
        tick(level, 1);
        // After a single tick, health reads 13 from 10, so several due points land in the same
        // tick, unlike energy charges, which land one per tick.
        assertEquals(13.0F, ghast.getHealth());
    }

    @Test
    void riderFiresAnOverfedFireballAlongTheirLookThenWaitsOutTheCooldown() {
        energy.happyGhastsPlus$addFireballEnergy();
        energy.happyGhastsPlus$addFireballEnergy();
        energy.happyGhastsPlus$addFireballOverfeed(2);
        rider.setYRot(90.0F);
        assertTrue(energy.happyGhastsPlus$fireFireball(rider));
        LargeFireball fireball = (LargeFireball) level.entities.getLast();
        // With two overfeed, power is base 1 + 2 × 1 = 3, from calculateExplosionPower with the
        // defaults.
        assertEquals(3, fireball.explosionPower);
        // A yaw of 90 faces -x, so the fireball starts 4 blocks out along that axis.
        assertEquals(-4.0, fireball.position().x, 1.0E-9);
        // The shot spends one energy and all overfeed, which leaves 1/0.
        assertEquals("1/0", charges(ghast));
        tick(level, 9);
        // The firing animation lasts the default 10 ticks, so the ghast is still firing after 9
        // ticks and done at 10.
        assertTrue(energy.happyGhastsPlus$isFiringFireball());
        tick(level, 1);
        assertFalse(energy.happyGhastsPlus$isFiringFireball());
        // Ten ticks into the default 40-tick cooldown, a shot is refused even with one energy
        // left. After 30 more ticks the cooldown is over, and the ghast fires.
        assertFalse(energy.happyGhastsPlus$fireFireball(rider));
        tick(level, 30);
        assertTrue(energy.happyGhastsPlus$fireFireball(rider));
    }

    @Test
    void fireballIsRefusedWithoutEnergyToAPassengerOnTheClientOrWhileDisabled() {
        assertFalse(energy.happyGhastsPlus$fireFireball(rider));
        energy.happyGhastsPlus$addFireballEnergy();
        ServerPlayer passenger = new ServerPlayer(level);
        passenger.startRiding(ghast);
        // A second player seated on the ghast cannot fire, even though energy is now 1.
        assertFalse(energy.happyGhastsPlus$fireFireball(passenger));
        HappyGhast clientGhast = spawn(new Level(true, OVERWORLD));
        passenger.startRiding(clientGhast);
        ((HappyGhastEnergyAccess) clientGhast).happyGhastsPlus$addFireballEnergy();
        // On a client-side world the shot is refused even with energy.
        assertFalse(((HappyGhastEnergyAccess) clientGhast).happyGhastsPlus$fireFireball(passenger));
        config.enabled = false;
        // With the mod disabled, even the rider is refused.
        assertFalse(energy.happyGhastsPlus$fireFireball(rider));
    }

    @Test
    void regenerationFollowsTheConfiguredRatesOrTheGameWhileDisabled() {
        ghast.setHealth(10.0F);
        tick(level, 600);
        level.setRainLevel(1.0F);
        tick(level, 60);
        // 600 dry ticks followed by 60 rainy ones together bring health from 10 to 12.
        assertEquals(12.0F, ghast.getHealth());
        level.setBlockAndUpdate(ghast.blockPosition(), Blocks.WATER.defaultBlockState());
        config.waterHealing = 2.0;
        tick(level, 20);
        // In water with waterHealing at 2.0, 20 ticks add 2 health.
        assertEquals(14.0F, ghast.getHealth());
        config.enabled = false;
        level.setRainLevel(0.0F);
        tick(level, 20);
        // With the mod disabled and the rain off, the ghast still heals 1 point in these 20 ticks.
        assertEquals(15.0F, ghast.getHealth());
    }

    @Test
    void moistureRefillsBeforeFireDrainsItAndRidingHardOrTheNetherDrainsMore() {
        Consumer<HappyGhast> onFire = target -> target.setRemainingFireTicks(100);
        // Water refills 10 a second, which is +0.5 a tick, reported as 500. Burning subtracts
        // nothing while the ghast is being refilled.
        assertEquals(500, moistureChange(OVERWORLD, RAIN, onFire.andThen(target ->
            target.level().setBlockAndUpdate(target.blockPosition(), Blocks.WATER.defaultBlockState()))));
        // Rain alone refills 2 a second, or +100 in thousandths, again with no fire drain.
        assertEquals(100, moistureChange(OVERWORLD, RAIN, onFire));
        // Snow refills 1 a second, giving +50.
        assertEquals(50, moistureChange(OVERWORLD, SNOW, onFire));
        // With nothing falling, a campfire at (1,2,1) brings the fire drain of 5 a second, giving
        // -250. The Nether does not double this drain, and no idle drain is added on top.
        assertEquals(-250, moistureChange(NETHER, NONE, target ->
            target.level().setBlockAndUpdate(new BlockPos(1, 2, 1), Blocks.CAMPFIRE.defaultBlockState())));
        Consumer<HappyGhast> ridden = target -> rider.startRiding(target);
        // Ridden with no key held counts as idle: 0.1 a second gives -5.
        assertEquals(-5, moistureChange(OVERWORLD, NONE, ridden));
        // The Nether doubles the idle drain to -10.
        assertEquals(-10, moistureChange(NETHER, NONE, ridden));
        // Firing counts as active: 0.5 a second gives -25.
        assertEquals(-25, moistureChange(OVERWORLD, NONE, ridden.andThen(target -> {
            ((HappyGhastEnergyAccess) target).happyGhastsPlus$addFireballEnergy();
            ((HappyGhastEnergyAccess) target).happyGhastsPlus$fireFireball(rider);
        })));
        rider.setLastClientInput(new Input(false, false, false, false, false, false, true));
        // Sprint alone marks input as active, so the same ridden set-up now drains -25.
        assertEquals(-25, moistureChange(OVERWORLD, NONE, ridden));
    }

    @Test
    void moistureStaysWithinBoundsAndHoldsWhileDisabled() {
        moisture.happyGhastsPlus$setMoisture(95.0F);
        // From 95, adding 0 changes nothing and returns false.
        assertFalse(moisture.happyGhastsPlus$addMoisture(0.0F));
        assertTrue(moisture.happyGhastsPlus$addMoisture(10.0F));
        // The first add of 10 returns true because moisture rose, although only as far as the top.
        // A second add, made at the top, returns false.
        assertFalse(moisture.happyGhastsPlus$addMoisture(10.0F));
        moisture.happyGhastsPlus$setMoisture(-5.0F);
        config.enableMoisture = false;
        level.setRainLevel(1.0F);
        tick(level, 1);
        // The -5 reads back as 0, and the rainy tick added nothing because moisture is disabled.
        assertEquals(0.0F, moisture.happyGhastsPlus$getMoisture());
    }

    @Test
    void dryGhastTakesDamageEveryTwentyTicksButKeepsOneHealth() {
        moisture.happyGhastsPlus$setMoisture(0.0F);
        ghast.setHealth(2.5F);
        tick(level, 19);
        assertEquals(2.5F, ghast.getHealth());
        tick(level, 1);
        // At zero moisture, no damage falls for 19 ticks, and 1 point falls on tick 20.
        assertEquals(1.5F, ghast.getHealth());
        tick(level, 40);
        // Two more 20-tick hits would take health to -0.5, but it stops at 1.0.
        assertEquals(1.0F, ghast.getHealth());
    }

    @Test
    void loadReadsWhatWasSavedAndReplacesTheQueueSortedWithDefaultsForMissingKeys() {
        energy.happyGhastsPlus$addFireballOverfeed(2);
        moisture.happyGhastsPlus$setMoisture(40.0F);
        energy.happyGhastsPlus$scheduleFireballEnergy(1, 5);
        energy.happyGhastsPlus$scheduleHealing(1, 5);
        ValueOutput output = new ValueOutput();
        ghast.saveWithoutId(output);
        HappyGhast loaded = spawn(level);
        loaded.setHealth(10.0F);
        // The saved overfeed, moisture and both pending schedules carry over to the second ghast.
        loaded.load(new ValueInput(output.values()));
        assertEquals(40.0F, ((HappyGhastMoistureAccess) loaded).happyGhastsPlus$getMoisture());
        // An entry without a tick never comes due.
        List<Map<String, Object>> queue = List.of(Map.of("Tick", 4L), Map.of(), Map.of("Tick", 3L));
        ghast.load(new ValueInput(Map.of("HappyGhastsPlusPhantomMembraneEnergyTicks", queue)));
        // Keys absent from the input take their defaults: moisture returns to 100, and overfeed
        // drops to 0.
        assertEquals(100.0F, moisture.happyGhastsPlus$getMoisture());
        tick(level, 3);
        // After 3 ticks only the Tick 3 entry has landed, although it was listed last, so load
        // orders the queue by tick.
        assertEquals("1/0", charges(ghast));
        tick(level, 100);
        // The loaded ghast ends with its saved overfeed of 2 plus one energy from the saved
        // schedule.
        assertEquals("1/2", charges(loaded));
        // The saved healing point has come due, taking health from 10 to 11.
        assertEquals(11.0F, loaded.getHealth());
        // The ghast ends at 2/0, not 3/0. Its earlier energy schedule was replaced by the loaded
        // queue, and the entry without a tick never lands.
        assertEquals("2/0", charges(ghast));
    }
}
