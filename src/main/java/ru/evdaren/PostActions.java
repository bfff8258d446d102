/*
 * Applies post-install adjustments to an installation directory given as a path string. It writes
 * a version and date file, fills in missing keys in application.properties with defaults, deletes
 * an ssl subdirectory, and switches launcher scripts from an sh to a bash interpreter line. The
 * static methods are independent; each builds child paths by appending "/name" to the directory
 * path. Each one starts a console line with print and ends it with the outcome. Where I/O can
 * fail, the IOException is rethrown unchecked, which stops the caller.
 */
package ru.evdaren;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Stream;

public class PostActions {

    /**
     * Создание файла с информацией о портале easyportal.info
     *
     * @param installDirPath - путь к инсталляционной папке.
     * @param version - версия продукта
     * @param date - дата версии продукта
     */
    public static void GeneratePortalInfo(String installDirPath, String version, String date) {
        System.out.print("Generate portal info file ...");

        // FileWriter truncates an existing file, so each run leaves exactly the two key=value
        // lines written below.
        File infoFile = new File(installDirPath + "/easyportal.info");

        try (BufferedWriter bw = new BufferedWriter(new FileWriter(infoFile))) {
            bw.write("EASYPORTAL_VERSION=" + version);
            bw.newLine();

            bw.write("EASYPORTAL_DATE=" + date);
            bw.newLine();
        } catch (IOException e) {
            // Because the exception is rethrown, " complete." is skipped on failure and the
            // caller's run is aborted.
            throw new RuntimeException(e);
        }

        System.out.println(" complete.");
    }

    /**
     * Корректировка файла application.properties.
     * Проверяем, что все необходимые переменные определены и если нет то устанавливаем значения по умолчанию
     *
     * @param installDirPath - путь к инсталляционной папке.
     */
    public static void CorrectAppProps(String installDirPath) {
        System.out.print("Correction portal configuration file ...");

        Properties props = new Properties();

        File configFile = new File(installDirPath + "/application.properties");

        // When the file is absent, props stays empty, so all three defaults are added and store
        // creates the file.
        if (configFile.exists()) {
            try {
                props.load(new FileReader(configFile));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }

        boolean isChanged = false;

        // containsKey only checks presence, so a key that is present with an empty value counts as
        // defined and is not replaced.
        if (!props.containsKey("portal.password")) {
            // 130 random bits are written in base 32 with 5 bits per digit, which gives at most 26
            // characters (130 / 5); leading zero digits are dropped, so the result can be shorter.
            props.setProperty("portal.password", new BigInteger(130, new SecureRandom()).toString(32));
            isChanged = true;
        }

        if (!props.containsKey("portal.ip")) {
            props.setProperty("portal.ip", "127.0.0.1");
            isChanged = true;
        }

        if (!props.containsKey("portal.domain")) {
            props.setProperty("portal.domain", "localhost");
            isChanged = true;
        }

        // The file is only rewritten when a key was added. Properties.store writes a date comment
        // and the entries in no fixed order, and comments from the original file are not kept.
        if (isChanged) {
            try {
                props.store(new FileWriter(configFile), null);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            System.out.println(" complete.");
        } else {
            System.out.println(" not need changes.");
        }
    }

    /**
     * Удалем старую папку "ssl" из инсталляционной папки.
     *
     * @param installDirPath - путь к инсталляционной папке.
     */
    public static void RemoveSslDir(String installDirPath) {
        System.out.print("Remove old SSL directory ...");

        File sslDir = new File(installDirPath + "/ssl");

        // A missing path, or a regular file named ssl, leaves nothing to remove.
        if (!sslDir.exists() || !sslDir.isDirectory()) {
            System.out.println(" not need changes.");
            return;
        }

        boolean isError = false;

        // listFiles returns null on an I/O error, and requireNonNull turns that into a
        // NullPointerException. Only direct entries are deleted, and File.delete fails on a
        // non-empty subdirectory, which counts as an error.
        for (File f: Objects.requireNonNull(sslDir.listFiles())) {
            if (!f.delete()) {
                isError = true;
                System.out.println(" remove error file " + f.getPath() + "!");
                // Stops at the first failure, leaving the remaining entries and the directory
                // itself in place.
                break;
            }
        }

        if (!isError) {
            // A directory can only be deleted once it is empty, which holds here because every
            // entry was removed.
            if (sslDir.delete()) {
                System.out.println(" complete.");
            } else {
                System.out.println(" remove error!");
            }
        }
    }

    /**
     * Names are compared exactly and case-sensitively against top-level file names, so
     * "easyportal.sh" would not match.
     */
    private final static String[] LAUNCHERS = {"easyportal", "easyclient", "easyworkspace", "easyloader", "easyloader-dev", "groovyconsole", "easyscheduler", "easyruntime"};

    /**
     * Исправление лончеров запускаемых программ в установочной папке
     *
     * @param installDirPath - путь к инсталляционной папке.
     */
    public static void FixLaunchers(String installDirPath) {
        File installDir = new File(installDirPath);

        // Subdirectories are not searched. If the path is not a readable directory, listFiles
        // gives null and requireNonNull throws.
        for (File f: Objects.requireNonNull(installDir.listFiles())) {
            if (!f.isFile()) continue;

            String name = f.getName();

            boolean isFind = Stream.of(LAUNCHERS).anyMatch(x -> x.equals(name));

            if (!isFind) continue;

            System.out.print("Fix launcher " + name + " ...");

            ArrayList<String> lines = new ArrayList<>();

            boolean isChanged = false;

            try (BufferedReader br = new BufferedReader(new FileReader(f))) {
                String line;

                while ((line = br.readLine()) != null) {

                    // Any line exactly equal to "#!/bin/sh" is replaced, not only the first line;
                    // variants such as "#!/bin/sh -e" are kept unchanged.
                    if (line.equals("#!/bin/sh")) {
                        lines.add("#!/bin/bash");
                        isChanged = true;
                        continue;
                    }

                    lines.add(line);
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }

            // The whole file is buffered first because FileWriter truncates f when it opens.
            if (isChanged) {
                try (BufferedWriter bw = new BufferedWriter(new FileWriter(f))) {
                    for (String line: lines) {
                        bw.write(line);
                        // newLine writes the platform separator after every line, so the original
                        // line endings may change and a final newline is always present.
                        bw.newLine();
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
                System.out.println(" complete.");
            } else {
                System.out.println(" not need changes.");
            }
        }
    }
}
