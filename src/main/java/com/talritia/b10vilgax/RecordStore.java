/*
 * Keeps each named store as a file "rms_<name>" in the app's files directory, read whole into
 * memory when it is opened. The file holds the record count, then each record as its length and
 * its bytes, written by DataOutputStream. Every add or set rewrites the whole file through
 * write(). A single static lock orders every call across all instances, since two opens of one
 * name give two objects over one file.
 */
package com.talritia.b10vilgax;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * MIDP-style record store kept in a file of the app's own storage. Record ids start at 0, as
 * Utils reads and writes record 0. Each change is written at once, since exit_game ends the
 * process right after its last save.
 */
public class RecordStore
{
	private static final Object lock = new Object();

	private final File file;
	/**
	 * Holds byte arrays; a record's id is its index.
	 */
	private final Vector records = new Vector();

	private RecordStore(File file)
	{
		this.file = file;
	}

	public static RecordStore openRecordStore(String name, boolean create) throws RecordStoreException
	{
		synchronized (lock)
		{
			// The files directory comes from the Activity, so onCreate must have run.
			if (MainMIDlet.midlet == null)
			{
				throw new RecordStoreException("no context");
			}
			RecordStore rs = new RecordStore(new File(MainMIDlet.midlet.getFilesDir(), "rms_" + name));
			if (!rs.file.exists())
			{
				if (!create)
				{
					throw new RecordStoreNotFoundException(name);
				}
				// A new store is written at once with a count of 0, so the next open finds the
				// file.
				rs.write();
				return rs;
			}
			try
			{
				DataInputStream in = new DataInputStream(new FileInputStream(rs.file));
				try
				{
					int count = in.readInt();
					for (int i = 0; i < count; i++)
					{
						// A file cut short makes readFully throw EOFException, which comes out as
						// a RecordStoreException.
						byte[] data = new byte[in.readInt()];
						in.readFully(data);
						rs.records.addElement(data);
					}
				}
				finally
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				throw new RecordStoreException(e.toString());
			}
			return rs;
		}
	}

	public int getNumRecords() throws RecordStoreException
	{
		synchronized (lock)
		{
			return records.size();
		}
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException
	{
		synchronized (lock)
		{
			// The bytes are copied, so later changes to the caller's array leave the record as it
			// is; getRecord hands out a clone for the same reason.
			byte[] copy = new byte[numBytes];
			System.arraycopy(data, offset, copy, 0, numBytes);
			records.addElement(copy);
			write();
			// The first record added is id 0, the next id 1.
			return records.size() - 1;
		}
	}

	public byte[] getRecord(int recordId) throws RecordStoreException
	{
		synchronized (lock)
		{
			return record(recordId).clone();
		}
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException
	{
		synchronized (lock)
		{
			// Called only for its bounds check, so setRecord never adds a record: an id not yet
			// added throws.
			record(recordId);
			byte[] copy = new byte[numBytes];
			System.arraycopy(newData, offset, copy, 0, numBytes);
			records.setElementAt(copy, recordId);
			write();
		}
	}

	/**
	 * Nothing to do, as every change is already on disk.
	 */
	public void closeRecordStore() throws RecordStoreException
	{
	}

	private byte[] record(int recordId) throws RecordStoreException
	{
		if (recordId < 0 || recordId >= records.size())
		{
			throw new RecordStoreException("invalid record id " + recordId);
		}
		return (byte[]) records.elementAt(recordId);
	}

	/** Writes all records to a temporary file, then puts it in place. */
	private void write() throws RecordStoreException
	{
		// The old file stays whole while the new one is written, so a write that fails partway
		// leaves the last saved records.
		File tmp = new File(file.getPath() + ".tmp");
		try
		{
			DataOutputStream out = new DataOutputStream(new FileOutputStream(tmp));
			try
			{
				out.writeInt(records.size());
				for (int i = 0; i < records.size(); i++)
				{
					byte[] data = (byte[]) records.elementAt(i);
					out.writeInt(data.length);
					out.write(data);
				}
			}
			finally
			{
				out.close();
			}
		}
		catch (IOException e)
		{
			throw new RecordStoreException(e.toString());
		}
		if (!tmp.renameTo(file))
		{
			throw new RecordStoreException("cannot write " + file);
		}
	}
}
