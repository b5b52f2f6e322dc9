package com.eltaro.common.base.cli;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;

public class CommandExecutorsTest {

    private static final String NL = System.lineSeparator();

    @Test
    public void localCommandReturnsOutputAndExitCode() throws Exception {
        LocalCommandExecutor executor = new LocalCommandExecutor();
        assertEquals(executor.executeCommand("echo one | tr a-z A-Z", false), "ONE" + NL + " Process result: 0");
        assertEquals(executor.executeCommand("echo failing >&2; exit 3", true), "failing" + NL + " Process result: 3");
        executor.shutdown();
    }

    @Test
    public void sshCommandReturnsOutputAndExitCode() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair userKey = generator.generateKeyPair();
        KeyPair hostKey = generator.generateKeyPair();
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("localhost");
        server.setPort(22);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        server.setPublickeyAuthenticator((user, key, session) -> KeyUtils.compareKeys(key, userKey.getPublic()));
        server.setCommandFactory(ProcessShellCommandFactory.INSTANCE);
        server.start();

        // The executor trusts the host keys in ~/.ssh/known_hosts, read from user.home.
        Path home = Files.createTempDirectory("home");
        Files.writeString(Files.createDirectory(home.resolve(".ssh")).resolve("known_hosts"),
                "localhost " + PublicKeyEntry.toString(hostKey.getPublic()) + "\n");
        String realHome = System.setProperty("user.home", home.toString());
        String privateKey = "-----BEGIN PRIVATE KEY-----\n"
                + Base64.getMimeEncoder().encodeToString(userKey.getPrivate().getEncoded())
                + "\n-----END PRIVATE KEY-----\n";
        try {
            SshCommandExecutor executor = new SshCommandExecutor("localhost", "tester", privateKey);
            assertEquals(executor.executeCommand("echo one | tr a-z A-Z", false), "ONE" + NL + " Process result: 0");
            assertEquals(executor.executeCommand("echo failing; exit 4", true), "failing" + NL + " Process result: 4");
        } finally {
            System.setProperty("user.home", realHome);
            server.stop();
        }
    }
}
