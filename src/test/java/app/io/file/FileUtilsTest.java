package app.io.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aFolderIsClearedWithEverythingInIt() throws Exception {
        File root = tmp.newFolder("face");
        File nested = new File(root, "a/b");
        assertTrue(nested.mkdirs());
        assertTrue(FileOps.writeStringToFile("{}", new File(nested, "info.json")));
        assertTrue(FileOps.writeStringToFile("x", new File(root, "frame.jpg")));
        FileUtils.deleteRecursively(root, true);
        assertFalse(root.exists());
    }

    @Test
    public void deletingQuietlyLeavesFoldersAndMissingPathsAlone() throws Exception {
        File dir = tmp.newFolder("keep");
        FileUtils.deleteQuietly(dir.getPath());
        FileUtils.deleteQuietly(new File(dir, "missing.zip").getPath());
        FileUtils.deleteQuietly("");
        assertTrue(dir.isDirectory());
    }
}
