/*
 * Writes small source trees into a JUnit temporary folder and checks what
 * BlockImportChecker.confirmPassed returns or throws for them. Every test passes the folder's
 * absolute path and the shared RULES list, and each write lays down one file, so a test can
 * rewrite the same path to try a second case.
 */
package com.priralio.gradle.dependencychecker;

import com.priralio.gradle.dependencychecker.exceptions.DependencyCheckerRuntimeException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * Runs confirmPassed on source trees written into a temporary folder.
 */
public class BlockImportCheckerTest {
    /**
     * In the assertions below, a file in package a.domain that imports a.infra.Repo fails with a
     * message quoting a.infra.*, and dropping the bar makes the rule a syntax error.
     */
    static final List<String> RULES = Arrays.asList("a.domain.* | a.web.*, a.infra.*");

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Package-private and static so DependencyCheckerPluginTest can reuse it; mkdirs builds any
     * missing directories, and Files.write replaces an existing file's contents.
     */
    static void write(File root, String path, String... lines) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), Arrays.asList(lines));
    }

    private String root() {
        return folder.getRoot().getAbsolutePath();
    }

    @Test
    public void cleanTreePassesAndSkipsSrcTest() throws IOException {
        // The comment line before the package line must not hide the package, and an import from
        // the same package passes.
        write(folder.getRoot(), "src/main/java/a/domain/A.java", "/* An important header. */", "package a.domain;", "import a.domain.B;");
        // This test file imports a.infra yet the assertion expects a pass, so sources under
        // src/test are not checked.
        write(folder.getRoot(), "src/test/java/a/domain/ATest.java", "package a.domain;", "import a.infra.Repo;");

        assertTrue(BlockImportChecker.confirmPassed(root(), RULES));
    }

    @Test
    public void blockedImportThrowsNamingFileAndPattern() throws IOException {
        // Groovy files under src/main/groovy are checked as well as Java ones.
        write(folder.getRoot(), "src/main/groovy/a/domain/B.groovy", "package a.domain;", "import a.infra.Repo;");

        DependencyCheckerRuntimeException e = assertThrows(DependencyCheckerRuntimeException.class,
                () -> BlockImportChecker.confirmPassed(root(), RULES));
        assertEquals(new File(folder.getRoot(), "src/main/groovy/a/domain/B.groovy").getAbsolutePath()
                + " is importing a.infra.*", e.getMessage());

        // Same path rewritten: a static import of a blocked class must also fail.
        write(folder.getRoot(), "src/main/groovy/a/domain/B.groovy", "package a.domain;", "import static a.infra.Repo.find;");
        assertThrows(DependencyCheckerRuntimeException.class, () -> BlockImportChecker.confirmPassed(root(), RULES));
    }

    @Test
    public void errorPathsThrow() throws IOException {
        assertEquals("Rule syntax error", assertThrows(DependencyCheckerRuntimeException.class,
                () -> BlockImportChecker.confirmPassed(root(), Arrays.asList("a.domain.* a.web.*"))).getMessage());
        // A root with no sources yields a NullPointerException carrying this message, not a
        // checker exception.
        assertEquals("There is no Java source files", assertThrows(NullPointerException.class,
                () -> BlockImportChecker.confirmPassed(root() + "/missing", RULES)).getMessage());

        // The import comes before the package line, which is reported as an error.
        write(folder.getRoot(), "src/main/java/a/C.java", "import a.web.Page;", "package a;");
        assertTrue(assertThrows(DependencyCheckerRuntimeException.class,
                () -> BlockImportChecker.confirmPassed(root(), RULES)).getMessage().endsWith("Package info not found before imports"));

        // Overwrites C.java with no package line at all.
        write(folder.getRoot(), "src/main/java/a/C.java", "class C {}");
        assertTrue(assertThrows(NullPointerException.class,
                () -> BlockImportChecker.confirmPassed(root(), RULES)).getMessage().startsWith("Package info is not exist"));
    }
}
