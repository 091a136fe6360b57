/*
 * Holds one entry of a record table: its id, a type byte and its packed frame bytes.
 */
package unnamed;

public final class Record {
	public short id;
	public byte type;
	public byte[] data;
}
