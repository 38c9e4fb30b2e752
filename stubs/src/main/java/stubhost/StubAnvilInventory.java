// Stand-in for the Bukkit API: an anvil's inventory (org.bukkit.inventory.AnvilInventory); see README.
package stubhost;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.AnvilInventory;
import org.bukkit.inventory.InventoryHolder;

/** Slots 0 and 1 inputs, 2 result; the host sets the text typed into the rename field. */
public class StubAnvilInventory extends StubInventory implements AnvilInventory {

    private String renameText;

    public StubAnvilInventory(InventoryHolder holder) {
        super(holder, InventoryType.ANVIL, 3, InventoryType.ANVIL.getDefaultTitle());
    }

    @Override
    public String getRenameText() {
        return renameText;
    }

    public void setRenameText(String renameText) {
        this.renameText = renameText;
    }
}
