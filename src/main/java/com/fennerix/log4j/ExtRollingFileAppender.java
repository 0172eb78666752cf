/*
 * A RollingFileAppender that installs the JUL bridge when the class loads and accepts file names
 * with a file: prefix.
 */
package com.fennerix.log4j;

import java.io.IOException;

import org.apache.log4j.RollingFileAppender;

public class ExtRollingFileAppender extends RollingFileAppender {

	static {
		Log4jBridgeHandler.activate();
	}
	
	@Override
	public void setFile(String filename, boolean append, boolean bufferedIO, int bufferSize) throws IOException {
		// For example, file:logs/app.log becomes logs/app.log.
		if (filename.startsWith("file:"))
			filename = filename.substring("file:".length());
        super.setFile(filename, append, bufferedIO, bufferSize);
    }
}
