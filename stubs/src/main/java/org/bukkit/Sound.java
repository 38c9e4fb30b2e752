// Stand-in for the Bukkit API (org.bukkit.Sound); see README.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_PLING,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_ITEM_PICKUP,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_TNT_PRIMED,
    ENTITY_VILLAGER_NO,
    UI_BUTTON_CLICK
}
