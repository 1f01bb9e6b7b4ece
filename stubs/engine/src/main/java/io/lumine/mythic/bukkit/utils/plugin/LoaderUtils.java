// Stand-in for the utility library's loader helper: finds the plug-in that is using the library.
package io.lumine.mythic.bukkit.utils.plugin;

public final class LoaderUtils {
    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    private LoaderUtils() {}

    /** The plug-in owning the first caller outside the utility library (see LuminePlugin.forClass). */
    public static LuminePlugin getPlugin() {
        Class<?> caller = WALKER.walk(s -> s.map(StackWalker.StackFrame::getDeclaringClass)
                .filter(c -> !c.getName().startsWith("io.lumine.mythic.bukkit.utils.")).findFirst().orElse(LoaderUtils.class));
        LuminePlugin p = LuminePlugin.forClass(caller);
        if (p == null) throw new IllegalStateException("No plug-in built on the utility library is loaded");
        return p;
    }
}
