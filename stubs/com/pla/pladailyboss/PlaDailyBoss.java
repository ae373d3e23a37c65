// Stand-in for DailyBoss's mod class: registers the key entity and adds its boss loader to every
// data (re)load.
package com.pla.pladailyboss;

import com.pla.pladailyboss.data.DailyBossLoader;
import com.pla.pladailyboss.entity.KeyEntity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

@Mod("pladailyboss")
public class PlaDailyBoss {
    public static final EntityType<KeyEntity> KEY_ENTITY = new EntityType<>(KeyEntity::new);

    public PlaDailyBoss() {
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("pladailyboss", "key_entity"), KEY_ENTITY);
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class, event -> event.addListener(new DailyBossLoader()));
    }
}
