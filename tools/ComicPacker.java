/*
 * Build tooling, not part of the app: makes the placeholder comic that SecureBitmapLoader reads.
 * Each page of res/raw/frames.xml becomes one solid colour of its own (960x1280 JPEG), and each
 * six reading pages a 360x320 thumbnail sheet of 120x160 cells in the pages' colours, filled
 * right to left. The images are packed with fresh key data into res/raw/comickey and
 * res/raw/comicdata, in the container the loader reads.
 *
 * Run from the project's root: java tools/ComicPacker.java src/main/res/raw
 */
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class ComicPacker {
	/** Key data positions of the AES key bytes (the loader's indexTable). */
	static final int[] KEY_POSITIONS = {259, 399, 771, 579, 261, 77, 773, 1009, 69, 844, 98, 578, 440, 103, 262, 580,
			830, 1010, 400, 772, 5, 260, 78, 978, 922, 70, 577, 441, 398, 68, 104, 502};
	/** The loader's IVs, taken from its scramble table. A goes with the entry table, B with the images. */
	static final int[] IV_A = {14, 140, 88, 50, 88, 164, 107, 139, 201, 221, 122, 227, 102, 195, 43, 226};
	static final int[] IV_B = {170, 235, 177, 139, 193, 26, 253, 13, 56, 169, 103, 104, 18, 16, 64, 56};
	static final int KEY_SIZE = 0x4000;
	static final int TABLE_START = 0x400;
	static final int ENCRYPTED_HEAD = 0x2000;

	public static void main(String[] args) throws Exception {
		File dir = new File(args.length > 0 ? args[0] : "src/main/res/raw");
		String frames = new String(Files.readAllBytes(new File(dir, "frames.xml").toPath()), "UTF-8");
		// Only entries in exactly this shape, with the file attribute followed by pagenum, are
		// picked up. Any others are skipped without a word.
		Matcher m = Pattern.compile("<page file=\"([^\"]+)\">\\s*<pagenum>(\\d+)</pagenum>").matcher(frames);
		ArrayList names = new ArrayList();
		ArrayList images = new ArrayList();
		ArrayList pages = new ArrayList();
		while (m.find()) {
			int page = Integer.parseInt(m.group(2));
			pages.add(page);
			names.add(m.group(1));
			images.add(solid(960, 1280, pageColor(page)));
		}
		// The last page entry is the contents end; the one before it is the last reading page.
		int total = (Integer) pages.get(pages.size() - 2);
		// For example, total 13 gives sheets 0, 1 and 2, and the last sheet holds one cell.
		for (int sheet = 0; sheet * 6 < total; sheet++) {
			BufferedImage image = new BufferedImage(360, 320, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			g.setColor(Color.DARK_GRAY);
			g.fillRect(0, 0, 360, 320);
			for (int cell = 0; cell < 6 && sheet * 6 + cell < total; cell++) {
				g.setColor(pageColor(sheet * 6 + cell + 1));
				// Cells 0, 1 and 2 go at x 240, 120 and 0; cells 3 to 5 repeat this on the row at
				// y 160. Page 0 is never on a sheet, because cells start at page 1.
				g.fillRect(240 - (cell % 3) * 120, (cell / 3) * 160, 120, 160);
			}
			g.dispose();
			names.add(String.format("thumbnail_%03d.jpg", sheet));
			images.add(jpeg(image));
		}

		byte[] key = new byte[KEY_SIZE];
		// The seed is fixed, so each run writes the same key bytes.
		new Random(20260801L).nextBytes(key);
		key[674] = 1;					// key check
		key[75] &= ~0x12;				// status bits must stay 0
		key[2] &= ~0x08;
		key[870] &= ~0x04;
		key[526] &= ~0x01;

		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// Each entry is 32 bytes: a 20-byte SHA-1 of the name, 4 flag bytes, then offset and
		// length. 32 per entry keeps the table a whole number of AES blocks.
		ByteBuffer table = ByteBuffer.allocate(32 * names.size()).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < names.size(); i++) {
			byte[] image = (byte[]) images.get(i);
			// The stored length is a multiple of 16 and at least 1024; a JPEG decoder ignores the tail.
			int length = Math.max(1024, (image.length + 15) / 16 * 16);
			// The copy is at least 0x2000 bytes and zero-filled, so the whole head can be
			// encrypted even for short images. Only the first `length` bytes are kept. Because
			// `length` is whole blocks, that CBC prefix decrypts on its own.
			byte[] stored = Arrays.copyOf(image, Math.max(length, ENCRYPTED_HEAD));
			byte[] head = aes(key, false, IV_B, Arrays.copyOf(stored, ENCRYPTED_HEAD));
			System.arraycopy(head, 0, stored, 0, ENCRYPTED_HEAD);
			table.put(MessageDigest.getInstance("SHA-1").digest(((String) names.get(i)).getBytes("UTF-8")));
			table.put((byte) 4).put((byte) 0).put((byte) 0).put((byte) 0);
			// The offset is taken before the write, so entries lie back to back in comicdata.
			table.putInt(data.size()).putInt(length);
			data.write(stored, 0, length);
		}
		byte[] encryptedTable = aes(key, true, IV_A, table.array());
		// The room is 0x4000 - 0x400 = 15360 bytes, which is 480 entries.
		if (TABLE_START + encryptedTable.length > KEY_SIZE)
			throw new IllegalStateException("entry table does not fit in the key data");
		// Every KEY_POSITIONS entry lies below TABLE_START, so the table overwrites none of the
		// AES key bytes already used.
		System.arraycopy(encryptedTable, 0, key, TABLE_START, encryptedTable.length);
		// The table length is stored low byte first over three separate bytes. None of them is a
		// KEY_POSITIONS entry.
		key[9] = (byte) encryptedTable.length;
		key[992] = (byte) (encryptedTable.length >> 8);
		key[1022] = (byte) (encryptedTable.length >> 16);

		Files.write(new File(dir, "comickey").toPath(), key);
		Files.write(new File(dir, "comicdata").toPath(), data.toByteArray());
		System.out.println(names.size() + " images, " + data.size() + " bytes of comicdata");
	}

	/** A colour of its own for each page, none of them the red of a frame bookmark's outline. */
	static Color pageColor(int page) {
		// Hue is 0.08 + 0.09 × page, and getHSBColor keeps only its fractional part. Page 1 gets
		// 0.17; page 11 gets 1.07, which wraps to 0.07.
		return Color.getHSBColor(0.08f + page * 0.09f, 0.7f, 0.9f);
	}

	static byte[] solid(int width, int height, Color color) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		g.dispose();
		return jpeg(image);
	}

	static byte[] jpeg(BufferedImage image) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	/** AES/CBC without padding under key A (entry table) or key B (image heads). */
	static byte[] aes(byte[] keyData, boolean typeA, int[] iv, byte[] plain) throws Exception {
		byte[] k = new byte[16];
		byte[] v = new byte[16];
		for (int i = 0; i < 16; i++) {
			// Type A takes even key bytes from positions 0-15 and odd ones from 16-31; type B
			// takes them the other way round. For example, A's k[1] comes from KEY_POSITIONS[17],
			// and B's k[1] from KEY_POSITIONS[1].
			boolean low = (i % 2 == 0) == typeA;
			k[i] = keyData[KEY_POSITIONS[low ? i : i + 16]];
			v[i] = (byte) iv[i];
		}
		// NoPadding needs whole 16-byte blocks: the table is 32 bytes per entry, and a head is
		// 0x2000 bytes.
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"), new IvParameterSpec(v));
		return cipher.doFinal(plain);
	}
}
