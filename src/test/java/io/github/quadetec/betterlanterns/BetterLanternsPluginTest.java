/*
 * Runs BetterLanterns in the server stand-in as the host does: loaded from plugin.yml, enabled,
 * then driven by events through the plugin manager, ticks, chunk loads, joins, crafting grids and
 * the help command. One test a job of the project, then the rules the jobs rest on.
 */
package io.github.quadetec.betterlanterns;

import static org.bukkit.event.entity.CreatureSpawnEvent.SpawnReason.NATURAL;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.format.NamedTextColor;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.data.BlockData;
import org.bukkit.block.data.type.Candle;
import org.bukkit.block.data.type.Light;
import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Under JUnit's default lifecycle each test gets a new instance, so each test has its own Server,
 * world and plugin, and start runs again before it.
 */
final class BetterLanternsPluginTest {
    private final Server server = new Server();
    private final World world = server.createWorld();
    private Player player;
    private Plugin plugin;
    /**
     * Built on the plugin's namespace with the key soul_candle; the tests use it to make soul
     * candle items and to check that the plugin's crafted items count as soul candles.
     */
    private SoulItems soul;
    /**
     * The chunk data key that holds saved lights as text rows; tests read it after unloads and
     * write bad rows into it directly.
     */
    private NamespacedKey lightsKey;

    @BeforeEach void start() {
        // Chunks -1 to 1 cover blocks -16 to 31 on x and z. They are loaded before the plugin is
        // loaded, so the plugin has to find them when it is enabled.
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) world.loadChunk(x, z);
        // This player is online before enable, so the recipe test can check that players who
        // joined earlier also get the recipes.
        player = server.join(new Location(world, 0, 64, 0));
        plugin = server.getPluginManager().loadPlugin(getClass().getClassLoader());
        server.getPluginManager().enablePlugin(plugin);
        soul = new SoulItems(new NamespacedKey(plugin, "soul_candle"));
        lightsKey = new NamespacedKey(plugin, "managed_lights");
    }

    @Test void enableFeedsLoadedChunksAndDisableRevertsEverything() {
        // The lantern is set without a place event, so only the plugin's handling of already
        // loaded chunks over the next 20 ticks can light (1,64,0).
        world.getBlockAt(0, 64, 0).setType(Material.LANTERN, false);
        ticks(20);
        assertEquals(15, level(1, 64, 0));
        assertNull(server.getRecipe(NamespacedKey.minecraft("lantern")));
        assertNotNull(server.getHelpMap().getHelpTopic("BetterLanterns"));

        // Disabling must undo everything: the light block turns back to air, the chunk's saved
        // rows are cleared, the vanilla recipe returns and the plugin's lantern recipe is gone.
        server.getPluginManager().disablePlugin(plugin);
        assertEquals(Material.AIR, world.getBlockAt(1, 64, 0).getType());
        assertNull(world.getChunkAt(0, 0).getPersistentDataContainer().get(lightsKey, PersistentDataType.STRING));
        assertNotNull(server.getRecipe(NamespacedKey.minecraft("lantern")));
        assertNull(server.getRecipe(new NamespacedKey(plugin, "lantern")));
    }

    @Test void placedLanternLightsTheAirWithinThreeStepsAndFollowsWalls() {
        place(0, 64, 0, Material.LANTERN.createBlockData(), new ItemStack(Material.LANTERN));
        ticks(3);
        // Steps are counted along the grid: (3,64,0) and (1,65,1) are both three steps from the
        // lantern, while (4,64,0) and (2,65,1) are four and stay dark.
        assertEquals(15, level(3, 64, 0));
        assertEquals(15, level(1, 65, 1));
        assertEquals(0, level(4, 64, 0));
        assertEquals(0, level(2, 65, 1));

        // With stone at (1,64,0), the shortest way to (2,64,0) goes over the top through (0,65,0),
        // (1,65,0) and (2,65,0). That is four steps, so (2,64,0) goes dark.
        place(1, 64, 0, Material.STONE.createBlockData(), new ItemStack(Material.STONE));
        ticks(3);
        assertEquals(0, level(2, 64, 0));
        breakBlock(world.getBlockAt(0, 64, 0));
        ticks(3);
        assertEquals(Material.AIR, world.getBlockAt(0, 65, 0).getType());
    }

    @Test void chunkLoadsScanTheirLanternsAndRevertTheSavedLights() {
        // Block 88 lies in chunk 5 (88 >> 4 = 5). That chunk is not loaded yet, so the lantern can
        // only be found when the chunk loads.
        world.getBlockAt(88, 64, 88).setType(Material.LANTERN, false);
        world.loadChunk(5, 5);
        ticks(10);
        assertEquals(15, level(89, 64, 88));

        // Unloading leaves the light block in the world but writes it to the chunk's data. The
        // next load first puts back the saved air, then relights within two ticks.
        world.unloadChunk(5, 5);
        assertEquals(15, level(89, 64, 88));
        assertNotNull(world.getChunkAt(5, 5).getPersistentDataContainer().get(lightsKey, PersistentDataType.STRING));
        world.loadChunk(5, 5);
        assertEquals(Material.AIR, world.getBlockAt(89, 64, 88).getType());
        ticks(2);
        assertEquals(15, level(89, 64, 88));

        // A saved row with level 99 is out of range, so loading that chunk is expected to fail
        // with IllegalStateException.
        world.getChunkAt(6, 6).getPersistentDataContainer().set(lightsKey, PersistentDataType.STRING, "1,64,1,AIR,99");
        assertThrows(IllegalStateException.class, () -> world.loadChunk(6, 6));
    }

    @Test void lanternStopsOnlyNaturalHostileSpawnsItCanSeeWithin24Blocks() {
        world.getBlockAt(0, 64, 0).setType(Material.LANTERN, false);
        ticks(10);
        // This spot is about ten blocks from the lantern. A hostile natural spawn here is
        // cancelled, while a non-hostile one, or one with reason SPAWNER, still spawns.
        Location near = new Location(world, 10.5, 64, 0.5);
        assertNull(world.spawnCreature(near, true, NATURAL));
        assertNotNull(world.spawnCreature(near, false, NATURAL));
        assertNotNull(world.spawnCreature(near, true, CreatureSpawnEvent.SpawnReason.SPAWNER));
        // At x 25.5 the spawn is about 25 blocks from the lantern's center (0.5,64.5,0.5), beyond
        // the 24-block reach.
        assertNotNull(world.spawnCreature(new Location(world, 25.5, 64, 0.5), true, NATURAL));
        // Stone at (5,64,0) blocks the line between the lantern and the near spot, so the spawn
        // stopped before now goes through.
        world.getBlockAt(5, 64, 0).setType(Material.STONE, false);
        assertNotNull(world.spawnCreature(near, true, NATURAL));
    }

    @Test void recipesReplaceTheVanillaLanternsAndAreDiscovered() {
        ItemStack candle = new ItemStack(Material.CANDLE), gold = new ItemStack(Material.GOLD_NUGGET);
        ItemStack iron = new ItemStack(Material.IRON_NUGGET), pane = new ItemStack(Material.GLASS_PANE);
        // The grid is read row by row from the top left. Candles in a plus shape with soul sand
        // below the middle give four soul candles.
        ItemStack soulCandle = craft(null, candle, null, candle, candle, candle, null, new ItemStack(Material.SOUL_SAND), null);
        assertEquals(4, soulCandle.getAmount());
        assertEquals(Component.text("Soul Candle", NamedTextColor.AQUA), soulCandle.getItemMeta().displayName());
        assertTrue(soul.isSoul(soulCandle));
        assertEquals(Material.LANTERN, craft(gold, candle, gold, iron, pane, iron, iron, iron, iron).getType());
        // This grid differs from the lantern's only in the top middle slot, where the soul candle
        // crafted above replaces the plain candle.
        assertEquals(Material.SOUL_LANTERN, craft(gold, soulCandle, gold, iron, pane, iron, iron, iron, iron).getType());
        // The vanilla shape, nuggets around a torch, crafts nothing while the plugin is enabled.
        assertNull(craft(iron, iron, iron, iron, new ItemStack(Material.TORCH), iron, iron, iron, iron));

        Player joined = server.join(new Location(world, 0, 64, 0));
        for (String key : List.of("lantern", "soul_candle", "soul_lantern")) {
            assertTrue(player.hasDiscoveredRecipe(new NamespacedKey(plugin, key)));
            assertTrue(joined.hasDiscoveredRecipe(new NamespacedKey(plugin, key)));
        }
    }

    @Test void soulCandleIsLitByFlintAndSteelAndPutOutByHand() {
        Block block = place(0, 64, 0, candles(4), soul.candle(1)).getBlock();
        ItemStack flint = new ItemStack(Material.FLINT_AND_STEEL);
        // Flint and steel cancels the vanilla use, plays its sound once and costs one point of
        // durability.
        assertTrue(interact(block, flint, EquipmentSlot.HAND).isCancelled());
        assertEquals(List.of(Sound.ITEM_FLINTANDSTEEL_USE), world.sounds);
        assertEquals(1, flint.getDurability());
        ticks(10);
        // Four candles give level 11 one step away and nothing at two. In the tests below, two
        // candles give 5 and one gives 2.
        assertEquals(11, level(1, 64, 0));
        assertEquals(0, level(2, 64, 0));
        assertEquals(4, world.particles.size());

        // An empty main hand puts the candle out, and its light is gone within three ticks.
        interact(block, null, EquipmentSlot.HAND);
        ticks(3);
        assertEquals(0, level(1, 64, 0));
    }

    @Test void plainAndSoulCandlesDoNotMix() {
        Block soulBlock = place(0, 64, 0, candles(1), soul.candle(1)).getBlock();
        Block plain = place(2, 64, 0, candles(1), new ItemStack(Material.CANDLE)).getBlock();
        // Adding a plain candle to a soul candle is refused, and place restores the block, so it
        // still holds one candle.
        assertTrue(place(0, 64, 0, candles(2), new ItemStack(Material.CANDLE)).isCancelled());
        assertEquals(1, ((Candle) soulBlock.getBlockData()).getCandles());
        assertTrue(place(2, 64, 0, candles(2), soul.candle(1)).isCancelled());
        assertTrue(interact(soulBlock, new ItemStack(Material.CANDLE), EquipmentSlot.HAND).isCancelled());
        player.setSneaking(true);
        // A sneaking click with a soul candle on a plain candle is not cancelled.
        assertFalse(interact(plain, soul.candle(1), EquipmentSlot.HAND).isCancelled());
        world.getBlockAt(4, 64, 0).setType(Material.CAKE, false);
        assertTrue(interact(world.getBlockAt(4, 64, 0), soul.candle(1), EquipmentSlot.HAND).isCancelled());
        // Each of the four refusals above sent one message; the last one names the cake.
        assertEquals(4, player.messages.size());
        assertTrue(player.messages.get(3).toString().contains("not on a cake"));
    }

    @Test void soulCandlesDropAsSoulCandlesAndKeepTheirStateThroughAnUnload() {
        Block block = place(0, 64, 0, candles(2), soul.candle(1)).getBlock();
        interact(block, new ItemStack(Material.FLINT_AND_STEEL), EquipmentSlot.HAND);
        // The lit state must survive an unload and a reload, so the two candles still give level
        // 5.
        world.unloadChunk(0, 0);
        world.loadChunk(0, 0);
        ticks(10);
        assertEquals(5, level(1, 64, 0));

        breakBlock(block);
        // The break yields two candle stacks. Only the stack whose count matches the block's two
        // candles comes back as soul candles, and its amount is kept.
        List<Item> drops = List.of(new Item(block.getLocation(), new ItemStack(Material.CANDLE, 3)),
                new Item(block.getLocation(), new ItemStack(Material.CANDLE, 2)));
        server.getPluginManager().callEvent(new BlockDropItemEvent(block, drops));
        assertFalse(soul.isSoul(drops.get(0).getItemStack()));
        assertTrue(soul.isSoul(drops.get(1).getItemStack()));
        assertEquals(2, drops.get(1).getItemStack().getAmount());
        // A later candle drop at the same spot is expected to stay plain.
        assertFalse(soul.isSoul(world.dropItem(block.getLocation(), new ItemStack(Material.CANDLE)).getItemStack()));

        Block popped = place(3, 64, 0, candles(1), soul.candle(1)).getBlock();
        // This candle is removed without a break event, as when it pops off. A candle item spawned
        // inside its block space must still become a soul candle.
        popped.setType(Material.AIR, true);
        assertTrue(soul.isSoul(world.dropItem(popped.getLocation().add(0.5, 0.2, 0.5), new ItemStack(Material.CANDLE)).getItemStack()));
    }

    @Test void helpShowsTheGuideTheAdminBlockOnlyWithItsPermissionAndTheLinks() {
        server.dispatchCommand(player, "help BetterLanterns");
        // The full text arrives as one legacy-coloured string headed by the bold gold name.
        // Without the admin permission it has no admin section.
        String text = (String) player.messages.get(0);
        assertTrue(text.startsWith("\u00a76\u00a7lBetterLanterns\n"));
        assertFalse(text.contains("Admin") || text.contains("[admin"));
        assertEquals(1, player.messages.size());
        // The clickable repository link arrives one tick later, as a separate component message.
        ticks(1);
        assertEquals(ClickEvent.openUrl(HelpGuide.REPOSITORY + "/tree/main/betterlanterns"),
                ((Component) player.messages.get(1)).children().get(0).clickEvent());

        // As an operator the player sees the red Admin section. The console, which holds every
        // permission, sees it too, and its text ends on the issues link.
        player.setOp(true);
        server.dispatchCommand(player, "help BetterLanterns");
        assertTrue(((String) player.messages.get(2)).contains("\u00a7cAdmin"));
        String console = server.getHelpMap().getHelpTopic("BetterLanterns").getFullText(server.getConsoleSender());
        assertTrue(console.contains("\u00a7cAdmin"));
        assertTrue(console.endsWith("Report an issue: \u00a7f" + HelpGuide.REPOSITORY + "/issues"));
    }

    @Test void chunkRecordsRejectMalformedRowsAndReadBackWhatTheyWrote() {
        var records = new ChunkRecords(lightsKey, new NamespacedKey(plugin, "soul_candles"));
        Chunk chunk = world.getChunkAt(-2, 3);
        // Chunk (-2,3) spans x -32 to -17 and z 48 to 63, so (-27,64,60) is inside and (0,64,0) is
        // not. Writing keeps only the inside entry.
        var inside = new Position(world.getUID(), -27, 64, 60);
        var outside = new Position(world.getUID(), 0, 64, 0);
        records.lights(chunk, Map.of(inside, new ChunkRecords.SavedLight(Material.AIR, 7),
                outside, new ChunkRecords.SavedLight(Material.AIR, 15)));
        assertEquals(Map.of(inside, new ChunkRecords.SavedLight(Material.AIR, 7)), records.lights(chunk));
        records.candles(chunk, Map.of(inside, new ChunkRecords.CandleState(true)));
        assertEquals(Map.of(inside, new ChunkRecords.CandleState(true)), records.candles(chunk));

        // Each row is rejected: one has no level, one has material STONE, levels 0 and 16 fall
        // outside 1 to 15, 16 is past the chunk's local x range, and 320 is the world's exclusive
        // top.
        for (String row : List.of("5,64,12,AIR", "5,64,12,STONE,15", "5,64,12,AIR,0", "5,64,12,AIR,16",
                "16,64,12,AIR,15", "5,320,12,AIR,15")) {
            chunk.getPersistentDataContainer().set(lightsKey, PersistentDataType.STRING, row);
            assertThrows(IllegalStateException.class, () -> records.lights(chunk), row);
        }
        chunk.getPersistentDataContainer().set(new NamespacedKey(plugin, "soul_candles"), PersistentDataType.STRING, "5,64,12,yes");
        assertThrows(IllegalStateException.class, () -> records.candles(chunk));
    }

    @Test void overlappingHalosKeepTheBrighterLevelAndFallBackWhenOneGoes() {
        Block candle = place(0, 64, 0, candles(4), soul.candle(1)).getBlock();
        interact(candle, new ItemStack(Material.FLINT_AND_STEEL), EquipmentSlot.HAND);
        place(2, 64, 0, Material.LANTERN.createBlockData(), new ItemStack(Material.LANTERN));
        ticks(3);
        // Where the four-candle halo (11) and the lantern's (15) overlap, the brighter one wins.
        // With the lantern gone the block falls back to 11, and (3,64,0), lit only by the lantern,
        // goes dark.
        assertEquals(15, level(1, 64, 0));
        breakBlock(world.getBlockAt(2, 64, 0));
        ticks(3);
        assertEquals(11, level(1, 64, 0));
        assertEquals(0, level(3, 64, 0));
    }

    @Test void candleClicksThatLeaveItAlone() {
        Block block = place(0, 64, 0, candles(1), soul.candle(1)).getBlock();
        ItemStack charges = new ItemStack(Material.FIRE_CHARGE, 2);
        interact(block, charges, EquipmentSlot.HAND);
        // The fire charge lights the candle and uses up one of the two.
        assertEquals(1, charges.getAmount());
        // The off-hand click is cancelled, so the same right click does not act on the candle a
        // second time.
        assertTrue(interact(block, null, EquipmentSlot.OFF_HAND).isCancelled());
        ticks(2);
        player.setSneaking(true);
        // A sneaking empty-hand click is not cancelled and leaves the candle lit, so level 2
        // remains.
        assertFalse(interact(block, null, EquipmentSlot.HAND).isCancelled());
        ticks(2);
        assertEquals(2, level(1, 64, 0));

        player.setSneaking(false);
        Candle wet = (Candle) block.getBlockData();
        wet.setWaterlogged(true);
        // Waterlogging takes the light away, and flint and steel on the wet candle is then left
        // uncancelled.
        block.setBlockData(wet, true);
        ticks(10);
        assertEquals(0, level(1, 64, 0));
        assertFalse(interact(block, new ItemStack(Material.FLINT_AND_STEEL), EquipmentSlot.HAND).isCancelled());
    }

    private void ticks(int count) {
        for (int i = 0; i < count; i++) server.tick();
    }

    private int level(int x, int y, int z) {
        // A block that is not a light block reads as 0, so 0 means there is no light block there.
        return world.getBlockAt(x, y, z).getBlockData() instanceof Light light ? light.getLevel() : 0;
    }

    private static Candle candles(int count) {
        // Placing candles(2) where one candle stands imitates adding a second candle to it.
        var data = new Candle();
        data.setCandles(count);
        return data;
    }

    private ItemStack craft(ItemStack... grid) {
        // The nine slots are read row by row. The result comes from the first shaped recipe that
        // fits, or null when none does.
        Recipe recipe = server.getCraftingRecipe(grid, world);
        return recipe == null ? null : recipe.getResult();
    }

    /** As the server places a block: it changes first, and a cancelled event puts the old one back. */
    private BlockPlaceEvent place(int x, int y, int z, BlockData data, ItemStack item) {
        Block block = world.getBlockAt(x, y, z);
        // The state is taken before the change, so a cancelled event can restore it and the event
        // can report what was replaced.
        BlockState replaced = block.getState();
        block.setBlockData(data, true);
        var event = new BlockPlaceEvent(block, replaced, player, item, true);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) block.setBlockData(replaced.getBlockData(), true);
        return event;
    }

    private void breakBlock(Block block) {
        var event = new BlockBreakEvent(block);
        server.getPluginManager().callEvent(event);
        // Listeners see the block still in place; it becomes air only if no listener cancelled the
        // break.
        if (!event.isCancelled()) block.setType(Material.AIR, true);
    }

    private PlayerInteractEvent interact(Block block, ItemStack item, EquipmentSlot hand) {
        // Always a right click on the block; the event is returned so a test can check whether it
        // was cancelled.
        var event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, item, block, hand);
        server.getPluginManager().callEvent(event);
        return event;
    }
}
