package com.common.svn;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.tmatesoft.svn.core.SVNDepth;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNProperties;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.auth.ISVNAuthenticationManager;
import org.tmatesoft.svn.core.internal.io.dav.DAVRepositoryFactory;
import org.tmatesoft.svn.core.io.SVNRepository;
import org.tmatesoft.svn.core.io.SVNRepositoryFactory;
import org.tmatesoft.svn.core.wc.ISVNDiffStatusHandler;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNCommitClient;
import org.tmatesoft.svn.core.wc.SVNCopyClient;
import org.tmatesoft.svn.core.wc.SVNCopySource;
import org.tmatesoft.svn.core.wc.SVNDiffClient;
import org.tmatesoft.svn.core.wc.SVNDiffStatus;
import org.tmatesoft.svn.core.wc.SVNRevision;
import org.tmatesoft.svn.core.wc.SVNStatusType;
import org.tmatesoft.svn.core.wc.SVNUpdateClient;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

/**
 * Thin wrapper over SVNKit for import, export, diff-export, delete and move; every method prints
 * SVNException and returns without rethrowing.
 */
public class SvnKit {

	private SVNClientManager ourClientManager;
	private String userName;
	private String passwd;

	public SvnKit(String userName, String passwd) {
		this.userName = userName;
		this.passwd = passwd;
		this.setUpSVNClient(userName, passwd);
	}

	private void setUpSVNClient(String userName, String passwd) {
		/*
		 * For using over http:// and https://
		 */
		DAVRepositoryFactory.setup();

		/*
		 * Create an instance of SVNClientManager providing authentication
		 * parameters: user name and password.
		 */
		this.ourClientManager = SVNClientManager.newInstance(
				SVNWCUtil.createDefaultOptions(true),
				userName, passwd);
	}

	public void imp(String srcPath, String destUrl) {

		File impDir = new File(srcPath);

		/*
		 * Gets an instance of SVNCommitClient which is to be used to perform
		 * repository commit operations, such as import.
		 */
		SVNCommitClient commitClient = this.ourClientManager
				.getCommitClient();
		commitClient.setIgnoreExternals(false);

		/*
		 * Imports the local directory (with all its files and
		 * subdirectories in it) into the repository location.
		 */
		try {
			SVNURL repositoryOptUrl = SVNURL.parseURIEncoded(destUrl);

			commitClient.doImport(impDir, repositoryOptUrl,
					"import operation!", null, true, true, SVNDepth.INFINITY);
		} catch (SVNException e) {
			e.printStackTrace();
		}
	}

	public void export(String srcUrl, String destPath) {
		this.export(srcUrl, destPath, null);
	}

	/**
	 * export SVN文件夹到本地目录中；
	 * 
	 * @param srcUrl
	 *            源SVN文件夹地址；
	 * @param destPath
	 *            本地目录；
	 * @param revision
	 *            版本号，为空时取HEAD；
	 */
	public void export(String srcUrl, String destPath, String revision) {

		// A null or blank revision means HEAD.
		if (revision == null || revision.trim().length() == 0) {
			revision = "HEAD";
		}

		File outDir = new File(destPath);

		/*
		 * Gets an instance of SVNUpdateClient
		 */
		SVNUpdateClient updateClient = this.ourClientManager.getUpdateClient();

		updateClient.setIgnoreExternals(false);

		/*
		 * Exports the repository location at the given revision into the
		 * local folder and returns the exported revision number.
		 */
		long workingVersion;
		try {
			SVNURL repositoryOptUrl = SVNURL.parseURIEncoded(srcUrl);

			// The peg revision is always HEAD, so srcUrl must exist at HEAD even when an older
			// revision is asked for.
			workingVersion = updateClient.doExport(repositoryOptUrl, outDir,
					SVNRevision.HEAD, SVNRevision.parse(revision),
					"", true, true);
			System.out.println("把版本：" + workingVersion + " check out 到目录："
					+ outDir + "中。。。");
		} catch (SVNException e) {
			e.printStackTrace();
		}
	}

	public void diff(final String srcUrl, String destPath, String preRev,
			String endRev) {

		// 目录末尾补上路径分隔符
		destPath = destPath.replaceAll("(?<!(\\\\|/))$", "/");

		SVNDiffClient client = this.ourClientManager.getDiffClient();
		final SVNDepth depth = SVNDepth.INFINITY;
		final Map expMap = new HashMap();
		SVNRepository repo = null;
		try {
			client.doDiffStatus(SVNURL.parseURIDecoded(srcUrl), SVNRevision
					.parse(preRev), SVNURL.parseURIDecoded(srcUrl), SVNRevision
					.parse(endRev), depth, true, new ISVNDiffStatusHandler() {
				public void handleDiffStatus(SVNDiffStatus diffStatus)
						throws SVNException {
					// Only file additions and changes are collected; deletions and directories are
					// not written locally.
					if ((diffStatus.getModificationType() == SVNStatusType.CHANGED
							|| diffStatus.getModificationType() == SVNStatusType.STATUS_ADDED
							|| diffStatus.getModificationType() == SVNStatusType.STATUS_MODIFIED)
							&& diffStatus.getKind().equals(SVNNodeKind.FILE)) {
						this.export(diffStatus);
					}

				}

				private void export(SVNDiffStatus stat) {
					// The map is used as a set, so a path reported twice is fetched once.
					expMap.put(stat.getPath(), stat.getPath());
				}

			});

			// A separate repository connection with its own credentials reads the file contents,
			// since doDiffStatus only reports paths.
			repo = SVNRepositoryFactory.create(SVNURL
					.parseURIDecoded(srcUrl));
			ISVNAuthenticationManager authManager = SVNWCUtil
					.createDefaultAuthenticationManager(this.userName,
							this.passwd);
			repo.setAuthenticationManager(authManager);

			Iterator it = expMap.keySet().iterator();
			while (it.hasNext()) {
				String path = (String) it.next();
				// Paths from the diff are relative to srcUrl and are joined under destPath.
				String filePath = destPath + path;
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Read at endRev; HEAD parses to -1, the latest revision.
				repo.getFile(path, SVNRevision.parse(endRev).getNumber(), new SVNProperties(), baos);

				// Each file is fully buffered in memory before being written.
				this.exportFile(baos, filePath);

			}

		} catch (SVNException e) {
			e.printStackTrace();
		} finally {
			if (repo != null) repo.closeSession();
		}
	}

	private void exportFile(ByteArrayOutputStream baos, String filePath) {

		File file = new File(filePath);

		// Parent directories are created first so the FileOutputStream below can open nested
		// paths.
		if (!file.exists()) {
			try {

				File dir = file.getParentFile();
				dir.mkdirs();
				file.createNewFile();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		FileOutputStream out = null;
		try {
			// An existing file is overwritten.
			out = new FileOutputStream(file);
			baos.writeTo(out);
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {

				}
			}

			if (baos != null) {

				try {
					baos.close();
				} catch (IOException ioe) {
				}

			}

		}

	}

	/**
	 * remove一个SVN的文件或者目录；
	 * 
	 * @param delUrl
	 *            需要的remove的文件或者目录；
	 */

	public void delete(String delUrl) {

		/*
		 * Gets an instance of SVNCommitClient which is to be used to perform
		 * repository commit operations, such as delete.
		 */
		SVNCommitClient commitClient = this.ourClientManager
				.getCommitClient();

		/*
		 * Sets whether this SVNCommitClient must ignore possible externals
		 * definitions or not.
		 */
		commitClient.setIgnoreExternals(false);

		/*
		 * Deletes the versioned file or directory from the repository.
		 */
		try {
			SVNURL repositoryOptUrl = SVNURL.parseURIEncoded(delUrl);

			SVNURL[] deleteUrls = new SVNURL[1];
			deleteUrls[0] = repositoryOptUrl;
			commitClient.doDelete(deleteUrls, "delete model");
		} catch (SVNException e) {
			e.printStackTrace();
		}
	}

	/**
	 * SVN文件或者目录移动到；
	 * 
	 * @param srcUrl
	 *            源文件或文件夹；
	 * @param destUrl
	 *            目标文件或者文件夹
	 */
	public void move(String srcUrl, String destUrl) {
		SVNCopyClient copyClient = this.ourClientManager.getCopyClient();

		copyClient.setIgnoreExternals(false);

		try {
			SVNURL repOptUrl = SVNURL.parseURIEncoded(srcUrl);
			SVNURL repDestUrl = SVNURL.parseURIEncoded(destUrl);
			SVNCopySource[] copySources = new SVNCopySource[1];
			copySources[0] = new SVNCopySource(SVNRevision.HEAD,
					SVNRevision.HEAD, repOptUrl);

			// isMove is true, so the source is removed in the same commit that creates the copy.
			copyClient.doCopy(copySources, repDestUrl, true, false, false,
					"move", (SVNProperties) null);
		} catch (SVNException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {

		SvnKit kit = new SvnKit("<user>", "<password>");
		kit
				.diff(
						"https://svn.example/svn/project/trunk/module",
						"d:/test", "4114", "4176");
	}

}
