// Stand-in for the game's tag: here it holds its members.
package net.minecraft.tags;

import java.util.List;

public record TagKey<T>(List<T> members) {
}
