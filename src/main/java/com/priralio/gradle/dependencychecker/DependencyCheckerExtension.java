package com.priralio.gradle.dependencychecker;

import java.util.ArrayList;
import java.util.List;

/**
 * The dependencyChecker block of a build: its block rules, in the form BlockImportChecker reads.
 */
public class DependencyCheckerExtension {
    private List<String> blockRules = new ArrayList<>();

    public List<String> getBlockRules() {
        return blockRules;
    }

    public void setBlockRules(List<String> blockRules) {
        this.blockRules = blockRules;
    }
}
