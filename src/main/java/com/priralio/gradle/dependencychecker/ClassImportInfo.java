/*
 * Holds one source file's path, declared package and import names, and answers rule queries by
 * matching them in full against regular expressions.
 */
package com.priralio.gradle.dependencychecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ClassImportInfo {
    private final String classFilePath;
    private final String packageName;
    private final List<String> imports = new ArrayList<>();

    public ClassImportInfo(String classFilePath, String packageName) {
        // Only the package is required; the file path may be null.
        Objects.requireNonNull(packageName);
        this.classFilePath = classFilePath;
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void addImport(String importPackage) {
        imports.add(importPackage);
    }

    public boolean isMatchedPackage(String packageRule) {
        return packageName.matches(packageRule);
    }

    /**
     * Returns true on the first import that fully matches the pattern; a file with no imports
     * never matches.
     */
    public boolean hasBlockedImport(String blockedImport) {
        for (String importPackage : imports) {
            if (importPackage.matches(blockedImport)) {
                return true;
            }
        }
        return false;
    }

    public String getClassFilePath() {
        return classFilePath;
    }
}
