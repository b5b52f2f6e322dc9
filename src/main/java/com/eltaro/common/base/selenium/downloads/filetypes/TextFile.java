/*
 * Reads a stream as UTF-8 text into one string, kept for later reads. content is null until
 * parseFile runs.
 */
package com.eltaro.common.base.selenium.downloads.filetypes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextFile extends FileType {

    private static final Logger LOGGER = LoggerFactory.getLogger(TextFile.class);
    private static final String FILE_EXTENSION = ".txt";
    private String content;

    @Override
    public void parseFile(InputStream fileStream) throws IOException {
        LOGGER.info("Parsing text file...");

        // Lines are joined with "\n", so "a\r\nb\n" becomes "a\nb" and an empty stream gives "".
        // The stream is left open here.
        content = new BufferedReader(new InputStreamReader(fileStream, StandardCharsets.UTF_8))
                .lines()
                .collect(Collectors.joining("\n"));
    }

    public String getContentAsString() {
        return content;
    }

    @Override
    public String getFileExtension() {
        return FILE_EXTENSION;
    }
}
