/*
 * Chooses a class-listing strategy from the VM name. On Android it reads the class names from the
 * app's dex through DexFile. Elsewhere it asks the class loader for every root that contains the
 * package directory and lists both plain directories and jar files. Each branch keeps only
 * top-level members of the package and returns a new list whose size is logged.
 */
package com.lanrato.riversdk.router.utils;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URISyntaxException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexFile;

/**
 * Lists the classes of one package: from the app's dex on a device, from the class path on a JVM.
 */
public class ClassFinder {

    /**
     * The tag passed to RouterLog.debug for both listing branches.
     */
    private static final String TAG = "ClassFinder";

    /**
     * Names of the classes directly in the package packageName (nested classes included).
     */
    public static Iterable<String> findClassNames(Context context, String packageName) throws IOException {
        String vmName = System.getProperty("java.vm.name");
        // Android runtimes report a VM name containing "Dalvik". A desktop JVM, as used under
        // Robolectric, does not, so it takes the class-path branch.
        if (vmName != null && vmName.contains("Dalvik")) {
            return findInDex(context, packageName);
        }
        return findInClassPath(packageName);
    }

    private static List<String> findInDex(Context context, String packageName) throws IOException {
        List<String> classNames = new ArrayList<>();
        // Only the APK at sourceDir is opened, so the dex path sees classes from that single file.
        DexFile dexFile = new DexFile(context.getApplicationInfo().sourceDir);
        try {
            Enumeration<String> entries = dexFile.entries();
            while (entries.hasMoreElements()) {
                String className = entries.nextElement();
                if (isInPackage(className, packageName)) {
                    classNames.add(className);
                }
            }
        } finally {
            // The dex file is closed in finally, even if enumerating its entries throws.
            dexFile.close();
        }
        RouterLog.debug(TAG, "dex classes in " + packageName + ": " + classNames.size());
        return classNames;
    }

    private static List<String> findInClassPath(String packageName) throws IOException {
        List<String> classNames = new ArrayList<>();
        // Converts the package name to a resource path, for example
        // "com.lanrato.riversdk.router.routes" becomes "com/lanrato/riversdk/router/routes".
        String packagePath = packageName.replace('.', '/');
        ClassLoader classLoader = ClassFinder.class.getClassLoader();
        // One URL comes back for each class-path root that contains the directory. A package
        // present both in a directory and in a jar is therefore scanned in both places.
        Enumeration<URL> urls = classLoader.getResources(packagePath);
        while (urls.hasMoreElements()) {
            URL url = urls.nextElement();
            if ("file".equals(url.getProtocol())) {
                File[] files = toFile(url).listFiles();
                // listFiles returns null when the path is not a readable directory, so that root
                // is skipped.
                if (files == null) {
                    continue;
                }
                for (File file : files) {
                    String fileName = file.getName();
                    // Listing a single directory level gives only direct members, so no
                    // isInPackage check is needed here. For example,
                    // "RiverRouter$$Root$$riversdk.class" becomes
                    // "com.lanrato.riversdk.router.routes.RiverRouter$$Root$$riversdk".
                    if (fileName.endsWith(".class")) {
                        classNames.add(packageName + "." + fileName.substring(0, fileName.length() - ".class".length()));
                    }
                }
            } else if ("jar".equals(url.getProtocol())) {
                URLConnection connection = url.openConnection();
                // With caching off, getJarFile returns a JarFile that is not shared through the
                // URL cache, which lets the finally block close it without affecting other users.
                connection.setUseCaches(false);
                JarFile jarFile = ((JarURLConnection) connection).getJarFile();
                try {
                    Enumeration<JarEntry> entries = jarFile.entries();
                    while (entries.hasMoreElements()) {
                        // A jar lists every entry in the whole archive, so each class name must
                        // pass isInPackage.
                        String entryName = entries.nextElement().getName();
                        if (entryName.endsWith(".class")) {
                            // Converts an entry path to a class name, for example
                            // "com/lanrato/x/A.class" becomes "com.lanrato.x.A".
                            String className = entryName.substring(0, entryName.length() - ".class".length()).replace('/', '.');
                            if (isInPackage(className, packageName)) {
                                classNames.add(className);
                            }
                        }
                    }
                } finally {
                    jarFile.close();
                }
            }
        }
        RouterLog.debug(TAG, "class path classes in " + packageName + ": " + classNames.size());
        return classNames;
    }

    private static File toFile(URL url) throws IOException {
        try {
            // toURI decodes escaped characters such as %20 in the path. A URISyntaxException is
            // wrapped so the caller only has to handle IOException.
            return new File(url.toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static boolean isInPackage(String className, String packageName) {
        // For package "a.b": "a.b.C" and "a.b.C$Inner" pass, "a.b.c.D" fails because of the dot
        // after the prefix, and "a.bc.D" fails because the prefix includes the trailing dot.
        return className.startsWith(packageName + ".") && className.indexOf('.', packageName.length() + 1) < 0;
    }
}
