// Stand-in for the skill engine's result-type markers of placeholders.
package io.lumine.mythic.core.skills.placeholders.types;

public final class GenericPlaceholderTypes {
    private GenericPlaceholderTypes() {}
    public interface StringPlaceholder {}
    public interface IntegerPlaceholder {}
    public interface DoublePlaceholder {}
}
