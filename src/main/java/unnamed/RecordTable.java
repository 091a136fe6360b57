/*
 * Loads a table of records from a resource and finds them by id. `load` reads a short count, then
 * for each record an id, a type and a frame count followed by that many frames. Each frame is
 * packed into 5 bytes: its sprite id mapped through the given sheet's `findIndex`, x and y as
 * deltas from the previous frame, and two raw bytes. `findIndex` is a binary search, so records
 * must be stored in ascending id order. A missing resource leaves `records` unchanged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class RecordTable {
	public Record[] records;

	public final void unload() {
		if (this.records != null) {
			for (int i=this.records.length-1 ; i>=0 ; i--) {
				this.records[i].data = null;
				this.records[i]=null;
			}
			this.records=null;
		}
	}

	public final RecordTable load(String path, SpriteSheet spriteSheet) throws IOException {
		InputStream stream = getClass().getResourceAsStream(path);
		if (stream != null) {
			DataInputStream inputStream = new DataInputStream(stream);
			int nRecords = inputStream.readShort();
			this.records = new Record[nRecords];
			for (int i=0 ; i<nRecords ; i++) {
				Record record = new Record();
				record.id = inputStream.readShort();
				record.type = inputStream.readByte();
				short nFrames;
				// A zero or negative frame count leaves `data` null.
				if ((nFrames = inputStream.readShort()) > 0) {
					short prevX = 0;
					short prevY = 0;
					record.data = new byte[nFrames*5];
					int j=0;
					// each frame: sprite index, delta x, delta y and two extra bytes
					for (int k=0 ; k<nFrames ; k++, j+=5) {
						short frameId = inputStream.readShort();
						record.data[j] = (byte)spriteSheet.findIndex(frameId);
						short x = inputStream.readShort();
						short y = inputStream.readShort();
						// Positions 10 then 14 are stored as 10 and 4; the first frame is relative
						// to 0.
						record.data[j+1] = (byte)(x - prevX);
						record.data[j+2] = (byte)(y - prevY);
						prevX = x;
						prevY = y;
						record.data[j+3] = inputStream.readByte();
						record.data[j+4] = inputStream.readByte();
					}
				}
				this.records[i] = record;
			}
			inputStream.close();
		}
		return this;
	}

	public final int findIndex(int id) {
		int low = 0;
		int high = this.records.length-1;
		while (low <= high) {
			int mid = (low + high) >> 1;
			if (this.records[mid].id == id) {
				return mid;
			}
			if (id > this.records[mid].id) {
				low = mid+1;
			}
			else {
				high = mid-1;
			}
		}
		// Also the result for an empty table, where `high` starts at -1.
		return -1;
	}
}
