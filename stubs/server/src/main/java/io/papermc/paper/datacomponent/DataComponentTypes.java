// Stand-in for the game server's item data components the plug-in sets.
package io.papermc.paper.datacomponent;

public final class DataComponentTypes {
    private DataComponentTypes() {}
    public static final DataComponentType.Valued<Integer> MAX_STACK_SIZE = new DataComponentType.Valued<>("max_stack_size");
}
