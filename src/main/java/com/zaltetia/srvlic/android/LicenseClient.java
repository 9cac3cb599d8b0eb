/*
 * Loads a license from a file or stream and, run from the command line, prints its fields. Both
 * getLicense overloads go through readLicenseData, which calls restoreLicense:
 * LicenseRequestFactory parses the stream into a LicenseRequest and LicenseImpl wraps it as an
 * ILicense. Any LicenseException is rethrown as LicenseLoadException with the same message and
 * cause, so callers handle only that type.
 */
package com.zaltetia.srvlic.android;

import com.zaltetia.srvlic.android.licence.LicenseException;
import com.zaltetia.srvlic.android.licence.LicenseRequest;
import com.zaltetia.srvlic.android.licence.LicenseRequestFactory;
import com.zaltetia.srvlic.common.entity.ILicenseRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import proguard.annotation.Keep;
import proguard.annotation.KeepApplication;
import proguard.annotation.KeepName;

@Keep
@KeepName
@KeepApplication
public final class LicenseClient {

	public static void main(String[] args) {
		// Exactly one argument, the license file path, is accepted; any other count prints the
		// usage text.
		if (args.length == 1) {
			File licFile = new File(args[0]);
			if (licFile.exists() && licFile.isFile()) {
				try {
					ILicense lic = new LicenseClient()
							.getLicense(new FileInputStream(licFile));
					printLicense(lic);
				} catch (LicenseLoadException e) {
					// 只输出核心异常
					System.out.println(e.getMessage());
				} catch (FileNotFoundException e) {
					// Reached when the file passed the exists check but still could not be opened.
					System.out.println("许可文件没有找到");
				}
			} else
				System.out.println("许可文件没有找到");
		} else {
			StringBuffer sb = new StringBuffer();
			sb.append("LicenseClient 许可检查工具格式：\r\n");
			sb.append("工具命令行  ${FilePath}");
			System.out.println(sb.toString());
		}

	}

	@Keep
	@KeepName
	public ILicense getLicense(File licenseFile) throws LicenseLoadException {
		try {
			return readLicenseData(new FileInputStream(licenseFile));
		} catch (FileNotFoundException e) {
			// The original FileNotFoundException is dropped; only this fixed message reaches the
			// caller.
			throw new LicenseLoadException("许可证文件不存在或者无法读取");
		}
	}

	@Keep
	@KeepName
	public ILicense getLicense(InputStream licenseInputStream)
			throws LicenseLoadException {
		return readLicenseData(licenseInputStream);

	}

	private ILicense readLicenseData(InputStream licenseFile)
			throws LicenseLoadException {
		try {
			return restoreLicense(licenseFile);
		} catch (LicenseException e) {
			throw new LicenseLoadException(e.getMessage(), e);
		}
	}

	private ILicense restoreLicense(InputStream licenseFile)
			throws LicenseException {
		LicenseRequestFactory licReqFac = new LicenseRequestFactory();
		LicenseRequest licReq = licReqFac.createLicenseRequest(licenseFile);
		// LicenseImpl's constructor takes an ILicenseRequest2, so the factory's LicenseRequest
		// must implement it.
		return new LicenseImpl(licReq);

	}

	private static void printLicense(ILicense lic) {
		// 获取licenseRequest
		ILicenseRequest licReq = lic.getLicenseRequest();
		System.out.println("---------License S-----------------");
		System.out.println("Username=" + licReq.getUsername());
		System.out.println("ComputerIP="
				+ arraytoString(licReq.getComputerIP()));
		System.out.println("ComputerMac="
				+ arraytoString(licReq.getComputerMac()));
		System.out.println("IssueTime=" + licReq.getIssueTime());
		System.out.println("ExpiredTime=" + licReq.getExpiredTime());
		System.out.println("SoftwareName=" + licReq.getSoftwareName());
		System.out.println("---------License E-----------------");
	}

	private static String arraytoString(String[] str) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length; i++) {
			sb.append(str[i]);
			if (i != str.length - 1)
				sb.append(" ");
		}
		return sb.toString();
	}
}
