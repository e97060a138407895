/*
 * Gives each test its own writable copy of the sample project. copy puts the files at the top of
 * stubs/sample into a directory, overwriting files already there. edit replaces every occurrence
 * of a text in one copied file and throws when the text is missing, so a patch that no longer
 * matches fails the test instead of passing unchanged.
 */
package lorlara.tresos.canwizard;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/** Copies of the sample project of stubs/sample, for tests that change it. */
public final class SampleProject {
    public static final Path SAMPLE = Paths.get("stubs", "sample");

    private SampleProject() {
    }

    public static Path copy(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(SAMPLE)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, dir.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        return dir;
    }

    /** Replaces text in a file of the copy. */
    public static void edit(Path dir, String file, String from, String to) throws IOException {
        Path path = dir.resolve(file);
        String text = Files.readString(path);
        if (!text.contains(from)) {
            throw new IllegalArgumentException(from + " is not in " + file);
        }
        Files.writeString(path, text.replace(from, to));
    }
}
