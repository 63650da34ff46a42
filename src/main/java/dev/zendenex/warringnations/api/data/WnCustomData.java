package dev.zendenex.warringnations.api.data;

import java.util.Set;

import net.minecraft.nbt.CompoundTag;

/**
 * Public abstraction for persisting addon-specific data on warring-nations objects.
 *
 * <p>Data is stored in NBT, namespaced by owner ({@link CustomDataOwner}) and a
 * caller-chosen namespace string. Callers should use their mod ID as the namespace to
 * avoid collisions.
 *
 * <p>{@link #set} replaces the entire NBT compound for a given {@code (owner, namespace)} pair.
 */
public interface WnCustomData {

  /**
   * Returns the NBT data for the given owner and namespace.
   *
   * <p>Returns an empty compound if no data has been stored yet.
   *
   * @param owner     The object owner.
   * @param namespace Caller-chosen namespace (e.g. mod ID).
   * @return Mutable copy of the stored compound; safe to modify before writing back.
   */
  CompoundTag get(CustomDataOwner owner, String namespace);

  /**
   * Replaces the NBT data for the given owner and namespace.
   *
   * @param owner     The object owner.
   * @param namespace Caller-chosen namespace.
   * @param data      The full NBT compound to store; must not be null.
   */
  void set(CustomDataOwner owner, String namespace, CompoundTag data);

  /**
   * Removes the NBT data for the given owner and namespace, if present.
   *
   * @param owner     The object owner.
   * @param namespace Caller-chosen namespace.
   */
  void remove(CustomDataOwner owner, String namespace);

  /**
   * Removes <em>all</em> namespaces stored for the given owner.
   *
   * <p>Called when the owning object is destroyed (nation disbanded, war ended, claim chunk
   * unclaimed or captured, or governance entity removed). A no-op when the owner has no data.
   *
   * @param owner The object owner whose data should be dropped.
   */
  void clearAll(CustomDataOwner owner);

  /**
   * Returns all namespaces with stored data for the given owner.
   *
   * @param owner The object owner.
   * @return Immutable set of namespace strings.
   */
  Set<String> namespaces(CustomDataOwner owner);

  /**
   * Singleton no-op implementation.
   * All reads return empty compounds; writes are silently discarded.
   */
  WnCustomData NONE = new WnCustomData() {
    // A fresh compound on every call, so mutating a result cannot affect later reads.
    @Override public CompoundTag get(CustomDataOwner owner, String namespace) {
      return new CompoundTag();
    }
    // Writes are dropped, so get after set still returns an empty compound. Remove and clearAll
    // have nothing to clear.
    @Override public void set(CustomDataOwner owner, String namespace, CompoundTag data) {}
    @Override public void remove(CustomDataOwner owner, String namespace) {}
    @Override public void clearAll(CustomDataOwner owner) {}
    // An immutable empty set, matching the immutable set the interface promises.
    @Override public Set<String> namespaces(CustomDataOwner owner) {
      return Set.of();
    }
  };
}
