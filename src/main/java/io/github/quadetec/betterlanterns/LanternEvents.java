/*
 * Keeps the LanternEngine's record of lanterns, soul candles and their lit state in step with the
 * world by turning server events into engine calls. Chunk loads and unloads pass straight through.
 * Placement and interaction handlers decide soul-candle state and stop the two candle kinds from
 * mixing. Drop handlers turn plain candle drops from a recorded soul block into soul candles.
 * Every block-changing event funnels into observe, which flags a change at once and re-reads the
 * block one tick later through nextTick; pending and handledInteractions carry state across that
 * tick.
 */
package io.github.quadetec.betterlanterns;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.data.type.Candle;
import org.bukkit.entity.Item;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockDropItemEvent;
import org.bukkit.event.block.BlockExplodeEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockFromToEvent;
import org.bukkit.event.block.BlockPhysicsEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.block.BlockPistonRetractEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.world.ChunkLoadEvent;
import org.bukkit.event.world.ChunkUnloadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

final class LanternEvents implements Listener {

	private final LanternEngine engine;
	private final SoulItems items;
	/**
	 * Runs a task on the next server tick; both sets below rely on it to clear their entries one
	 * tick later.
	 */
	private final Consumer<Runnable> nextTick;
	/**
	 * Positions that already have a re-check queued by observe, so several events on one block in
	 * a tick queue only one task.
	 */
	private final Set<Position> pending = new HashSet<>();
	/**
	 * Players whose soul-candle click was handled this tick; a nextTick task queued in interact
	 * clears each entry.
	 */
	private final Set<UUID> handledInteractions = new HashSet<>();

	LanternEvents(LanternEngine engine, SoulItems items, Consumer<Runnable> nextTick) {
		this.engine = engine;
		this.items = items;
		this.nextTick = nextTick;
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void loaded(ChunkLoadEvent event) {
		engine.load(event.getChunk());
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void unloaded(ChunkUnloadEvent event) {
		engine.unload(event.getChunk());
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void spawn(CreatureSpawnEvent event) {
		if (engine.protects(event.getEntity(), event.getSpawnReason())) {
			event.setCancelled(true);
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void preventMixing(BlockPlaceEvent event) {
		// Read before the placement takes effect: placing a candle onto an existing candle
		// replaces that block, so the engine still holds the old block's soul flag. Cancelling
		// when the old block was a candle whose flag differs from the held item keeps a
		// soul-candle block from gaining plain candles, and the reverse.
		boolean wasSoul = engine.isSoul(Position.of(event.getBlockPlaced()));
		if (event.getBlockReplacedState().getType() == Material.CANDLE
				&& wasSoul != items.isSoul(event.getItemInHand())) {
			event.setCancelled(true);
			event.getPlayer().sendMessage("[betterlanterns] Soul candles and ordinary candles cannot share a block.");
		}
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void placed(BlockPlaceEvent event) {
		// canBuild is false when the placement is denied, so nothing is recorded for it.
		if (!event.canBuild())
			return;
		Position position = Position.of(event.getBlockPlaced());
		if (items.isSoul(event.getItemInHand()) && event.getBlockPlaced().getType() == Material.CANDLE) {
			// Reuses the lit state the engine already holds for this spot, so adding another soul
			// candle to a lit stack keeps it lit.
			engine.candle(position, engine.isLit(position));
		}
		observe(event.getBlockPlaced());
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void broken(BlockBreakEvent event) {
		observe(event.getBlock());
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void physics(BlockPhysicsEvent event) {
		observe(event.getBlock());
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void flowed(BlockFromToEvent event) {
		observe(event.getToBlock());
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void burned(BlockBurnEvent event) {
		observe(event.getBlock());
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void faded(BlockFadeEvent event) {
		observe(event.getBlock());
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void exploded(BlockExplodeEvent event) {
		event.blockList().forEach(this::observe);
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void exploded(EntityExplodeEvent event) {
		event.blockList().forEach(this::observe);
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void piston(BlockPistonExtendEvent event) {
		event.getBlocks().forEach(block -> {
			observe(block);
			// Moved blocks end up one step in the piston's direction, so both the old and the new
			// position are checked.
			observe(block.getRelative(event.getDirection()));
		});
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void piston(BlockPistonRetractEvent event) {
		event.getBlocks().forEach(block -> {
			observe(block);
			observe(block.getRelative(event.getDirection()));
		});
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void brokenDrops(BlockDropItemEvent event) {
		Position position = Position.of(event.getBlock());
		// Only drops from a recorded soul block are touched, and each plain candle stack is
		// converted only if claimCandleDrops grants its amount, so the engine decides how many
		// become soul candles.
		if (!engine.isSoul(position))
			return;
		for (Item item : event.getItems()) {
			if (item.getItemStack().getType() == Material.CANDLE && !items.isSoul(item.getItemStack())
					&& engine.claimCandleDrops(position, item.getItemStack().getAmount())) {
				item.setItemStack(items.candle(item.getItemStack().getAmount()));
			}
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
	public void dropped(ItemSpawnEvent event) {
		// Catches candles that appear as loose items instead of through BlockDropItemEvent. The
		// spot must no longer hold a candle block, must still be recorded as soul, and the claim
		// must be granted.
		if (event.getEntity().getItemStack().getType() == Material.CANDLE
				&& !items.isSoul(event.getEntity().getItemStack())
				&& event.getLocation().getBlock().getType() != Material.CANDLE
				&& engine.isSoul(Position.of(event.getLocation().getBlock()))
				&& engine.claimCandleDrops(Position.of(event.getLocation().getBlock()),
						event.getEntity().getItemStack().getAmount())) {
			event.getEntity().setItemStack(items.candle(event.getEntity().getItemStack().getAmount()));
		}
	}

	@EventHandler(priority = EventPriority.HIGHEST)
	public void interact(PlayerInteractEvent event) {
		// ignoreCancelled is off here, so this runs for cancelled events too and relies on
		// useInteractedBlock to skip clicks whose block interaction an earlier listener denied.
		if (event.getAction() != Action.RIGHT_CLICK_BLOCK || event.getClickedBlock() == null
				|| event.useInteractedBlock() == Event.Result.DENY)
			return;
		Block block = event.getClickedBlock();
		Position position = Position.of(block);

		boolean soulItem = items.isSoul(event.getItem());

		if (soulItem && block.getType() == Material.CAKE) {
			event.setCancelled(true);
			event.getPlayer().sendMessage("[betterlanterns] Place soul candles on a solid surface, not on a cake.");
			return;
		}

		if (block.getType() != Material.CANDLE)
			return;

		boolean soulBlock = engine.isSoul(position);
		// Clicking a candle with a candle of the other kind is blocked unless the player sneaks;
		// sneaking also skips every later step.
		if (event.getItem() != null && event.getItem().getType() == Material.CANDLE && soulItem != soulBlock
				&& !event.getPlayer().isSneaking()) {
			event.setCancelled(true);
			event.getPlayer().sendMessage("[betterlanterns] Soul candles and ordinary candles cannot share a block.");
			return;
		}

		// From here on, only recorded soul candles clicked without sneaking are lit or put out by
		// this handler.
		if (!soulBlock || event.getPlayer().isSneaking())
			return;
		// A player is handled at most once per tick, so the second hand's event is swallowed
		if (handledInteractions.contains(event.getPlayer().getUniqueId())) {
			event.setCancelled(true);
			return;
		}
		Material held = event.getItem() == null ? Material.AIR : event.getItem().getType();
		boolean ignition = held == Material.FLINT_AND_STEEL || held == Material.FIRE_CHARGE;
		// Only flint and steel, a fire charge or an empty hand act; any other held item leaves the
		// event alone.
		if (!ignition && held != Material.AIR)
			return;

		boolean lit = engine.isLit(position);
		// An ignition item lights an unlit candle and an empty hand puts out a lit one; the other
		// two pairings do nothing. Example: an empty hand on a lit candle gives ignition false and
		// lit true, so it goes on to extinguish.
		if (ignition && lit || !ignition && !lit)
			return;
		// Lighting needs item use to be allowed; putting a candle out by hand does not check it.
		if (event.useItemInHand() == Event.Result.DENY && ignition)
			return;

		Candle data = (Candle) block.getBlockData();
		// A waterlogged candle is never lit here.
		if (ignition && data.isWaterlogged())
			return;
		// Cancelling keeps the server's own handling of the click from also changing the block, so
		// the engine call below is the only change.
		event.setCancelled(true);
		UUID playerId = event.getPlayer().getUniqueId();
		handledInteractions.add(playerId);
		// The mark lasts until the next tick, long enough to swallow the second hand's event for
		// the same click.
		nextTick.accept(() -> handledInteractions.remove(playerId));
		engine.candle(position, ignition);
		block.getWorld().playSound(block.getLocation(),
				ignition ? Sound.ITEM_FLINTANDSTEEL_USE : Sound.BLOCK_CANDLE_EXTINGUISH, 1, 1);
		// Creative players keep their item. A fire charge loses one from its stack and flint and
		// steel takes one point of damage; the returned stack goes back into the hand that
		// clicked.
		if (ignition && event.getPlayer().getGameMode() != GameMode.CREATIVE) {
			ItemStack item = event.getItem();
			ItemStack remaining = held == Material.FIRE_CHARGE ? item.subtract(1) : item.damage(1, event.getPlayer());
			if (event.getHand() == EquipmentSlot.OFF_HAND)
				event.getPlayer().getInventory().setItemInOffHand(remaining);
			else
				event.getPlayer().getInventory().setItemInMainHand(remaining);
		}
	}

	/**
	 * Blocks that are not lanterns, not recorded as soul and not nearby one are ignored.
	 * engine.changed runs at once and again in the next-tick task. That task re-reads the block
	 * type after the event has taken effect, since MONITOR handlers of these events run before the
	 * world changes.
	 */
	private void observe(Block block) {
		Position position = Position.of(block);
		if (!LanternEngine.isLantern(block.getType()) && !engine.isSoul(position) && !engine.nearby(position))
			return;
		engine.changed(position);
		// A second event on the same position within a tick stops here, after changed, so only one
		// task is queued.
		if (!pending.add(position))
			return;
		nextTick.accept(() -> {
			pending.remove(position);
			World world = block.getWorld();
			// Shifting by 4 turns block coordinates into chunk coordinates, e.g. x = 37 gives
			// chunk 2 and x = -1 gives chunk -1; nothing is touched in an unloaded chunk.
			if (!world.isChunkLoaded(position.x() >> 4, position.z() >> 4))
				return;
			// A lantern is registered as a source. Any other non-candle block loses both its
			// source and its candle record. A candle keeps its records, so a still-standing stack
			// stays soul.
			if (LanternEngine.isLantern(block.getType()))
				engine.source(position, true);
			else if (block.getType() != Material.CANDLE) {
				engine.removeSource(position);
				engine.removeCandle(position);
			}
			engine.changed(position);
		});
	}
}
