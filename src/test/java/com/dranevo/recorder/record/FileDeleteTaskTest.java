/*
 * Checks FileDeleteTask, an async task that takes a folder path, a temp file path and a flag. Each
 * test runs the task and blocks on get for up to 5 s before it checks the disk.
 */
package com.dranevo.recorder.record;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.TimeUnit;

/** Job: deleting files and folders off the main thread (FileDeleteTask). */
@RunWith(RobolectricTestRunner.class)
public class FileDeleteTaskTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void deletesTheFolderWithItsContentsAndTheTempFile() throws Exception {
        File dir = tmp.newFolder("temp");
        new File(dir, "sub").mkdir();
        new File(dir, "sub/frame.jpg").createNewFile();
        new File(dir, "a.mp4").createNewFile();
        File temp = tmp.newFile("a.tmp");
        File other = tmp.newFile("other.mp4");

        // true asks for the temp file to go too; the folder must go along with its nested
        // sub-folder.
        new FileDeleteTask(ctx, dir.getPath(), temp.getPath(), true).execute().get(5, TimeUnit.SECONDS);

        assertFalse(dir.exists());
        assertFalse(temp.exists());
        // A sibling outside both paths must survive.
        assertTrue(other.exists());
    }

    @Test
    public void keepsTheTempFileUnlessAskedAndToleratesAMissingPath() throws Exception {
        File temp = tmp.newFile("a.tmp");

        // The first path does not exist. get would throw if the task failed, and with false the
        // temp file is kept.
        new FileDeleteTask(ctx, tmp.getRoot() + "/gone.mp4", temp.getPath(), false).execute().get(5, TimeUnit.SECONDS);

        assertTrue(temp.exists());
    }
}
