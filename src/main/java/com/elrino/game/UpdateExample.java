package com.elrino.game;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;

// Runs UpdatePolicy's checks in the order the game's updater does. Arguments: release version
// code, release version name, release min SDK, release size, release SHA-256, downloaded file,
// APK version code, APK version name, installed version code, APK signers, installed signers
// (signers comma-separated).
final class UpdateExample {
    public static void main(String[] args) throws Exception {
        int code = Integer.parseInt(args[0]);
        UpdatePolicy.validate("com.elrino.game", code, args[1], Integer.parseInt(args[2]));
        System.out.println(UpdatePolicy.downloadUrl(args[1]));
        try (InputStream input = new FileInputStream(args[5])) {
            if (!UpdatePolicy.verify(input, Long.parseLong(args[3]), args[4])) {
                System.out.println("rejected");
                return;
            }
        }
        System.out.println("verified");
        UpdatePolicy.validateInstall("com.elrino.game", Long.parseLong(args[6]), args[7], code, args[1],
                Long.parseLong(args[8]), signers(args[9]), signers(args[10]));
        System.out.println("install allowed");
    }

    private static HashSet<String> signers(String list) {
        return new HashSet<>(Arrays.asList(list.split(",")));
    }
}
