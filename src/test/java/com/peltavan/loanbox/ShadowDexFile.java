/*
 * Replaces DexFile under Robolectric. Its constructor and close do nothing. entries() lists the
 * route classes found on the class path, in directories as well as in jars, as dotted class names.
 * Every instance lists the same names, whatever file it was given.
 */
package com.peltavan.loanbox;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import dalvik.system.DexFile;

/**
 * Host simulation of the APK's dex file for ARouter's route scan: Robolectric has no dex, so the
 * entries are the classes the route processor generated, found on the class path.
 */
@Implements(DexFile.class)
public class ShadowDexFile {

    private static final String ROUTES = "com/alibaba/android/arouter/routes";

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        List<String> names = new ArrayList<>();
        // Returns one URL for each class path root that contains this package, so a directory and
        // a jar can both contribute.
        Enumeration<URL> places = ShadowDexFile.class.getClassLoader().getResources(ROUTES);
        while (places.hasMoreElements()) {
            URL place = places.nextElement();
            if ("jar".equals(place.getProtocol())) {
                // Every entry of the whole jar is visited; add keeps only those under the routes
                // prefix, subpackages included.
                JarFile jar = ((JarURLConnection) place.openConnection()).getJarFile();
                for (JarEntry entry : Collections.list(jar.entries())) {
                    add(names, entry.getName());
                }
            } else {
                // listFiles gives null when the URL is not a readable directory, which counts as
                // no files; only direct children are listed.
                File[] files = new File(URI.create(place.toString())).listFiles();
                for (File file : files == null ? new File[0] : files) {
                    add(names, ROUTES + "/" + file.getName());
                }
            }
        }
        return Collections.enumeration(names);
    }

    @Implementation
    protected void close() {
    }

    private static void add(List<String> names, String path) {
        if (path.startsWith(ROUTES + "/") && path.endsWith(".class")) {
            // Cuts off the 6 characters of ".class" and turns slashes into dots, e.g.
            // ".../routes/X.class" becomes "com.alibaba.android.arouter.routes.X".
            names.add(path.substring(0, path.length() - 6).replace('/', '.'));
        }
    }
}
