/*
 * Stages a replacement for a file beside it and starts a second JVM, run from a copy of this
 * class, that swaps the file in after the current process exits. schedule writes the downloaded
 * bytes and the class copy into a fresh job folder, then launches main with the parent pid, the
 * target path, the job folder and the expected old and new SHA-256 hashes. main checks both hashes
 * under a shared lock before moving, and both paths end by deleting the job folder.
 */
package dev.mivavo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.concurrent.TimeUnit;

public final class ReleaseInstaller {
	/**
	 * Streams the whole file through SHA-256 and returns the digest as 64 lowercase hex
	 * characters, the form both hash arguments are compared against.
	 */
	static String hash(Path file) throws Exception {
		var digest = MessageDigest.getInstance("SHA-256");
		try (var stream = new DigestInputStream(Files.newInputStream(file), digest)) {
			stream.transferTo(OutputStream.nullOutputStream());
		}
		return HexFormat.of().formatHex(digest.digest());
	}

	static void schedule(Path installed, byte[] bytes, String oldHash, String newHash) throws Exception {
		var root = installed.getParent().resolve(".donuthax-updates");
		Files.createDirectories(root);
		// Each call gets its own unique job folder, so concurrent updates never share a staged
		// download.
		var job = Files.createTempDirectory(root, "release-");
		try {
			Files.write(job.resolve("download.pending"), bytes);
			// Copy this class into the job folder so a separate JVM can swap the file once we exit
			var helper = job.resolve("dev/mivavo/ReleaseInstaller.class");
			Files.createDirectories(helper.getParent());
			try (var code = ReleaseInstaller.class.getResourceAsStream("ReleaseInstaller.class")) {
				Files.copy(code, helper);
			}
			var windows = System.getProperty("os.name").startsWith("Windows");
			var javaExecutable = Path.of(System.getProperty("java.home"), "bin",
					windows ? "javaw.exe" : "java").toString();
			// main reads these arguments by position: pid, target, job folder, old hash, new hash.
			new ProcessBuilder(javaExecutable, "-cp", job.toString(), ReleaseInstaller.class.getName(),
					Long.toString(ProcessHandle.current().pid()), installed.toString(),
					job.toString(), oldHash, newHash)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.appendTo(root.resolve("installer.log").toFile()))
					.start();
		} catch (Exception failure) {
			// Once start succeeds, the job folder belongs to the child process, which cleans it
			// up.
			clean(job);
			throw failure;
		}
	}

	public static void main(String[] args) throws Exception {
		var installed = Path.of(args[1]);
		var job = Path.of(args[2]);
		var candidate = job.resolve("download.pending");
		try {
			// Wait for the launching process to release the installed file
			var parent = ProcessHandle.of(Long.parseLong(args[0]));
			if (parent.isPresent()) parent.get().onExit().join();
			// The lock file sits in the shared updates folder, so installers from different jobs
			// run one at a time.
			try (var channel = FileChannel.open(job.getParent().resolve("install.lock"),
					StandardOpenOption.CREATE, StandardOpenOption.WRITE);
					var lock = channel.lock()) {
				// Installs only over the exact file that was hashed when the update was scheduled;
				// a changed, missing or linked target means nothing is installed.
				if (!Files.isRegularFile(installed, LinkOption.NOFOLLOW_LINKS)
						|| !hash(installed).equals(args[3])) return;
				if (!hash(candidate).equals(args[4])) throw new SecurityException("Staged release checksum mismatch");
				// Retries every 250 ms for up to 30 seconds, about 120 attempts, while the target
				// is still held open.
				var deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
				while (true) try {
					Files.move(candidate, installed, StandardCopyOption.ATOMIC_MOVE,
							StandardCopyOption.REPLACE_EXISTING);
					break;
				} catch (AccessDeniedException busy) {
					if (System.nanoTime() >= deadline) throw busy;
					Thread.sleep(250L);
					// Checks the target again after each wait so a file that changed in the
					// meantime is not overwritten.
					if (!Files.isRegularFile(installed, LinkOption.NOFOLLOW_LINKS)
							|| !hash(installed).equals(args[3])) return;
				}
			}
		} finally {
			clean(job);
		}
	}

	private static void clean(Path job) throws IOException {
		// Files go first, then folders from innermost out, with "" naming the job folder itself,
		// because a folder can only be deleted once it is empty.
		for (var name : new String[] {"download.pending", "dev/mivavo/ReleaseInstaller.class", "dev/mivavo", "dev", ""}) {
			Files.deleteIfExists(job.resolve(name));
		}
	}
}
