package com.eltaro.common.base.cli;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocalCommandExecutor extends CliTask implements CommandExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(LocalCommandExecutor.class);

    @Override
    public String executeCommand(String command, boolean printLiveLogs) throws IOException, InterruptedException {
        LOGGER.info("Executing command: {}", command);

        // bash -c lets the command string use shell syntax such as pipes and redirects.
        ProcessBuilder processBuilder = new ProcessBuilder("bash", "-c", command);
        // Merges stderr into stdout so the single reader captures both streams.
        processBuilder.redirectErrorStream(true);
        Process process = processBuilder.start();

        StringBuilder stdoutCapture = new StringBuilder();
        CountDownLatch latch = new CountDownLatch(1);

        // Start separate thread to capture output
        captureStream(process.getInputStream(), stdoutCapture, latch, printLiveLogs);

        // Wait for process to finish
        int exitCode = process.waitFor();
        // The process can exit before the reader drains its output, so waiting on the latch keeps
        // the returned text complete.
        latch.await(); // Ensure all output is captured

        // Conditionally print the collected logs if they were not logged live
        if (!printLiveLogs) {
            LOGGER.info(stdoutCapture.toString());
        }

        LOGGER.info("Process finished with exit code: {}", exitCode);

        // Return the captured output and exit code
        return stdoutCapture.toString() + " Process result: " + exitCode;
    }

    public void shutdown() {
        executorService.shutdown();
    }
}
