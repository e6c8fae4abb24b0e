// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.potion.PotionEffect;

/** The meta of a potion: its custom effects, at most one of each type. */
public class PotionMeta extends ItemMeta {
    private List<PotionEffect> effects = new ArrayList<>();

    public List<PotionEffect> getCustomEffects() { return new ArrayList<>(effects); }

    public boolean addCustomEffect(PotionEffect effect, boolean overwrite) {
        boolean present = effects.stream().anyMatch(e -> e.getType() == effect.getType());
        if (present && !overwrite) return false;
        effects.removeIf(e -> e.getType() == effect.getType());
        effects.add(effect);
        return true;
    }

    @Override
    public PotionMeta clone() {
        PotionMeta copy = (PotionMeta) super.clone();
        copy.effects = new ArrayList<>(effects);
        return copy;
    }
}
