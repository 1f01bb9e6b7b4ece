// Stand-in for the skill engine's marker of a placeholder-bridge class ("%prefix_name_args%").
package io.lumine.mythic.core.utils.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface MythicPAPIPlaceholder {
    String[] placeholder();
    String description() default "";
}
