package com.renmelio.ksgb.fastread.doudou.mfxsj;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;
import java.util.jar.JarEntry;

import dalvik.system.DexFile;

/**
 * On a device ARouter finds its generated route classes by reading the APK's dex. Under Robolectric there is no
 * dex: this shadow lists the classes of the route package that are on the class path instead.
 */
@Implements(DexFile.class)
public class ShadowDexFile {
    private static final String ROUTES = "com/alibaba/android/arouter/routes";

    @Implementation
    protected void __constructor__(String fileName) {
    }

    @Implementation
    protected Enumeration<String> entries() throws IOException {
        Vector<String> names = new Vector<>();
        for (URL url : Collections.list(getClass().getClassLoader().getResources(ROUTES))) {
            if ("jar".equals(url.getProtocol())) {
                for (JarEntry e : Collections.list(((JarURLConnection) url.openConnection()).getJarFile().entries())) {
                    add(names, e.getName());
                }
            } else {
                String[] files = new File(url.getPath()).list();
                for (String f : files == null ? new String[0] : files) {
                    add(names, ROUTES + "/" + f);
                }
            }
        }
        return names.elements();
    }

    private static void add(Vector<String> names, String path) {
        if (path.startsWith(ROUTES + "/") && path.endsWith(".class")) {
            names.add(path.substring(0, path.length() - 6).replace('/', '.'));
        }
    }

    @Implementation
    protected void close() {
    }
}
