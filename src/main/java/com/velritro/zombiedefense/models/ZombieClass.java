/*
 * Enumerates seven zombie variants; ZombieData keeps one per tracked zombie.
 */
package com.velritro.zombiedefense.models;

public enum ZombieClass {
    NORMAL,
    SPRINTER,
    TANK,
    BOSS,
    MINER,
    JUMPER,
    EXPLODER
}
