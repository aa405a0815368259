package com.netease.mkey.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import g.k.a.a.a.a;
import g.k.a.a.a.b.c.b;
import g.k.a.a.a.c.c;
import g.k.a.b.d;
import g.k.a.b.e_2;

import java.io.File;
import java.io.IOException;

/**
 * Call init before display or getCachePath, because both rely on the global loader setup and
 * appContext.
 */
public class ImageLoader {
    private static Context appContext;

    public static String getCachePath() {
        return g.k.a.c.f_2.a(appContext).getPath();
    }

    public static void init(Context context) {
        // The application context is kept so the static field does not hold the caller's activity.
        appContext = context.getApplicationContext();

        File cacheDir = g.k.a.c.f_2.a(appContext);

        a diskCache;
        try {
            // The disk cache is capped at 20 * 1024 * 1024 = 20971520 bytes and 500 files. If
            // building it throws, a directory-only cache is used instead.
            diskCache = new b(cacheDir, null, new c(), 20 * 1024 * 1024, 500);
        } catch (IOException e) {
            diskCache = new g.k.a.a.a.b.b(cacheDir);
        }

        e_2.b config = new e_2.b(appContext);
        config.z(3);
        config.x(10);
        config.u();
        config.v(diskCache);
        // LIFO order means the most recently requested images are loaded first.
        config.y(g.k.a.b.j.g_2.LIFO);
        d.h().i(config.t());
    }

    public static void display(ImageView imageView, String uri) {
        g.k.a.b.c.b b = new g.k.a.b.c.b();
        b.y(g.k.a.b.j.d.IN_SAMPLE_INT);
        b.v(true);
        b.w(true);
        g.k.a.b.c options = b.u();
        d.h().c(uri, imageView, options);
    }

    public static void displayWithPlaceholder(ImageView imageView, String uri, Drawable placeholder) {
        g.k.a.b.c.b b = new g.k.a.b.c.b();
        b.y(g.k.a.b.j.d.IN_SAMPLE_INT);
        b.v(true);
        b.w(true);
        if (placeholder != null) {
            // A null placeholder leaves the option unset.
            b.C(placeholder);
        }
        d.h().c(uri, imageView, b.u());
    }
}
