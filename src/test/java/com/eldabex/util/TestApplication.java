package com.eldabex.util;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

/**
 * Stands in for libGDX's Application in plain JVM tests: posted runnables wait until runFrame,
 * which runs those posted before it, as a render frame does. Every other call returns null.
 */
public final class TestApplication {
    private static final ArrayList<Runnable> posted = new ArrayList<>();

    private TestApplication() {
    }

    public static void install() {
        synchronized (posted) {
            posted.clear();
        }
        Gdx.app = (Application) Proxy.newProxyInstance(Application.class.getClassLoader(), new Class<?>[] {Application.class},
            (proxy, method, args) -> {
                if (method.getName().equals("postRunnable"))
                    synchronized (posted) {
                        posted.add((Runnable) args[0]);
                    }
                return null;
            });
    }

    public static void runFrame() {
        Runnable[] frame;
        synchronized (posted) {
            frame = posted.toArray(new Runnable[0]);
            posted.clear();
        }
        for (Runnable runnable : frame)
            runnable.run();
    }
}
