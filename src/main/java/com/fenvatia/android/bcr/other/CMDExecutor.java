/*
 * Runs an external command in a given working directory and returns everything it printed as one
 * string.
 */
package com.fenvatia.android.bcr.other;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CMDExecutor {
	public CMDExecutor() {
	}

	public String run(String path, String... command) {
		StringBuffer result = new StringBuffer();
		final ProcessBuilder pb = new ProcessBuilder(command);
		pb.directory(new File(path));
		// Merging stderr into stdout means error text is collected too, and only one stream has to
		// be drained.
		pb.redirectErrorStream(true);

		Process proc;
		try {
			proc = pb.start();

			final InputStream is = proc.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));

			String line;
			while ((line = br.readLine()) != null) {
				// Lines are joined without separators, so output "a" then "b" becomes "ab". After
				// an IOException, whatever was read so far is returned.
				result.append(line);
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result.toString();

	}

}
