// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.event;

/** Something that happened on the server, handed to every listener that handles its type. */
public class Event {
    private boolean cancelled;

    public boolean isCancelled() { return cancelled; }
    public void setCancelled(boolean cancelled) { this.cancelled = cancelled; }
}
