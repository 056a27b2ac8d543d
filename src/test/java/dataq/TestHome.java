package dataq;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

/**
 * Test homes: copies of the sample dataq-home, and the mains run in a child JVM against one.
 */
public class TestHome {
	public static final File SAMPLE = new File("dataq-home");

	/** The home that surefire hands this JVM as DATAQ_HOME, filled from the sample home. */
	public static File shared() {
		File home = new File(Dataq.getDataqHome());
		// script-interpreter.xml marks a filled home, so the copy happens only once per home.
		if (!new File(home, "etc/script-interpreter.xml").exists()) {
			copy(SAMPLE, home);
		}
		return home;
	}

	/** A new copy of the sample home under target/homes. */
	public static File fresh(String name) {
		File home = new File("target/homes/" + name);
		// Old contents are removed first so nothing from an earlier run survives.
		delete(home);
		copy(SAMPLE, home);
		return home;
	}

	public static File write(File home, String path, String content) {
		File f = new File(home, path);
		f.getParentFile().mkdirs();
		try {
			// Files.writeString writes UTF-8, matching read().
			Files.writeString(f.toPath(), content);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return f;
	}

	public static String read(File f) {
		try {
			return Files.readString(f.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** Text of every file under dir whose name ends with suffix, in name order. */
	public static String readAll(File dir, String suffix) {
		if (!dir.exists()) {
			// A missing dir reads as empty text rather than failing.
			return "";
		}
		try (Stream<Path> s = Files.walk(dir.toPath())) {
			StringBuilder sb = new StringBuilder();
			// Sorting by path keeps the order stable across file systems; each file's text is
			// followed by a newline.
			s.filter(p -> p.toString().endsWith(suffix)).sorted().forEach(p -> sb.append(read(p.toFile())).append('\n'));
			return sb.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** The data files a task of a profile saved, without its .error.txt files. */
	public static String data(File home, String profile, String task) {
		// Data files end in "-task.txt", which leaves out the .error.txt files.
		return readAll(new File(home, "data/" + profile + "/" + task), "-" + task + ".txt");
	}

	/** The .error.txt files a task of a profile saved. */
	public static String errors(File home, String profile, String task) {
		return readAll(new File(home, "data/" + profile + "/" + task), ".error.txt");
	}

	/**
	 * Runs a main in a child JVM with DATAQ_HOME set to home; a positive seconds stops it after
	 * that long. Returns what it printed.
	 */
	public static String run(File home, int seconds, Class<?> main, String... args) {
		Run run = start(home, main, args);
		// With seconds of 0 or less, waits up to 120 seconds for the main to end on its own.
		run.waitFor(seconds > 0 ? seconds : 120);
		return run.stop();
	}

	/** Starts a main in a child JVM with DATAQ_HOME set to home. */
	public static Run start(File home, Class<?> main, String... args) {
		try {
			// Five fixed slots (java binary, log4j config, -cp, class path, main class), then the
			// args.
			String[] cmd = new String[5 + args.length];
			cmd[0] = System.getProperty("java.home") + "/bin/java";
			// Each child logs through the home's own log4j2.xml.
			cmd[1] = "-Dlog4j2.configurationFile=" + new File(home, "etc/log4j2.xml").getAbsolutePath();
			cmd[2] = "-cp";
			cmd[3] = System.getProperty("java.class.path");
			cmd[4] = main.getName();
			System.arraycopy(args, 0, cmd, 5, args.length);
			// Stderr is merged into stdout and both go to a temp file, so the child never blocks
			// on a full pipe.
			ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
			pb.environment().put("DATAQ_HOME", home.getAbsolutePath());
			Run run = new Run();
			run.log = File.createTempFile("dataq-run", ".log");
			pb.redirectOutput(run.log);
			run.process = pb.start();
			return run;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A main running in a child JVM. */
	public static class Run {
		Process process;
		File log;

		public String output() {
			return read(log);
		}

		public void waitFor(int seconds) {
			try {
				// A timeout is not reported; the caller goes on either way.
				process.waitFor(seconds, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}

		/** Stops the JVM if it still runs and returns what it printed. */
		public String stop() {
			// destroy does nothing to a process that has already ended; then up to 10 seconds for
			// it to exit.
			process.destroy();
			waitFor(10);
			String text = output();
			// The log is deleted, so the output can be read only once per run.
			log.delete();
			return text;
		}
	}

	/** Waits up to seconds for the condition; returns whether it came true. */
	public static boolean await(int seconds, java.util.function.BooleanSupplier condition) {
		// Long multiplication keeps large second counts from overflowing int.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last check at the deadline catches a condition that came true during the final
		// sleep.
		return condition.getAsBoolean();
	}

	public static void copy(File from, File to) {
		try (Stream<Path> s = Files.walk(from.toPath())) {
			// Files.walk lists parents before children, so each directory exists before its files
			// are copied.
			for (Path p : (Iterable<Path>) s::iterator) {
				Path target = to.toPath().resolve(from.toPath().relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else if (!p.toString().contains("/data/") && !p.toString().contains("/tmp/")) {
					Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void delete(File dir) {
		if (!dir.exists()) {
			return;
		}
		try (Stream<Path> s = Files.walk(dir.toPath())) {
			// Reverse order puts children before parents, so each directory is empty when it is
			// deleted.
			s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
