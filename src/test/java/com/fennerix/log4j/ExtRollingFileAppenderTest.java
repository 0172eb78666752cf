package com.fennerix.log4j;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtRollingFileAppenderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesToThePathRollsOverAndTakesJul() throws Exception {
		File f = new File(tmp.getRoot(), "app.log");
		Properties p = new Properties();
		p.setProperty("log4j.logger.roll", "INFO, R");
		p.setProperty("log4j.appender.R", ExtRollingFileAppender.class.getName());
		p.setProperty("log4j.appender.R.File", "file:" + f.getPath());
		p.setProperty("log4j.appender.R.MaxFileSize", "1KB");
		p.setProperty("log4j.appender.R.layout", "org.apache.log4j.PatternLayout");
		LogManager.resetConfiguration();
		PropertyConfigurator.configure(p);

		java.util.logging.Logger.getLogger("roll").log(java.util.logging.Level.INFO, "user {0} signed in", "ann");
		assertEquals("user ann signed in", Files.readAllLines(f.toPath()).get(0));
		for (int i = 0; i < 30; i++)
			Logger.getLogger("roll").info("filling the file up to its maximum size");
		assertEquals("user ann signed in", Files.readAllLines(new File(f.getPath() + ".1").toPath()).get(0));
		assertFalse(new File("file:" + f.getPath()).exists());
	}
}
