/*
 * Reads a stream line by line on a pooled thread, logging each line when asked and appending it to
 * a buffer the caller supplies. The caller waits on the latch to know the buffer is complete.
 */
package com.eltaro.common.base.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class CliTask {
    protected final ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Captures output from an InputStream in a separate thread.
     */
    public void captureStream(InputStream inputStream, StringBuilder outputCapture, CountDownLatch latch, boolean printLiveLogs) {
        executorService.submit(() -> {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (printLiveLogs) {
                        log.info(line);
                    }
                    // Each line gets the platform line separator, so the buffer also ends with one
                    // after the last line.
                    outputCapture.append(line).append(System.lineSeparator());
                }
            } catch (IOException e) {
                log.error("Error reading stream", e);
            } finally {
                // Counted down in finally so a waiting caller is released even when reading fails.
                latch.countDown();
            }
        });
    }
}
