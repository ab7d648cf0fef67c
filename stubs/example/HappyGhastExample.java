// Stands in for the game's part of a session: a ridden happy ghast fires, then flies out of rain and in it.
package example;

import com.example.happyghastsplus.HappyGhastEnergyAccess;
import com.example.happyghastsplus.HappyGhastMoistureAccess;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.happyghast.HappyGhast;
import net.minecraft.world.entity.projectile.hurtingprojectile.LargeFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class HappyGhastExample {
    public static void main(String[] args) {
        ServerLevel level = new ServerLevel(Level.OVERWORLD, new Biome(Biome.Precipitation.RAIN));
        HappyGhast ghast = new HappyGhast(level);
        ServerPlayer rider = new ServerPlayer(level);
        level.addFreshEntity(ghast);
        rider.startRiding(ghast);
        ghast.setHealth(10.0F);
        HappyGhastEnergyAccess energy = (HappyGhastEnergyAccess) ghast;
        HappyGhastMoistureAccess moisture = (HappyGhastMoistureAccess) ghast;
        moisture.happyGhastsPlus$setMoisture(50.0F);
        energy.happyGhastsPlus$addFireballEnergy();
        energy.happyGhastsPlus$addFireballOverfeed(3);
        energy.happyGhastsPlus$fireFireball(rider);
        System.out.println("fireball power " + ((LargeFireball) level.entities.getLast()).explosionPower);
        energy.happyGhastsPlus$scheduleFireballEnergy(2, 40);
        for (int tick = 1; tick <= 120; tick++) {
            level.setRainLevel(tick > 60 ? 1.0F : 0.0F);
            level.tick();
            if (tick % 30 == 0) {
                System.out.printf("tick %d: energy %d, overfeed %d, moisture %.2f, health %.1f%n", tick,
                    energy.happyGhastsPlus$getFireballEnergy(), energy.happyGhastsPlus$getFireballOverfeed(),
                    moisture.happyGhastsPlus$getMoisture(), ghast.getHealth());
            }
        }
    }
}
