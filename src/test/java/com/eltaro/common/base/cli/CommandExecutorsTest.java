package com.eltaro.common.base.cli;

import org.testng.annotations.Test;

import static org.testng.Assert.assertEquals;

public class CommandExecutorsTest {

    @Test
    public void localCommandReturnsOutputAndExitCode() throws Exception {
        LocalCommandExecutor executor = new LocalCommandExecutor();
        assertEquals(executor.executeCommand("echo one | tr a-z A-Z", false),
                "ONE" + System.lineSeparator() + " Process result: 0");
        assertEquals(executor.executeCommand("echo failing >&2; exit 3", true),
                "failing" + System.lineSeparator() + " Process result: 3");
        executor.shutdown();
    }
}
