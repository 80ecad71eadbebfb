/*
 * Tests SvnKit against a local file-based repository in a class-wide temporary folder. The setup
 * history puts each of x.txt's three contents at a known revision. The tests check export at head
 * or at a given revision, diff between two revisions, and move and delete followed by export.
 * Every test shares the same repository, so the trunk/m and trunk/n paths used by the move test
 * must not clash with the setup files.
 */
package com.common.svn;

import static org.junit.Assert.*;

import com.common.util.Common;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;

public class SvnKitTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static String trunk;

	static SvnKit svn = new SvnKit("user", "pass");

	/**
	 * Takes alternating relative path and content arguments; writeUTFFile creates missing parents,
	 * such as sub for sub/y.txt.
	 */
	private static String dir(String... files) throws Exception {
		File dir = tmp.newFolder();
		for (int i = 0; i < files.length; i += 2) {
			Common.writeUTFFile(dir + "/" + files[i], new StringBuffer(files[i + 1]));
		}
		return dir.getPath();
	}

	private static String read(String path) {
		return Common.bufferFile(path, "UTF-8", null).toString();
	}

	/** r1 imports x.txt=v1 and sub/y.txt, r2 deletes x.txt, r3 imports x.txt=v2, r4 and r5 do the same with v3 */
	@BeforeClass
	public static void repository() throws Exception {
		// Returns a file URL for a new repository; trunk is created by the first import.
		SVNURL url = SVNRepositoryFactory.createLocalRepository(tmp.newFolder("repo"), true, false);
		trunk = url + "/trunk";
		svn.imp(dir("x.txt", "v1", "sub/y.txt", "y"), trunk);
		svn.delete(trunk + "/x.txt");
		svn.imp(dir("x.txt", "v2"), trunk);
		svn.delete(trunk + "/x.txt");
		svn.imp(dir("x.txt", "v3"), trunk);
	}

	@Test
	public void exportProgramTakesHeadOrTheGivenRevision() throws Exception {
		String head = tmp.getRoot() + "/head";
		String old = tmp.getRoot() + "/old";
		Export.main(new String[] { "user=user", "passwd=pass", "srcUrl=" + trunk, "destPath=" + head });
		// With rev=1 the export shows v1; without rev it takes head, which holds v3.
		Export.main(new String[] { "user=user", "passwd=pass", "srcUrl=" + trunk, "destPath=" + old, "rev=1" });
		assertEquals("v3", read(head + "/x.txt"));
		assertEquals("y", read(head + "/sub/y.txt"));
		assertEquals("v1", read(old + "/x.txt"));
	}

	@Test
	public void diffWritesChangedFilesAtTheEndRevision() throws Exception {
		String out = tmp.getRoot() + "/diff/deep";
		// From r1 to r3 only x.txt changed, so sub/y.txt is not written. The output sits under a
		// diff/deep path that does not exist yet, so diff must create its parents.
		svn.diff(trunk, out, "1", "3");
		assertEquals("v2", read(out + "/x.txt"));
		assertFalse(new File(out + "/sub/y.txt").exists());
		// The same directory is written again, now with the HEAD content.
		svn.diff(trunk, out, "1", "HEAD");
		assertEquals("v3", read(out + "/x.txt"));
	}

	@Test
	public void moveAndDeleteCommit() throws Exception {
		svn.imp(dir("a.txt", "a"), trunk + "/m");
		svn.move(trunk + "/m", trunk + "/n");
		String out = tmp.getRoot() + "/moved";
		svn.export(trunk + "/n", out);
		assertEquals("a", read(out + "/a.txt"));
		svn.delete(trunk + "/n");
		String gone = tmp.getRoot() + "/gone";
		// Exporting a path that was deleted throws nothing and creates no directory.
		svn.export(trunk + "/n", gone);
		assertFalse(new File(gone).exists());
	}
}
