package com.example.happyghastsplus;

import net.minecraft.server.level.ServerPlayer;

// Every happy ghast implements this through the energy mixin, so other code casts the ghast to it.
public interface HappyGhastEnergyAccess {

    int happyGhastsPlus$getFireballEnergy();

    boolean happyGhastsPlus$addFireballEnergy();

    int happyGhastsPlus$getFireballOverfeed();

    void happyGhastsPlus$setFireballOverfeed(int overfeed);

    boolean happyGhastsPlus$addFireballOverfeed(int amount);

    boolean happyGhastsPlus$isFiringFireball();

    void happyGhastsPlus$scheduleFireballEnergy(int amount, long durationTicks);

    void happyGhastsPlus$scheduleHealing(int amount, long durationTicks);

    boolean happyGhastsPlus$fireFireball(ServerPlayer rider);
}
