/*
 * Checks app update releases for one fixed package name. It builds a download URL from a
 * three-part version, checks the declared size and SHA-256 text, streams a download to confirm its
 * length and hash, and checks an APK's package, versions and signers against the installed app.
 * Failed checks throw IllegalArgumentException; verify instead returns false on a mismatch.
 */
package com.elrino.game;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Set;

final class UpdatePolicy {
    private static boolean validVersion(String version) {
        // The version must be three dot-separated groups of 1 to 6 digits, so "1.20.3" passes and
        // "1.2" fails.
        return version != null && version.matches("[0-9]{1,6}\\.[0-9]{1,6}\\.[0-9]{1,6}");
    }
    static String downloadUrl(String version) {
        if (!validVersion(version)) throw new IllegalArgumentException("INVALID_RELEASE");
        return "https://updates.example/downloads/game-" + version + ".apk";
    }
    static void validateDownload(long size, String sha256) {
        // The cap is 100 × 1024 × 1024 = 104857600 bytes.
        if (size <= 0 || size > 100L * 1024L * 1024L || sha256 == null || !sha256.matches("[a-fA-F0-9]{64}")) {
            throw new IllegalArgumentException("INVALID_RELEASE");
        }
    }
    static boolean verify(InputStream input, long expectedSize, String expectedSha256) throws Exception {
        validateDownload(expectedSize, expectedSha256);
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] buffer = new byte[65536];
        long size = 0;
        for (int read; (read = input.read(buffer)) != -1;) {
            size += read;
            // Reading stops as soon as the stream passes the expected size.
            if (size > expectedSize) return false;
            digest.update(buffer, 0, read);
        }
        StringBuilder hex = new StringBuilder();
        // value & 255 makes the byte unsigned, so -1 becomes "ff".
        for (byte value : digest.digest()) hex.append(String.format("%02x", value & 255));
        // A short stream fails here because the size is not equal.
        return size == expectedSize && hex.toString().equalsIgnoreCase(expectedSha256);
    }

    static void validateInstall(String packageName, long apkVersionCode, String apkVersionName,
            long expectedVersionCode, String expectedVersionName, long installedVersionCode,
            Set<String> apkSigners, Set<String> installedSigners) {
        // The APK's version code must be greater than the installed one, and its signer set must
        // be non-empty and equal to the installed signers.
        if (!"com.elrino.game".equals(packageName) || apkVersionCode != expectedVersionCode
                || apkVersionCode <= installedVersionCode || !validVersion(apkVersionName)
                || !apkVersionName.equals(expectedVersionName) || apkSigners == null
                || apkSigners.isEmpty() || !apkSigners.equals(installedSigners)) {
            throw new IllegalArgumentException("INVALID_APK");
        }
    }

    static void validate(String packageName, int versionCode, String versionName, int apkMinSdk) {
        // The minimum SDK must be from 24 to 100, inclusive.
        if (!"com.elrino.game".equals(packageName) || versionCode <= 0 ||
                !validVersion(versionName) || apkMinSdk < 24 || apkMinSdk > 100) throw new IllegalArgumentException("INVALID_RELEASE");
    }
}
