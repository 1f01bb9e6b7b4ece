// Stand-in for the skill engine's class scanner: lists the classes of one package that a plug-in's class loader
// finds (in class folders or jars) and keeps those carrying an annotation.
package io.lumine.mythic.core.utils.annotations;

import java.io.File;
import java.lang.annotation.Annotation;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.*;

public final class AnnotationUtil {
    private AnnotationUtil() {}

    public static Collection<Class<?>> getAnnotatedClasses(Object plugin, String pkg, Class<? extends Annotation> annotation) {
        List<Class<?>> out = new ArrayList<>();
        for (Class<?> c : getClasses(plugin.getClass(), pkg)) if (c.isAnnotationPresent(annotation)) out.add(c);
        return out;
    }

    /** The top-level classes directly in the package, loaded (not initialized) through the anchor's class loader. */
    public static List<Class<?>> getClasses(Class<?> anchor, String pkg) {
        String path = pkg.replace('.', '/');
        ClassLoader loader = anchor.getClassLoader();
        Set<String> names = new TreeSet<>();
        try {
            for (URL url : Collections.list(loader.getResources(path))) {
                if ("file".equals(url.getProtocol())) {
                    File[] files = new File(url.toURI()).listFiles();
                    if (files != null) for (File f : files) addName(names, pkg, f.getName());
                } else if (url.openConnection() instanceof JarURLConnection jar) {
                    jar.getJarFile().stream().map(e -> e.getName())
                        .filter(n -> n.startsWith(path + "/") && n.indexOf('/', path.length() + 1) < 0)
                        .forEach(n -> addName(names, pkg, n.substring(path.length() + 1)));
                }
            }
        } catch (Exception ex) {
            throw new IllegalStateException("Could not scan package " + pkg, ex);
        }
        List<Class<?>> out = new ArrayList<>();
        for (String n : names) {
            try { out.add(Class.forName(n, false, loader)); } catch (Throwable ignored) { }
        }
        return out;
    }

    private static void addName(Set<String> names, String pkg, String file) {
        if (file.endsWith(".class") && !file.contains("$")) names.add(pkg + "." + file.substring(0, file.length() - 6));
    }
}
