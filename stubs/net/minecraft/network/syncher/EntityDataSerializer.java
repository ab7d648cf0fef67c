// Stand-in for the game's synced data value type.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
