// Stand-in for the skill engine's marker of a placeholder class ("<name.args>"), registered by the placeholder manager.
// usedPlaceholderArguments: how many dotted parts after the name are arguments (0 = only the '*' parts, -1 = all left).
package io.lumine.mythic.core.utils.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface MythicPlaceholder {
    String placeholder();
    String[] aliases() default {};
    int usedPlaceholderArguments() default 0;
    String description() default "";
}
