/*
 * The application's local host policy decides which name HostResolver gives for this machine; a
 * custom policy gives the host it carries.
 */
package com.solvatro.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solvatro.application.Application;
import com.solvatro.io.HqnFile;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HostResolverTest {
    @TempDir
    Path dir;

    @Test
    void customApplicationPolicyGivesItsHost() throws Exception {
        LocalHostPolicy.customPolicyForHost("rip7.example.org")
            .write(new HqnFile(dir.resolve(LocalHostPolicy.NETWORKING_CHOICE_FILE).toString()));
        System.setProperty(Application.CONFIG_DIRECTORY, dir.toString());
        try {
            assertEquals("rip7.example.org", HostResolver.getLocalHostUsingApplicationPolicy());
        } finally {
            System.clearProperty(Application.CONFIG_DIRECTORY);
        }
    }
}
