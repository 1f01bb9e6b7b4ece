// Stand-in for the utility library's whole-number range; same forms and membership test as RangedDouble.
package io.lumine.mythic.bukkit.utils.numbers;

public class RangedInt extends RangedDouble {
    public RangedInt(String value) { super(value); }
}
