package dev.zendenex.warringnations.diplomacy;

import dev.zendenex.warringnations.nation.NationId;

import java.util.Set;

/** A snapshot of one alliance bloc - a named group of nations with a single founder. */
public record AllianceBloc(BlocId id, String name, NationId founder, Set<NationId> members) {
    /**
     * Membership test only. Blocs built by AllianceBlocStore always include the founder in
     * members.
     */
    public boolean hasMember(NationId nation) {
        return members.contains(nation);
    }
}
