package com.priralio.gradle.dependencychecker;

import org.gradle.api.Plugin;
import org.gradle.api.Project;

/**
 * Adds the dependencyChecker extension and the checkDependencies task, which runs
 * BlockImportChecker over the project's directory with the rules set when the task runs.
 */
public class DependencyCheckerPlugin implements Plugin<Project> {
    @Override
    public void apply(Project project) {
        DependencyCheckerExtension extension = project.getExtensions()
                .create("dependencyChecker", DependencyCheckerExtension.class);
        project.getTasks().create("checkDependencies", task -> task.doLast(action ->
                BlockImportChecker.confirmPassed(project.getProjectDir().getAbsolutePath(), extension.getBlockRules())));
    }
}
