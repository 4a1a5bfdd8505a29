package com.solmetro.valnoro;

import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** What a README example prints when it runs as the README gives it (its listeners on the main looper, idled after it). */
public final class Printed {
    private Printed() {
    }

    public static String by(Runnable example) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(printed, true));
        try {
            example.run();
            ShadowLooper.idleMainLooper();
        } finally {
            System.setOut(out);
        }
        System.out.print(printed);
        return printed.toString();
    }
}
