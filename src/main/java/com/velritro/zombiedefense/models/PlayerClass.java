/*
 * Enumerates five player class choices; declaration order fixes each constant's ordinal.
 */
package com.velritro.zombiedefense.models;

public enum PlayerClass {
    WARRIOR,
    JUGGERNAUT,
    SCOUT,
    MINER,
    RANGER
}
