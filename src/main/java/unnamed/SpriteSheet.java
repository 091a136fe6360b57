/*
 * Loads sprite frames from a binary resource and rebuilds each stored image as an in-memory PNG,
 * which `Bitmap.decode` then turns into a bitmap. The PNG is a signature followed by the IHDR,
 * PLTE, optional tRNS, IDAT and IEND chunks, and the stored data is copied unchanged into IDAT.
 * `load` goes through `loadWithPalette`, which can read an external palette, to `loadFrames`.
 * `loadFrames` parses the palettes, each sprite's header, collision masks and optional alternate
 * image, then points instance sprites at their base sprite's images. `loadImage` builds a single
 * bitmap from separate palette and image resources. `draw` places a frame by its anchor, and
 * `findIndex` searches frames by their `posX` id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.graphics.Bitmap;
import javax.graphics.Painter;

public final class SpriteSheet {
	public Sprite[] frames;
	/**
	 * Start of the next chunk: a 4-byte length, a 4-byte type, the data at `writePos`+8, then a
	 * 4-byte CRC.
	 */
	private int writePos;
	/**
	 * Owned by `loadFrames` for a whole load, or by a single `encodePng` call when no load is
	 * under way.
	 */
	private byte[] buffer;
	private static int[] crcTable = new int[256];

	/**
	 * Big-endian, as PNG requires: 13 becomes 0, 0, 0, 13.
	 */
	private final void putInt(int pos, int value) {
		this.buffer[pos] = (byte)(value >>> 24);
		this.buffer[pos+1] = (byte)(value >>> 16);
		this.buffer[pos+2] = (byte)(value >>> 8);
		this.buffer[pos+3] = (byte)(value);
	}

	// writes the chunk length, type and CRC around data already in the buffer
	private void writeChunk(String type, int dataLength) {
		int crc;
		int i;
		int offset;
		this.putInt(this.writePos, dataLength);
		System.arraycopy(type.getBytes(), 0, this.buffer, this.writePos+4, 4);
		crc = -1;
		// The CRC covers the type and the data (dataLength+4 bytes) and is written right after the
		// data. For IHDR at `writePos` 8 the CRC goes to 29 and the next chunk starts at 33.
		offset = this.writePos+dataLength+8;
		i = this.writePos+4;
		for (int len = dataLength+4; --len >= 0 ; ) {
			crc = SpriteSheet.crcTable[((crc^(this.buffer[i++]))&0xff)]^(crc >>> 8);
		}
		crc = ~crc;
		this.putInt(offset, crc);
		this.writePos+=(dataLength+12);
	}

	private Bitmap encodePng(int width, int height, byte[] palette, int transparentIndex, DataInputStream inputStream, int dataLength) {
		boolean free = false;
		if (this.buffer == null) {
			this.buffer = new byte[10240];
			free = true;
			this.writePos = 0;
		}
		// PNG file signature
		this.putInt(0, -1991225785);
		this.putInt(4, 218765834);
		this.writePos=8;
		// Chunk data is written at `writePos`+8 before `writeChunk` adds the header and CRC around
		// it; width lands at byte 16 and height at byte 20.
		this.putInt(this.writePos+8, width);
		this.putInt(this.writePos+12, height);
		// 8-bit indexed colour, no interlace
		this.buffer[this.writePos+16] = 8;
		this.buffer[this.writePos+17] = 3;
		this.buffer[this.writePos+18] = 0;
		this.buffer[this.writePos+19] = 0;
		this.buffer[this.writePos+20] = 0;
		this.writeChunk("IHDR", 13);
		// Three bytes per colour.
		System.arraycopy(palette, 0, this.buffer, this.writePos+8, palette.length);
		this.writeChunk("PLTE", palette.length);
		// Entries before the index get alpha 255, the index itself gets 0, and later entries stay
		// opaque by PNG rule; index 2 writes FF FF 00 with length 3.
		if (transparentIndex !=  -1) {
			int i;
			for (i=0 ; i<transparentIndex ; i++) {
				this.buffer[this.writePos+8+i] = -1;
			}
			this.buffer[this.writePos+8+i] = 0;
			this.writeChunk("tRNS", transparentIndex +1);
		}
		// Leaves room for the IDAT data plus its 12 header and CRC bytes and the 12-byte IEND
		// chunk. At `writePos` 800 with 12000 data bytes, 12824 exceeds 10240 and the buffer is
		// enlarged.
		if (this.writePos+dataLength+24 > this.buffer.length) {
			byte[] oldBuffer = this.buffer;
			this.buffer = new byte[this.writePos+dataLength+24];
			System.arraycopy(oldBuffer, 0, this.buffer, 0, this.writePos);
			System.gc();
		}
		try {
			GameLoop.readFully(inputStream, this.buffer, this.writePos+8, dataLength);
		}
		catch (IOException iOException) {
		}
		this.writeChunk("IDAT", dataLength);
		this.writeChunk("IEND", 0);
		Bitmap bitmap = Bitmap.decode(this.buffer, 0, this.writePos);
		// Only a buffer this call allocated is dropped; inside `loadFrames` it is reused for every
		// frame.
		if (free) {
			this.buffer = null;
			System.gc();
		}
		return bitmap;
	}

	public final Bitmap loadImage(String imagePath, String paletteRef) throws IOException {
		Bitmap bitmap = null;
		// A leading slash makes `getResourceAsStream` resolve from the classpath root rather than
		// this class's package.
		if (paletteRef.charAt(0) != '/') {
			paletteRef = "/"+paletteRef;
		}
		InputStream stream = this.getClass().getResourceAsStream(paletteRef);
		if (stream != null) {
			DataInputStream inputStream = new DataInputStream(stream);
			// Palette resource: a short transparent index, a colour count byte where 0 means 256,
			// then three RGB bytes per colour.
			short transparentIndex = inputStream.readShort();
			int nColors;
			if ((nColors = inputStream.read()) == 0) {
				nColors = 256;
			}
			byte[] palette = new byte[nColors*3];
			GameLoop.readFully(inputStream, palette, 0, palette.length);
			inputStream.close();
			if (imagePath.charAt(0) != '/') {
				imagePath = "/"+imagePath;
			}
			stream = this.getClass().getResourceAsStream(imagePath);
			if (stream != null) {
				inputStream = new DataInputStream(stream);
				// Image resource: short width, short height, int data length, then the compressed
				// data; a missing resource gives null.
				int width = inputStream.readShort();
				int height = inputStream.readShort();
				int dataLength = inputStream.readInt();
				bitmap = this.encodePng(width, height, palette, transparentIndex, inputStream, dataLength);
				inputStream.close();
			}
		}
		return bitmap;
	}

	public final SpriteSheet load(String path) throws IOException {
		// A null palette keeps the file's own palettes, and -1 disables the frame id filter.
		return this.loadWithPalette(path, null, -1, -1);
	}

	public final SpriteSheet loadWithPalette(String path, String paletteRef, int minFrame, int maxFrame) throws IOException {
		byte[] extraPalette=null;
		// -1 makes `encodePng` skip the tRNS chunk.
		short extraPaletteTransparent = -1;
		if (paletteRef != null) {
			if (paletteRef.charAt(0) != '/') {
				paletteRef = "/"+paletteRef;
			}
			InputStream stream = this.getClass().getResourceAsStream(paletteRef);
			if (stream != null) {
				DataInputStream inputStream = new DataInputStream(stream);
				extraPaletteTransparent = inputStream.readShort();
				int nColors;
				if ((nColors = inputStream.read()) == 0) {
					nColors = 256;
				}
				extraPalette = new byte[nColors*3];
				GameLoop.readFully(inputStream, extraPalette, 0, extraPalette.length);
				inputStream.close();
			}
		}
		this.loadFrames(path, extraPalette, extraPaletteTransparent, minFrame, maxFrame);
		return this;
	}

	public final SpriteSheet loadFrames(String path, byte[] extraPalette, int extraPaletteTransparent, int minFrame, int maxFrame) throws IOException {
		this.writePos = 0;
		this.buffer = new byte[10240];
		InputStream stream = this.getClass().getResourceAsStream(path);
		if (stream != null) {
			DataInputStream inputStream = new DataInputStream(stream);
			byte headerSize = inputStream.readByte();
			byte nPalettes = inputStream.readByte();
			short nSprites = inputStream.readShort();
			byte nCollisionGroups = inputStream.readByte();
			// The size counts the four bytes after itself plus any extra header, so a size of 6
			// skips 2 bytes.
			if (headerSize > 4) {
				inputStream.skipBytes(headerSize - 4);
			}
			this.frames = new Sprite[nSprites];
			short[] isInstance = new short[nSprites];
			byte[][] palettes = null;
			short[] paletteTransparents = null;
			if (extraPalette == null) {
				palettes = new byte[nPalettes][];
				paletteTransparents = new short[nPalettes];
				for (int palNum=0; palNum < nPalettes ; palNum++) {
					// Each palette stores its colour count minus one, so 0xff means 256 colours,
					// followed by a short transparent index.
					palettes[palNum] = new byte[((inputStream.readByte()&0xff)+1)*3];
					GameLoop.readFully(inputStream, palettes[palNum], 0, palettes[palNum].length);
					paletteTransparents[palNum] = inputStream.readShort();
				}
			}
			else {
				// the given palette replaces the ones stored in the file
				for (int palNum=0; palNum < nPalettes ; palNum++) {
					inputStream.skipBytes(((inputStream.readByte()&0xff)+1)*3+2);
				}
				palettes = new byte[1][];
				paletteTransparents = new short[1];
				palettes[0] = extraPalette;
				paletteTransparents[0] = (short)extraPaletteTransparent;
			}
			int spriteCount = 0;
			for (int spriteNum=0; spriteNum < nSprites ; spriteNum++) {
				Sprite sprite = new Sprite();
				sprite.posX = inputStream.readShort();
				sprite.height = inputStream.readShort();
				sprite.baseline = inputStream.readShort();
				// Indexed by `spriteCount`, not `spriteNum`, so a skipped sprite's entry is
				// overwritten and the array stays aligned with `frames`.
				isInstance[spriteCount] = inputStream.readShort();
				byte palNum = inputStream.readByte();
				if (extraPalette != null) {
					palNum = 0;
				}
				// With `minFrame` 10 and `maxFrame` 20, id 15 is loaded and id 25 is only read
				// past.
				boolean load = minFrame == -1 || !(sprite.posX < minFrame || sprite.posX > maxFrame);
				// Sprites with a base id are marked `visible`; they store offsets and a clip size
				// but no image data. Other sprites carry their own image, with `posY` as its width
				// and `width` as its height.
				if (!(sprite.visible = isInstance[spriteCount] != -1)) {
					sprite.velocityY = 0;
					sprite.velocityX = 0;
					sprite.posY = inputStream.readShort();
					sprite.width = inputStream.readShort();
					int dataLength = inputStream.readInt();
					if (load) {
						sprite.image = this.encodePng(sprite.posY, sprite.width, palettes[palNum], paletteTransparents[palNum], inputStream, dataLength);
					}
					else {
						inputStream.skipBytes(dataLength);
					}
				}
				else {
					sprite.velocityX = inputStream.readShort();
					sprite.velocityY = inputStream.readShort();
					sprite.posY = inputStream.readShort();
					sprite.width = inputStream.readShort();
				}
				if (load) {
					for (int groupNum=0; groupNum < nCollisionGroups ; ++groupNum) {
						short[] collisionGroup;
						byte nPolygons;
						if ((nPolygons = inputStream.readByte()) > 0) {
							// The mask array is created only when some group has polygons, so it
							// stays null for sprites without any.
							if (sprite.mask == null) {
								sprite.mask = new short[nCollisionGroups][];
							}
							collisionGroup = new short[nPolygons<<2];
							int pointNum = nPolygons;
							int i = 0;
							while (pointNum > 0) {
								collisionGroup[i] = inputStream.readShort();
								collisionGroup[i+1] = inputStream.readShort();
								collisionGroup[i+2] = inputStream.readShort();
								collisionGroup[i+3] = inputStream.readShort();
								--pointNum;
								i+=4;
							}
							sprite.mask[groupNum] = collisionGroup;
						}
					}
				}
				else {
					for (int groupNum=0; groupNum < nCollisionGroups ; groupNum++) {
						// Each polygon is four shorts, so its size is the count times 8.
						inputStream.skipBytes(inputStream.readByte()<<3);
					}
				}
				// Kind bit 1 means an alternate image follows, stored in `icon` and used by `draw`
				// when flip bit 1 is set.
				sprite.kind = inputStream.readByte();
				if ((sprite.kind & 1) != 0) {
					int dataLength = inputStream.readInt();
					if (load) {
						sprite.icon = this.encodePng(sprite.posY, sprite.width, palettes[palNum], paletteTransparents[palNum], inputStream, dataLength);
					}
					else {
						inputStream.skipBytes(dataLength);
					}
				}
				inputStream.skipBytes(inputStream.readByte());
				if (load) {
					this.frames[spriteCount++] = sprite;
				}
			}
			// With filtering on, the array is trimmed to the sprites actually kept.
			if (minFrame != -1) {
				Sprite[] loadedFrames = new Sprite[spriteCount];
				System.arraycopy(this.frames, 0, loadedFrames, 0, spriteCount);
				this.frames = loadedFrames;
			}
			// instances share the image data of their base sprite
			for (int i = this.frames.length-1; i>=0 ; i--) {
				if (this.frames[i] != null && isInstance[i] != -1) {
					Sprite baseSprite = this.frames[this.findIndex(isInstance[i])];
					this.frames[i].image = baseSprite.image;
					this.frames[i].kind = baseSprite.kind;
					this.frames[i].icon = baseSprite.icon;
				}
			}
			for (int bitmap = 0; bitmap < palettes.length ; bitmap++) {
				palettes[bitmap] = null;
			}
			inputStream.close();
		}
		// Later `loadImage` calls allocate and free a temporary buffer of their own.
		this.buffer = null;
		System.gc();
		return this;
	}

	public final void unload() {
		if (this.frames != null) {
			for (int i = this.frames.length-1; i>=0 ; i--) {
				this.frames[i].image = null;
				this.frames[i].icon = null;
				if (this.frames[i].mask != null) {
					for (int j = this.frames[i].mask.length-1; j>=0 ; j--) {
						this.frames[i].mask[j] = null;
					}
					this.frames[i].mask = null;
				}
			}
			this.frames = null;
		}
	}

	public final void draw(Painter painter, int frameNum, int originX, int originY, int flipFlags) {
		int imgX;
		int imgY;
		// A frame number out of range draws nothing.
		if (frameNum < 0 || frameNum >= this.frames.length) {
			return;
		}
		Sprite sprite = this.frames[frameNum];
		Bitmap bitmap = ((flipFlags & 1) == 0 || (sprite.kind & 1) == 0) ? sprite.image : sprite.icon;
		// `height` acts as the horizontal anchor offset, mirrored when bit 1 is set. With `posY`
		// 20 and `height` 5, x is origin-5 normally and origin-14 flipped.
		int x = (flipFlags & 1) == 0 ? originX - sprite.height : originX - (sprite.posY-sprite.height-1);
		int y = (flipFlags & 2) == 0 ? originY - sprite.baseline : originY - (sprite.width-sprite.baseline-1);
		// Instance sprites show only part of a shared image: the clip limits drawing to the
		// sprite's rectangle and the offsets shift the image under it. The old clip is restored
		// afterwards.
		if (sprite.visible) {
			int oldClipX = painter.getClipX();
			int oldClipY = painter.getClipY();
			int oldClipWidth = painter.getClipWidth();
			int oldClipHeight = painter.getClipHeight();
			painter.clipRect(x, y, sprite.posY, sprite.width);
			if ((flipFlags & 1) != 0 && (sprite.kind & 1) != 0) {
				// For the flipped alternate image the offset is measured from its right edge:
				// width 100, `velocityX` 30 and `posY` 20 give x-50.
				imgX = x - (bitmap.getWidth()-(sprite.velocityX+sprite.posY));
			}
			else {
				imgX = x-sprite.velocityX;
			}
			imgY = y-sprite.velocityY;
			painter.drawImageAligned(bitmap, imgX, imgY, 0);
			painter.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
		}
		else {
			painter.drawImageAligned(bitmap, x, y, 0);
		}
	}

	/**
	 * Binary search on `posX`, so frames must be stored in ascending id order; returns -1 when the
	 * id is absent.
	 */
	public final int findIndex(int id) {
		int low = 0;
		int high = this.frames.length-1;
		while (low <= high) {
			int mid = (low + high) >> 1;
			if (this.frames[mid].posX == id) {
				return mid;
			}
			if (id > this.frames[mid].posX) {
				low = mid+1;
				continue;
			}
			high = mid-1;
		}
		return -1;
	}

	// CRC-32 lookup table for the PNG chunks
	static {
		// Builds the standard reflected table with polynomial 0xedb88320, shifting each byte value
		// eight times.
		for (int i=0 ; i<256 ; i++) {
			int c = i;
			for (int k = 8; --k >= 0 ; ) {
				if ((c&1) != 0) {
					c = 0xedb88320^(c >>> 1);
					continue;
				}
				c = c >>> 1;
			}
			crcTable[i] = c;
		}
	}
}
