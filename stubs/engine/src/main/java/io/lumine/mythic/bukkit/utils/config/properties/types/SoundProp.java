// Stand-in for the utility library's sound config property ("sound.key volume pitch [category]").
package io.lumine.mythic.bukkit.utils.config.properties.types;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyScope;
import io.lumine.mythic.bukkit.utils.serialize.Sound;

public class SoundProp extends Property<Sound> {
    public SoundProp(PropertyScope scope, String key, Sound def) { super(scope, key, def); }

    @Override protected Sound parse(Object raw) { return Sound.of(String.valueOf(raw)); }
}
