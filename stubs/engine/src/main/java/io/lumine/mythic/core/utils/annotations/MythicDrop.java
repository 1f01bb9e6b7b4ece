// Stand-in for the skill engine's marker of a custom drop class: found by the component registry.
package io.lumine.mythic.core.utils.annotations;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
public @interface MythicDrop {
    String name();
    String[] aliases() default {};
    String description() default "";
}
