/*
 * Runs one command on a remote host over SSH with JSch, authenticating with a private key held in
 * memory. Each call opens a fresh session and exec channel. It streams the channel's output
 * through the inherited capture thread and polls until the channel closes. It then waits for the
 * capture to finish and returns the output with the remote exit status appended.
 */
package com.eltaro.common.base.cli;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class SshCommandExecutor extends CliTask implements CommandExecutor {

    private final String remoteHost;
    private final String username;
    private final String privateKey;

    public SshCommandExecutor(String remoteHost, String username, String privateKey) throws IOException {
        this.remoteHost = remoteHost;
        this.username = username;
        this.privateKey = privateKey;
    }

    @Override
    public String executeCommand(String command, boolean printLiveLogs) throws Exception {
        JSch jsch = new JSch();
        byte[] privateKeyBytes = privateKey.getBytes(StandardCharsets.UTF_8);
        // The key is loaded from the string's UTF-8 bytes under a fixed identity name, with no
        // separate public key and no passphrase.
        jsch.addIdentity("ec2-user", privateKeyBytes, null, null);
        Path knownHosts = Paths.get(System.getProperty("user.home"), ".ssh", "known_hosts");
        // Host keys are checked against the user's known_hosts only when that file is readable.
        if (Files.isReadable(knownHosts)) {
            jsch.setKnownHosts(knownHosts.toString());
        }

        Session session = null;
        ChannelExec channel = null;
        StringBuilder stdoutCapture = new StringBuilder();
        CountDownLatch latch = new CountDownLatch(1);

        try {
            session = jsch.getSession(username, remoteHost, 22);
            session.connect();

            channel = (ChannelExec) session.openChannel("exec");
            channel.setCommand(command);
            // The stream is taken before connecting, and connecting is what starts the remote
            // command.
            InputStream inputStream = channel.getInputStream();
            channel.connect();

            // Start separate thread to capture output
            captureStream(inputStream, stdoutCapture, latch, printLiveLogs);

            // Wait for command execution to complete
            while (channel.isConnected()) {
                // Polls every 100 ms; the loop ends once the remote side closes the channel.
                Thread.sleep(100);
            }

            // The channel can close before the reader thread reaches end of stream, so the latch
            // keeps the buffer from being read half-filled.
            latch.await();  // Ensure all output is captured

            // Conditionally print the collected logs if they were not logged live
            if (!printLiveLogs) {
                log.info(stdoutCapture.toString());
            }

            int exitCode = channel.getExitStatus();
            log.info("Process finished with exit code: {}", exitCode);

            // Return the captured output and exit code
            return stdoutCapture.toString() + " Process result: " + exitCode;
        } finally {
            // Both are closed whether the command succeeds or throws, including when session
            // connect fails and channel is still null.
            if (channel != null && channel.isConnected()) {
                channel.disconnect();
            }
            if (session != null && session.isConnected()) {
                session.disconnect();
            }
        }
    }
}
