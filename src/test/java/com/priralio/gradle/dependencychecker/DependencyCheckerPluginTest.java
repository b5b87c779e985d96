/*
 * Builds a Gradle project over a temporary folder with ProjectBuilder, applies the plugin by its
 * id, sets the block rules, and runs the checkDependencies task's actions directly, expecting the
 * blocked import to fail the task.
 */
package com.priralio.gradle.dependencychecker;

import com.priralio.gradle.dependencychecker.exceptions.DependencyCheckerRuntimeException;

import java.io.IOException;

import org.gradle.api.Project;
import org.gradle.api.Task;
import org.gradle.testfixtures.ProjectBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

/**
 * Applies the plugin by its id and runs checkDependencies on a temporary project.
 */
public class DependencyCheckerPluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void checkDependenciesFailsOnBlockedImport() throws IOException {
        BlockImportCheckerTest.write(folder.getRoot(), "src/main/java/a/domain/B.java", "package a.domain;", "import a.infra.Repo;");
        Project project = ProjectBuilder.builder().withProjectDir(folder.getRoot()).build();
        // Applying by id goes through Gradle's plugin lookup, so this also checks that the id
        // resolves to DependencyCheckerPlugin.
        project.getPluginManager().apply("com.priralio.gradle.dependencychecker");
        // Set after apply: the task reads the rules only when its action runs.
        project.getExtensions().getByType(DependencyCheckerExtension.class).setBlockRules(BlockImportCheckerTest.RULES);

        Task task = project.getTasks().getByName("checkDependencies");
        // Actions run directly rather than through a build, so the checker's exception reaches the
        // assertion unwrapped.
        DependencyCheckerRuntimeException e = assertThrows(DependencyCheckerRuntimeException.class,
                () -> task.getActions().forEach(action -> action.execute(task)));
        // endsWith because the message starts with the temporary folder's absolute path.
        assertTrue(e.getMessage().endsWith("src/main/java/a/domain/B.java is importing a.infra.*"));
    }
}
