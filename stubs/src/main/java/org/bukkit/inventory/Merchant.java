// Stand-in for the server's Bukkit API: not the real server.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.List;

/** A trading screen with a title and its recipes. */
public class Merchant {
    private final String title;
    private List<MerchantRecipe> recipes = new ArrayList<>();

    public Merchant(String title) { this.title = title; }

    public String getTitle() { return title; }
    public List<MerchantRecipe> getRecipes() { return new ArrayList<>(recipes); }
    public void setRecipes(List<MerchantRecipe> recipes) { this.recipes = new ArrayList<>(recipes); }
}
