/*
 * Packs a string into compact text and back. zipWithBase64 writes the string's UTF-8 bytes as the
 * single entry "data" of an in-memory zip, built with zip4j at best compression, and
 * Base64-encodes the result. unZipWithBase64 decodes, writes the bytes to a temporary file and
 * reads the first entry with java.util.zip.ZipFile. Checked failures in either direction surface
 * as RuntimeException.
 */
package dataq.util;

import com.thoughtworks.xstream.core.util.Base64Encoder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.Deflater;
import java.util.zip.ZipFile;

import net.lingala.zip4j.io.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;

public class ZipTools {

	/**
	 * Name of the one entry each archive holds; unzip reads the first entry whatever its name.
	 */
	public final static String fileNameInZip = "data";

	@SuppressWarnings("restriction")
	public static String zipWithBase64(String s) {
		try {
			return new Base64Encoder().encode(zip(s));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("restriction")
	public static String unZipWithBase64(String s) {
		try {
			return unzip(new Base64Encoder().decode(s));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@SuppressWarnings("resource")
	private static byte[] zip(String s) throws Exception {
		InMemoryOutputStream outputStream = new InMemoryOutputStream();

		ZipParameters parameters = new ZipParameters();
		parameters.setCompressionLevel(Deflater.BEST_COMPRESSION);
		parameters.setCompressionMethod(Deflater.DEFLATED);
		parameters.setFileNameInZip(fileNameInZip);
		// The entry's data comes from the write calls below rather than a file on disk, so
		// putNextEntry gets a null file and takes the name from fileNameInZip.
		parameters.setSourceExternalStream(true);

		ZipOutputStream zos = new ZipOutputStream(outputStream);
		zos.putNextEntry(null, parameters);
		zos.write(s.getBytes(StandardCharsets.UTF_8));
		zos.closeEntry();

		// finish writes the archive's closing records into outputStream; getZipContent must come
		// after it, or the bytes would not form a complete zip.
		zos.finish();
		zos.close();
		outputStream.close();
		// Reading after close is allowed, because only the write methods check the closed flag.
		return outputStream.getZipContent();
	}

	
	private static String unzip(byte[] bytes) throws Exception {
		// A temporary file is needed because ZipFile opens an archive from a file, not from a byte
		// array.
		Path path = Files.createTempFile("dataq-", ".zip.tmp");
		ZipFile zipFile = new ZipFile(writeContentsToZipFile(bytes, path), StandardCharsets.UTF_8);

		// Only the first entry is read; an archive with no entries makes nextElement throw
		// NoSuchElementException.
		InputStream inputStream = zipFile.getInputStream(zipFile.entries().nextElement());
		InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
		BufferedReader reader = new BufferedReader(inputStreamReader);
		// The text is read whole, line endings included.
		StringWriter writer = new StringWriter();
		reader.transferTo(writer);
		String s = writer.toString();
		reader.close();
		inputStreamReader.close();
		inputStream.close();

		// The ZipFile is closed before the delete, so the temporary file is no longer held open.
		zipFile.close();

		Files.delete(path);// cleanup

		return s;
	}

	private static File writeContentsToZipFile(byte[] bytes, Path path) throws IOException {
		return Files.write(path, bytes).toFile();
	}

	private static class InMemoryOutputStream extends OutputStream {
		/**
		 * Stores each byte as its signed decimal text.
		 */
		private List<String> byteList = new ArrayList<String>();
		private boolean closed = false;

		public InMemoryOutputStream() {
			super();
		}

		public void write(int b) throws IOException {
			checkNotClose();
			// The cast keeps the low 8 bits, so write(200) stores "-56", which getZipContent
			// parses back to the same byte.
			byteList.add(Byte.toString((byte) b));
		}

		public void write(byte[] b) throws IOException {
			if (b == null)
				return;
			write(b, 0, b.length);
		}

		public void write(byte[] b, int off, int len) throws IOException {
			checkNotClose();

			// The closed check runs first, so even an empty write to a closed stream throws; null
			// arrays and non-positive lengths are otherwise ignored.
			if (b == null || len <= 0)
				return;
			for (int i = 0; i < len; i++) {
				byteList.add(Byte.toString(b[off + i]));
			}
		}

		/**
		 * 返回已写入的压缩内容
		 * 
		 * @return the zipContent
		 */
		public byte[] getZipContent() {
			if (byteList.isEmpty())
				return null;
			// An empty stream returns null.
			byte[] zipContent = new byte[byteList.size()];
			for (int i = 0; i < byteList.size(); i++) {
				zipContent[i] = Byte.parseByte(byteList.get(i));
			}
			return zipContent;
		}

		/**
		 * 关闭输出流
		 */
		public void close() throws IOException {
			closed = true;
			super.close();
		}

		private void checkNotClose() throws IOException {
			if (closed) {
				// Every write after close() ends here.
				throw new IOException("trying to write on a closed output stream.");
			}
		}

	}

}
