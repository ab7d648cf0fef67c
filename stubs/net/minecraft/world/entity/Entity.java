// Stand-in for the game's entity: ticks, position, facing, passengers, water, lava, fire, synced data, saving.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {
    public int tickCount;
    private final Level level;
    private final float width;
    private final float height;
    private final SynchedEntityData entityData;
    private final RandomSource random = new RandomSource();
    private final List<Entity> passengers = new ArrayList<>();
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private float yRot;
    private int remainingFireTicks;

    protected Entity(Level level, float width, float height) {
        this.level = level;
        this.width = width;
        this.height = height;
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder();
        defineSynchedData(builder);
        entityData = builder.build();
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    public void saveWithoutId(ValueOutput output) {
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        readAdditionalSaveData(input);
    }

    public void tick() {
        tickCount++;
        remainingFireTicks = Math.max(0, remainingFireTicks - 1);
    }

    public Level level() {
        return level;
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    public RandomSource getRandom() {
        return random;
    }

    /**
     * A new set per call; the game returns the level's shared one.
     */
    public DamageSources damageSources() {
        return new DamageSources();
    }

    public void setPos(Vec3 position) {
        this.position = position;
    }

    public Vec3 position() {
        return position;
    }

    public double getX() {
        return position.x;
    }

    public double getY(double heightScale) {
        return position.y + height * heightScale;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 getEyePosition() {
        return new Vec3(position.x, getY(0.85D), position.z);
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public AABB getBoundingBox() {
        return new AABB(position.x - width / 2, position.y, position.z - width / 2,
            position.x + width / 2, position.y + height, position.z + width / 2);
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    // Yaw 0 faces +z and yaw 90 faces -x.
    public Vec3 getLookAngle() {
        // Pitch is ignored, so y stays 0; the game's look angle also tilts with pitch.
        double radians = Math.toRadians(yRot);
        return new Vec3(-Math.sin(radians), 0.0D, Math.cos(radians));
    }

    /**
     * Ignores partialTick, which the game uses to blend between rotations.
     */
    public Vec3 getViewVector(float partialTick) {
        return getLookAngle();
    }

    /**
     * Only joins the vehicle's list, with none of the game's riding checks and no link back to the
     * vehicle.
     */
    public boolean startRiding(Entity vehicle) {
        return vehicle.passengers.add(this);
    }

    public List<Entity> getPassengers() {
        return passengers;
    }

    public boolean hasPassenger(Predicate<Entity> predicate) {
        return passengers.stream().anyMatch(predicate);
    }

    public Entity getControllingPassenger() {
        return !passengers.isEmpty() && passengers.getFirst() instanceof Player player ? player : null;
    }

    /**
     * Tests one block at the feet; the game checks fluid over the bounding box.
     */
    public boolean isInWater() {
        return level.getBlockState(blockPosition()).is(Blocks.WATER);
    }

    public boolean isUnderWater() {
        return level.getBlockState(BlockPos.containing(getEyePosition())).is(Blocks.WATER);
    }

    public boolean isInLava() {
        return level.getBlockState(blockPosition()).is(Blocks.LAVA);
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }
}
