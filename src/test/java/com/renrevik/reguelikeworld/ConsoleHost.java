package com.renrevik.reguelikeworld;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

/**
 * Drives the stand-in host's console as the start command does, in a run folder of the test's own,
 * and hands back what each batch of lines printed, the mod's log lines included.
 */
final class ConsoleHost {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final PrintStream out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
    private final Main main;
    private final String startup;

    ConsoleHost(Path runDir) throws Exception {
        PrintStream original = System.out;
        System.setOut(out);
        try {
            main = new Main(runDir, out);
        } finally {
            System.setOut(original);
        }
        startup = text();
    }

    String startup() {
        return startup;
    }

    String run(String... lines) {
        int start = text().length();
        PrintStream original = System.out;
        System.setOut(out);
        try {
            for (String line : lines) {
                out.println("> " + line);
                main.run(line);
            }
        } finally {
            System.setOut(original);
        }
        return text().substring(start);
    }

    private String text() {
        return buffer.toString(StandardCharsets.UTF_8);
    }
}
