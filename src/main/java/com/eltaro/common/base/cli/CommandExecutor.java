/*
 * Runs a shell command and returns its captured output, optionally logging lines live.
 */
package com.eltaro.common.base.cli;

public interface CommandExecutor {
    String executeCommand(String command, boolean printLiveLogs) throws Exception;
}
