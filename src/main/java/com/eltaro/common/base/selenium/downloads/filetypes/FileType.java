/*
 * Base type for the downloaded-file parsers. Each subclass supplies its extension and a parseFile
 * that fills its own state. storeToFile is independent of parsing: it copies a URL's bytes into a
 * local file.
 */
package com.eltaro.common.base.selenium.downloads.filetypes;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public abstract class FileType {

    abstract String getFileExtension();

    abstract void parseFile(InputStream fileStream) throws IOException;

    public void storeToFile(String url, String destinationPath) throws IOException {

        log.info("Starting to download file...");
        URL fileUrl = new URL(url);

        // All three streams close when the block ends, even on failure. FileOutputStream truncates
        // an existing destination file.
        try (InputStream in = fileUrl.openStream();
             BufferedInputStream bf = new BufferedInputStream(in);
             FileOutputStream fileOutputStream = new FileOutputStream(destinationPath)) {
            byte[] buffer = new byte[1024];
            int bytesRead;

            // read returns -1 at end of stream, and only bytesRead bytes are written, so a short
            // final chunk is copied exactly.
            while ((bytesRead = bf.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
        }

        log.info("File downloaded to {}.", destinationPath);
    }
}
