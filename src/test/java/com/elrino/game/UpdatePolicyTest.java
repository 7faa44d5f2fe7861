/*
 * Exercises UpdatePolicy's release, download URL, download size, hash check and install checks.
 * Each test first shows accepted inputs that return normally, then refused inputs that must throw
 * IllegalArgumentException carrying a fixed code.
 */
package com.elrino.game;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.Set;
import org.junit.Test;

public class UpdatePolicyTest {
    /**
     * Lowercase hex SHA-256 of the bytes of "abc", which the verify test relies on.
     */
    private static final String ABC = "ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad";

    /**
     * The AssertionError from fail is not an IllegalArgumentException, so it escapes the catch and
     * fails the test; other exception types escape too.
     */
    private static void refused(String code, Runnable check) {
        try {
            check.run();
            fail("accepted");
        } catch (IllegalArgumentException e) {
            assertEquals(code, e.getMessage());
        }
    }

    /**
     * UTF-8 encoding makes size count bytes, so "abc" is 3.
     */
    private static boolean verify(String bytes, long size, String sha256) throws Exception {
        return UpdatePolicy.verify(new ByteArrayInputStream(bytes.getBytes("UTF-8")), size, sha256);
    }

    @Test
    public void validate() {
        UpdatePolicy.validate("com.elrino.game", 7, "1.20.3", 24);
        // The min SDK bounds are 24 accepted, 23 and 101 refused; a different package is refused
        // too.
        refused("INVALID_RELEASE", () -> UpdatePolicy.validate("com.elrino.game", 7, "1.20.3", 23));
        refused("INVALID_RELEASE", () -> UpdatePolicy.validate("com.elrino.game", 7, "1.20.3", 101));
        refused("INVALID_RELEASE", () -> UpdatePolicy.validate("com.other.game", 7, "1.20.3", 24));
    }

    @Test
    public void downloadUrl() {
        assertEquals("https://updates.example/downloads/game-1.20.3.apk", UpdatePolicy.downloadUrl("1.20.3"));
        refused("INVALID_RELEASE", () -> UpdatePolicy.downloadUrl("1.20.3/x"));
    }

    @Test
    public void validateDownload() {
        UpdatePolicy.validateDownload(100L << 20, ABC);
        // Exactly 100 MiB passes and one byte more fails; a 63-character hash is refused.
        refused("INVALID_RELEASE", () -> UpdatePolicy.validateDownload((100L << 20) + 1, ABC));
        refused("INVALID_RELEASE", () -> UpdatePolicy.validateDownload(3, ABC.substring(1)));
    }

    @Test
    public void verify() throws Exception {
        assertTrue(verify("abc", 3, ABC));
        assertTrue(verify("abc", 3, ABC.toUpperCase()));
        assertFalse(verify("abd", 3, ABC));
        // A stream longer or shorter than the declared size fails even when its prefix matches.
        assertFalse(verify("abcd", 3, ABC));
        assertFalse(verify("ab", 3, ABC));
    }

    private static void install(long installed, Set<String> apkSigners, Set<String> installedSigners) {
        UpdatePolicy.validateInstall("com.elrino.game", 8, "1.2.0", 8, "1.2.0", installed, apkSigners, installedSigners);
    }

    @Test
    public void validateInstall() {
        // Signers compare as sets, so order does not matter.
        install(7, Set.of("a", "b"), Set.of("b", "a"));
        // An APK whose version code equals the installed one is refused, as are empty or
        // mismatched signer sets.
        refused("INVALID_APK", () -> install(8, Set.of("a"), Set.of("a")));
        refused("INVALID_APK", () -> install(7, Set.of(), Set.of()));
        refused("INVALID_APK", () -> install(7, Set.of("a"), Set.of("b")));
    }
}
