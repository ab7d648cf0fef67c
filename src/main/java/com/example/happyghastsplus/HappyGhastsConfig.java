/*
 * Loads the mod's settings once from happyghastsplus.json in the loader's config folder into a
 * Values object, writing a file of defaults when none exists, and caches that object in a static
 * field. Callers read and may assign its public fields, so a change made through get is seen by
 * every later reader. Edits to the file after the first load are not seen, because nothing here
 * clears the cache.
 */
package com.example.happyghastsplus;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class HappyGhastsConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static Values values;

    // Read once, on first use; the mod reads these values live.
    public static Values get() {
        if (values == null) {
            values = load(FabricLoader.getInstance().getConfigDir().resolve("happyghastsplus.json"));
        }
        return values;
    }

    static Values load(Path file) {
        try {
            if (Files.notExists(file)) {
                // The defaults are written out so a player has a file to edit.
                Values defaults = new Values();
                // Creates the config folder and any missing parents before writing, which a fresh
                // temporary folder needs.
                Files.createDirectories(file.getParent());
                Files.writeString(file, GSON.toJson(defaults));
                return defaults;
            }

            // Gson fills a freshly constructed Values, so a key missing from the file keeps its default.
            try (Reader reader = Files.newBufferedReader(file)) {
                return GSON.fromJson(reader, Values.class);
            }
        } catch (IOException exception) {
            // Read and write failures are rethrown unchecked, so get passes them to its caller
            // without declaring IOException.
            throw new UncheckedIOException(exception);
        }
    }

    /**
     * Public mutable fields whose initializers are the defaults. Gson matches JSON keys to these
     * field names exactly, so a misspelled key is ignored and the field keeps its default.
     */
    public static final class Values {
        public boolean enabled = true;
        public double waterHealing = 1.0;
        public double rainOrSnowHealing = 1.0;
        public int maxFireballEnergy = 3;
        public boolean enableFireballOverfeed = true;
        public int maxFireballOverfeed = 5;
        public int fireballExplosionPower = 1;
        public int overfeedExplosionPowerPerPoint = 1;
        public int fireballCooldownTicks = 40;
        public int firingAnimationTicks = 10;
        public boolean enableMoisture = true;
        public double waterMoistureReplenishPerSecond = 10.0;
        public double rainMoistureReplenishPerSecond = 2.0;
        public double snowMoistureReplenishPerSecond = 1.0;
        public double fireOrLavaMoistureDepletionPerSecond = 5.0;
        public double activeMoistureDepletionPerSecond = 0.5;
        public double passiveMoistureDepletionPerSecond = 0.1;
        public double netherMoistureDepletionMultiplier = 2.0;
    }
}
