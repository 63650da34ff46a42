/*
 * Keeps addon NBT compounds in memory, keyed by owner and then by namespace, and copies tags on
 * the way in and out. set, remove and clearAll run the callback given to bindDirty only when they
 * actually change the map. writeNbt flattens the map into one list of entries, each carrying owner
 * type, owner id and namespace. restoreFrom rebuilds the map from that list and skips entries
 * whose owner type no longer exists.
 */
package dev.zendenex.warringnations.api.data;

import dev.zendenex.warringnations.save.WnPersistable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persistent implementation of {@link WnCustomData}.
 *
 * <p>Data is keyed by {@link CustomDataOwner} (type + id string) and namespace string; the
 * value is an NBT {@link CompoundTag} written by the addon.
 */
public final class CustomDataStoreImpl implements WnCustomData, WnPersistable {

  private static final Logger LOGGER = LoggerFactory.getLogger(CustomDataStoreImpl.class);

  /** Persistence ID for this store. */
  public static final String ID = "wn_custom_data";

  // owner → namespace → data
  private final Map<CustomDataOwner, Map<String, CompoundTag>> data = new HashMap<>();
  /**
   * Does nothing until bindDirty supplies a real callback, so changes made before binding mark
   * nothing dirty.
   */
  private Runnable onDirty = () -> {};

  public void bindDirty(Runnable onDirty) {
    this.onDirty = onDirty;
  }

  @Override
  public CompoundTag get(CustomDataOwner owner, String namespace) {
    Map<String, CompoundTag> ns = data.get(owner);
    if (ns == null) return new CompoundTag();
    CompoundTag tag = ns.get(namespace);
    // Returns a copy, so edits to the result change nothing stored until they are passed back
    // through set.
    return tag == null ? new CompoundTag() : tag.copy();
  }

  @Override
  public void set(CustomDataOwner owner, String namespace, CompoundTag tag) {
    // set treats an empty compound as a delete, so it never stores an empty namespace.
    if (tag.isEmpty()) {
      remove(owner, namespace);
      return;
    }
    // Stores a copy, so later edits to the caller's tag do not reach the store.
    data.computeIfAbsent(owner, k -> new HashMap<>()).put(namespace, tag.copy());
    onDirty.run();
  }

  @Override
  public void remove(CustomDataOwner owner, String namespace) {
    Map<String, CompoundTag> ns = data.get(owner);
    if (ns == null) return;
    if (ns.remove(namespace) != null) {
      // Drops the owner once its last namespace is removed, so no owner is left with an empty
      // inner map.
      if (ns.isEmpty()) data.remove(owner);
      onDirty.run();
    }
  }

  @Override
  public void clearAll(CustomDataOwner owner) {
    // The callback only runs when the owner had data, so clearing an unknown owner is silent.
    if (data.remove(owner) != null) {
      onDirty.run();
    }
  }

  @Override
  public Set<String> namespaces(CustomDataOwner owner) {
    Map<String, CompoundTag> ns = data.get(owner);
    return ns == null ? Set.of() : Set.copyOf(ns.keySet());
  }

  /** Removes all data. */
  public void clear() {
    // Empties the map without running the dirty callback.
    data.clear();
  }

  // ---------------------------------------------------------------------------
  // Persistence
  // ---------------------------------------------------------------------------

  @Override
  public CompoundTag writeNbt(CompoundTag tag) {
    ListTag list = new ListTag();
    for (Map.Entry<CustomDataOwner, Map<String, CompoundTag>> ownerEntry : data.entrySet()) {
      CustomDataOwner owner = ownerEntry.getKey();
      for (Map.Entry<String, CompoundTag> nsEntry : ownerEntry.getValue().entrySet()) {
        CompoundTag entry = new CompoundTag();
        entry.putString("ownerType", owner.type().name());
        entry.putString("ownerId", owner.id());
        entry.putString("namespace", nsEntry.getKey());
        // Writes the stored compound itself into the list rather than a copy.
        entry.put("data", (Tag) nsEntry.getValue());
        list.add(entry);
      }
    }
    tag.put("entries", list);
    return tag;
  }

  /**
   * Loads custom data from the given NBT tag, replacing current contents.
   *
   * @param tag NBT tag produced by {@link #writeNbt}.
   * @return This store, for chaining.
   */
  public CustomDataStoreImpl restoreFrom(CompoundTag tag) {
    data.clear();
    if (!tag.contains("entries")) return this;
    // 10 = compound tag type
    ListTag list = tag.getList("entries", 10);
    for (int i = 0; i < list.size(); i++) {
      CompoundTag entry = list.getCompound(i);
      try {
        CustomDataOwnerType type = CustomDataOwnerType.valueOf(entry.getString("ownerType"));
        CustomDataOwner owner = new CustomDataOwner(type, entry.getString("ownerId"));
        String ns = entry.getString("namespace");
        CompoundTag tag2 = entry.getCompound("data");
        // If two entries share an owner and namespace, the later one in the list replaces the
        // earlier one.
        data.computeIfAbsent(owner, k -> new HashMap<>()).put(ns, tag2);
      } catch (IllegalArgumentException e) {
        // valueOf throws IllegalArgumentException for an unknown owner type name, so only that
        // entry is lost and loading goes on.
        LOGGER.warn("Skipping custom-data entry with an unknown owner type: {}", entry, e);
      }
    }
    return this;
  }
}
