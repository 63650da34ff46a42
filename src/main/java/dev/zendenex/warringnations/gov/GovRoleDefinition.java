/*
 * A role held by members of a governing entity, as an immutable record: a name, a color, an
 * optional parent role, a supreme flag, and built-in and custom permissions. The compact
 * constructor turns null permission sets into empty ones and copies the ones it is given. Each
 * with-method builds a changed copy under the same id, so a role keeps its identity through edits.
 */
package dev.zendenex.warringnations.gov;

import dev.zendenex.warringnations.nation.NationPermission;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public record GovRoleDefinition(
		UUID id,
		String name,
		int color,
		UUID parentRoleId,
		boolean supreme,
		Set<NationPermission> permissions,
		Set<String> customPermissions
) {
	/**
	 * EnumSet.copyOf throws on an empty collection that is not an EnumSet, so an empty input is
	 * swapped for an empty EnumSet before copying.
	 */
	public GovRoleDefinition {
		Objects.requireNonNull(id, "id");
		Objects.requireNonNull(name, "name");
		EnumSet<NationPermission> perms = permissions == null
				? EnumSet.noneOf(NationPermission.class)
				: EnumSet.copyOf(permissions.isEmpty() ? EnumSet.noneOf(NationPermission.class) : permissions);
		Set<String> customs = customPermissions == null ? Set.of() : Set.copyOf(customPermissions);
		permissions = perms;
		customPermissions = customs;
	}

	/**
	 * Creates a top-level, non-supreme role with a fresh random id, the default color and no
	 * custom permissions.
	 */
	public static GovRoleDefinition of(String name, Set<NationPermission> permissions) {
		return new GovRoleDefinition(UUID.randomUUID(), name, 0xFFAAAAAA, null, false, permissions, Set.of());
	}

	public GovRoleDefinition withParentRoleId(UUID parentRoleId) {
		return new GovRoleDefinition(this.id, this.name, this.color, parentRoleId, this.supreme, this.permissions, this.customPermissions);
	}

	public GovRoleDefinition withSupreme(boolean supreme) {
		return new GovRoleDefinition(this.id, this.name, this.color, this.parentRoleId, supreme, this.permissions, this.customPermissions);
	}

	/**
	 * Granting a permission the role already has, or revoking one it lacks, still returns a new
	 * equal copy.
	 */
	public GovRoleDefinition withPermission(NationPermission permission, boolean granted) {
		EnumSet<NationPermission> next = EnumSet.copyOf(this.permissions.isEmpty() ? EnumSet.noneOf(NationPermission.class) : this.permissions);
		if (granted) next.add(permission); else next.remove(permission);
		return new GovRoleDefinition(this.id, this.name, this.color, this.parentRoleId, this.supreme, next, this.customPermissions);
	}

	/**
	 * The mutable set is only a working copy; the constructor turns it into an immutable set.
	 */
	public GovRoleDefinition withCustomPermission(String customId, boolean granted) {
		Set<String> next = new LinkedHashSet<>(this.customPermissions);
		if (granted) next.add(customId); else next.remove(customId);
		return new GovRoleDefinition(this.id, this.name, this.color, this.parentRoleId, this.supreme, this.permissions, next);
	}
}
