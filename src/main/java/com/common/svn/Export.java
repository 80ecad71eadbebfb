/*
 * Reads named command-line options through Common.getArgs, defaults the revision to HEAD when it
 * is absent, and exports the repository URL to a local directory through SvnKit.
 */
package com.common.svn;

import com.common.util.Common;

import java.util.Map;

public class Export {
	public static void main(String[] args) {
		Map<String, String> param = Common.getArgs(args);
		String user = param.get("user");
		String passwd = param.get("passwd");
		String srcUrl = param.get("srcUrl");
		String destPath = param.get("destPath");
		String rev = Common.checkNull(param.get("rev"),"HEAD");
		SvnKit svn = new SvnKit(user, passwd);
		svn.export(srcUrl, destPath,rev);
	}
}
