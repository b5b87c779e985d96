/*
 * Enforces import bans on source files under a directory. Rule strings are first parsed into a map
 * from a package regex to banned import regexes. The tree is then walked for .java and .groovy
 * files, and each file's package and import lines are read into a ClassImportInfo and tested
 * against every rule. The first violation or malformed rule stops the whole run by throwing.
 */
package com.priralio.gradle.dependencychecker;

import com.priralio.gradle.dependencychecker.exceptions.DependencyCheckerRuntimeException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;

import static java.lang.System.Logger.Level.INFO;

/**
 * Import blocked class checker
 */
public class BlockImportChecker {
    private static final System.Logger logger = System.getLogger("Dependency Checker");
    /**
     * Matched in full against the lower-cased absolute path, so ".JAVA" also counts; "(?!test)"
     * skips only paths where "test" follows "src" and one character, e.g. src/test/... .
     */
    private static final List<String> targetExtensions = Arrays.asList(".*src.(?!test).*.java$", ".*src.(?!test).*.groovy");

    private BlockImportChecker() {
    }

    /**
     * Never returns false: a failed check shows up only as a thrown exception, so true means every
     * collected file passed every rule whose package pattern matched it.
     */
    public static boolean confirmPassed(String sourceDir, List<String> blockRules) {
        logger.log(INFO, sourceDir);

        Map<String, List<String>> rules = blockRuleGenerator(blockRules);
        getFileListRecursive(sourceDir).forEach(file -> runChecker(file, rules));

        return true;
    }

    private static Map<String, List<String>> blockRuleGenerator(List<String> blockRules) {
        Map<String, List<String>> rules = new HashMap<>();
        for (String blockRule : blockRules) {
            // Expects "packageRegex | bannedRegex, bannedRegex"; for example "app.domain.* |
            // app.web.*, java.sql.*" yields key "app.domain.*" with two banned patterns. Because
            // split drops trailing empty strings, "a|" gives one part and is rejected.
            String[] ruleSet = blockRule.split("\\|");
            if (ruleSet.length != 2) {
                throw new DependencyCheckerRuntimeException("Rule syntax error");
            }

            // A repeated package key replaces the earlier rule's list instead of merging with it.
            rules.put(ruleSet[0].trim(), Stream.of(ruleSet[1].split(",")).map(String::trim).collect(Collectors.toList()));
        }

        for (Map.Entry<String, List<String>> entry : rules.entrySet()) {
            logger.log(INFO, entry.getKey());
            logger.log(INFO, entry.getValue().toString());
        }
        return rules;
    }

    private static void runChecker(String file, Map<String, List<String>> rules) {
        confirmImportedPackage(readImportInfo(file), rules);
    }

    private static ArrayList<String> getFileListRecursive(String sourceDir) {
        ArrayList<String> results = new ArrayList<>();
        searchInDirectory(results, sourceDir);
        return results;
    }

    private static void searchInDirectory(ArrayList<String> results, String target) {
        File f = new File(target);
        String[] files = f.list();
        // list() gives null when the path is not a directory or cannot be read, so a missing
        // source root fails here with a NullPointerException.
        Objects.requireNonNull(files, "There is no Java source files");
        for (String file : files) {
            File aFile = new File(String.format("%s/%s", f.getPath(), file));
            if (aFile.isDirectory()) {
                searchInDirectory(results, aFile.getAbsolutePath());
            } else {
                String absPath = aFile.getAbsolutePath();
                for (String extension : targetExtensions) {
                    // Each file is added at most once, since no path can end in both "java" and
                    // "groovy".
                    if (absPath.toLowerCase().matches(extension)) {
                        results.add(absPath);
                    }
                }
            }
        }
    }

    @Nonnull
    private static ClassImportInfo readImportInfo(String file) {
        ClassImportInfo classImportInfo = null;
        try (BufferedReader fileReader = new BufferedReader(new FileReader(file))) {
            String line;
            while ((line = fileReader.readLine()) != null) {
                // Only lines that start with spaces and then the keyword count; tab-indented lines
                // are ignored.
                if (line.matches("^ *package .*")) {
                    if (Objects.nonNull(classImportInfo)) {
                        throw new DependencyCheckerRuntimeException(String.format("Syntax error : %s - One more package info", file));
                    }
                    // The trailing semicolon is kept: "package app.domain;" stores "app.domain;",
                    // so package rules must allow the ";" (a trailing ".*" does).
                    classImportInfo = new ClassImportInfo(file, line.replace("package ", "").trim());
                } else if (line.matches("^ *import .*")) {
                    if (Objects.isNull(classImportInfo)) {
                        throw new DependencyCheckerRuntimeException(String.format("Syntax error : %s - Package info not found before imports", file));
                    }
                    // Removes the keywords but keeps the semicolon, so "import static
                    // java.util.Map;" becomes "java.util.Map;" before banned patterns are matched
                    // against it in full.
                    String importName = line.replace("import ", "").replace("static ", "").trim();
                    classImportInfo.addImport(importName);
                }
            }
        } catch (IOException e) {
            // I/O failures are rethrown unchecked, with the stack trace text as the message.
            throw new DependencyCheckerRuntimeException(Arrays.toString(e.getStackTrace()));
        }
        // A file with no package line fails with a NullPointerException rather than the checker's
        // own exception.
        return Objects.requireNonNull(classImportInfo, "Package info is not exist on " + file);
    }

    private static void confirmImportedPackage(ClassImportInfo classImportInfo, Map<String, List<String>> rules) {
        for (Map.Entry<String, List<String>> rule : rules.entrySet()) {
            if (classImportInfo.isMatchedPackage(rule.getKey())) {
                logger.log(INFO, "Checking... {0}", classImportInfo.getClassFilePath());
                for (String prohibit : rule.getValue()) {
                    // The message names the banned pattern, not the concrete import that matched
                    // it.
                    if (classImportInfo.hasBlockedImport(prohibit)) {
                        throw new DependencyCheckerRuntimeException(
                                String.format("%s is importing %s", classImportInfo.getClassFilePath(), prohibit));
                    }
                }
            }
        }
    }
}
