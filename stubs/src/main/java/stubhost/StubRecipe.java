// Stand-in for the Bukkit API: a crafting recipe (org.bukkit.inventory.Recipe); see README.
package stubhost;

import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public class StubRecipe implements Recipe {

    private final ItemStack result;

    public StubRecipe(ItemStack result) {
        this.result = result.clone();
    }

    /** A copy of the result, as in Bukkit. */
    @Override
    public ItemStack getResult() {
        return result.clone();
    }
}
