package com.common.dbsch.l.v;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;
import java.util.prefs.Preferences;

import de.schlichtherle.license.DefaultCipherParam;
import de.schlichtherle.license.DefaultKeyStoreParam;
import de.schlichtherle.license.DefaultLicenseParam;
import de.schlichtherle.license.LicenseManager;

/**
 * 用公钥库校验证书文件; 没有有效证书时verify()抛出异常
 */
public class VerifyLicense {

	private String subject;
	private String publicAlias;
	private String storePwd;
	private String pubPath;
	private String licPath;

	/**
	 * @param propertiesPath 类路径下的配置文件
	 */
	public void setParam(String propertiesPath) throws Exception {
		Properties prop = new Properties();
		InputStream in = VerifyLicense.class.getResourceAsStream(propertiesPath);
		try {
			prop.load(in);
		} finally {
			in.close();
		}
		subject = prop.getProperty("SUBJECT");
		publicAlias = prop.getProperty("PUBLICALIAS");
		storePwd = prop.getProperty("STOREPWD");
		pubPath = prop.getProperty("PUBPATH");
		licPath = prop.getProperty("LICPATH");
	}

	public void verify() throws Exception {
		DefaultKeyStoreParam keyStoreParam = new DefaultKeyStoreParam(VerifyLicense.class, pubPath, publicAlias,
				storePwd, null);
		DefaultLicenseParam licenseParam = new DefaultLicenseParam(subject,
				Preferences.userNodeForPackage(VerifyLicense.class), keyStoreParam, new DefaultCipherParam(storePwd));
		LicenseManager licenseManager = new LicenseManager(licenseParam);
		licenseManager.install(new File(licPath));
		licenseManager.verify();
	}
}
