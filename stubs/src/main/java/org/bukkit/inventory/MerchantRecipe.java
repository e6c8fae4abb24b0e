// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

/** One trade: the ingredients given for the result, up to maxUses times. */
public class MerchantRecipe {
    private final ItemStack result;
    private final int maxUses;
    private final List<ItemStack> ingredients = new ArrayList<>();

    public MerchantRecipe(ItemStack result, int maxUses) {
        this.result = result;
        this.maxUses = maxUses;
    }

    public ItemStack getResult() { return result; }
    public List<ItemStack> getIngredients() { return new ArrayList<>(ingredients); }
    public void addIngredient(ItemStack item) { ingredients.add(item); }
}
