// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND }
