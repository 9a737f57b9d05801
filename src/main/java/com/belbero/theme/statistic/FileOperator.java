/*
 * Reads and writes whole files as UTF-8 text, printing IO errors and swallowing them instead of
 * throwing.
 */
package com.belbero.theme.statistic;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class FileOperator {
    /** The file's text, or null when it cannot be read. */
    public static String readFileToString(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Replaces any existing content and creates the file if it is missing; a failed write only
     * prints the stack trace, so callers cannot tell that it failed.
     */
    public static void writeStringToFile(String content, String path) {
        try {
            Files.write(Paths.get(path), content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
