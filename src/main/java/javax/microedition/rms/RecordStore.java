package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A record store: byte records numbered from 1, kept in one file per store in the folder that the
 * records.dir system property names (the .football folder in the user's home by default).
 */
public final class RecordStore
{
    private final File file;
    private final List<byte[]> records;

    private RecordStore(final File file) {
        this.file = file;
        this.records = new ArrayList<byte[]>();
    }

    /**
     * Opens the named store; a missing one is made when create is set, and throws otherwise.
     */
    public static RecordStore openRecordStore(final String name, final boolean create) throws IOException {
        final File folder = folder();
        final RecordStore store = new RecordStore(new File(folder, name + ".rs"));
        if (store.file.exists()) {
            try (DataInputStream in = new DataInputStream(new FileInputStream(store.file))) {
                for (int count = in.readInt(); count > 0; count--) {
                    final byte[] record = new byte[in.readInt()];
                    in.readFully(record);
                    store.records.add(record);
                }
            }
        }
        else if (create) {
            folder.mkdirs();
            store.save();
        }
        else {
            throw new FileNotFoundException(name);
        }
        return store;
    }

    /** Deletes the named store, if there is one. */
    public static void deleteRecordStore(final String name) {
        new File(folder(), name + ".rs").delete();
    }

    private static File folder() {
        return new File(System.getProperty("records.dir", System.getProperty("user.home") + File.separator + ".football"));
    }

    /** The number of records. */
    public final int getNumRecords() {
        return this.records.size();
    }

    /** A copy of record id. */
    public final byte[] getRecord(final int id) {
        return this.records.get(id - 1).clone();
    }

    /** Adds a record and returns its id. */
    public final int addRecord(final byte[] data, final int offset, final int length) throws IOException {
        this.records.add(Arrays.copyOfRange(data, offset, offset + length));
        this.save();
        return this.records.size();
    }

    /** Replaces record id. */
    public final void setRecord(final int id, final byte[] data, final int offset, final int length) throws IOException {
        this.records.set(id - 1, Arrays.copyOfRange(data, offset, offset + length));
        this.save();
    }

    private void save() throws IOException {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(this.file))) {
            out.writeInt(this.records.size());
            for (final byte[] record : this.records) {
                out.writeInt(record.length);
                out.write(record);
            }
        }
    }
}
