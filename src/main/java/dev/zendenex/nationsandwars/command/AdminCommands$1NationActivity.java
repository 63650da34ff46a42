package dev.zendenex.nationsandwars.command;

import dev.zendenex.nationsandwars.nation.Nation;

record NationActivity(Nation nation, long lastActivity) {
}
