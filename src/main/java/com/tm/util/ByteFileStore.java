/*
 * Stores records in app-private files, one line per record. encodeEntry joins a name and a value
 * with ';', encrypts the bytes and Base64-encodes them, and writeEntry appends that line.
 * readEntries splits a file's bytes on '\n', decodes and decrypts each line and groups the values
 * by name. Every static method forwards to one shared FileStore, so its synchronized writeFile
 * serializes all writes made through this class. The methods without a Context use
 * RoMonitor.getContext().
 */
package com.tm.util;

import android.content.Context;
import android.util.Base64;

import com.tm.monitoring.RoMonitor;
import diag.report.PayloadEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class reads and writes a file to store individual entries on the device.
 */
public abstract class ByteFileStore
{
	static FileStore store = new FileStore();

	public static void writeEntry(byte[] entryValue, String fileName)
	{
		store.writeEntry(entryValue, fileName);
	}

	public static HashMap readEntries(byte[] fileValue)
	{
		return store.readEntries(fileValue);
	}

	public static void deleteFile(Context context, String fileName)
	{
		store.deleteFile(context, fileName);
	}

	public static byte[] encodeEntry(byte[] entryName, byte[] entryValue)
	{
		return store.encodeEntry(entryName, entryValue);
	}
	
	public static boolean isEmpty(String fileName)
	{
		return store.isEmptyDefault(fileName);
	}

	/**
	 * Reads the file and then deletes it, through readAndDeleteDefault.
	 */
	public static byte[] readBytes(String fileName)
	{
		return store.readAndDeleteDefault(fileName);
	}
	
	public static byte[] readFile(Context context, String fileName)
	{
		return store.readFile(context, fileName);
	}
	
	/**
	 * Only reads the file, through readDefault; nothing is deleted.
	 */
	public static byte[] readAndDelete(String fileName)
	{
		return store.readDefault(fileName);
	}

	public static void writeFile(Context context, byte[] content, String fileName, int mode)
	{
		store.writeFile(context, content, fileName, mode);
	}
	
	public static void writeDefault(byte[] content, String fileName, int mode)
	{
		store.writeDefault(content, fileName, mode);
	}
	
	static class FileStore
	{
		public void writeEntry(byte[] entryValue, String fileName)
		{
			writeDefault(entryValue, fileName, Context.MODE_APPEND);
		}

		public HashMap readEntries(byte[] fileValue)
		{
			final int len = fileValue.length;
			int idx1 = 0, idx2 = ByteArrayUtil.indexOf(fileValue, idx1,
					(byte) '\n');
			ArrayList mrEntryList = new ArrayList();
			// The loop ends at the first newline search that yields no position above zero, so
			// bytes after the last '\n' are never decoded.
			while (idx2 > 0 && idx1 < len)
			{
				byte[] entry = new byte[idx2 - idx1];
				System.arraycopy(fileValue, idx1, entry, 0, entry.length);
				try
				{
					// A line that fails to decode or decrypt is logged and skipped, and the
					// remaining lines are still read.
					mrEntryList.add(PayloadEncoder.decryptStorage(
							Base64.decode(entry, Base64.NO_WRAP)));
				}
				catch (Exception e)
				{
					RoMonitor.logException(e);
				}
				idx1 = idx2 + 1;
				idx2 = ByteArrayUtil.indexOf(fileValue, idx1, (byte) '\n');
			}
			// Stays null when no line decoded, so an empty or unreadable file gives null rather
			// than an empty map.
			HashMap mrEntryTable = null;
			if (!mrEntryList.isEmpty())
			{
				mrEntryTable = new HashMap();
				for (byte[] entry : (ArrayList<byte[]>)mrEntryList)
				{
					idx2 = ByteArrayUtil.indexOf(entry, 0, (byte) ';');
					// Splits at the first ';' only, so values may contain ';'. An entry with an
					// empty name or an empty value is dropped. For example, "ab;xy" gives idx2 =
					// 2, key "ab" and valueLength 5 - 2 - 1 = 2, so the value is "xy".
					if (idx2 > 0 && (idx2 + 1) < entry.length)
					{
						String key = new String(entry, 0, idx2);
						int valueLength = entry.length - idx2 - 1;
						ByteArrayOutputStream value = (ByteArrayOutputStream) mrEntryTable
								.get(key);
						// Entries that share a key are concatenated in file order into one
						// ByteArrayOutputStream.
						if (value == null)
						{
							value = new ByteArrayOutputStream();
							mrEntryTable.put(key, value);
						}
						try
						{
							value.write(entry, idx2 + 1, valueLength);
						}
						catch (Exception e)
						{
							RoMonitor.logException(e);
						}
						finally
						{
							// Closing a ByteArrayOutputStream has no effect, so later entries with
							// the same key can still be written to it.
							DataCodec.closeQuietly(value);
						}
					}
				}
			}
			return mrEntryTable;
		}

		public void deleteFile(Context mrContext, String fileName)
		{
			mrContext.deleteFile(fileName);
		}

		public byte[] encodeEntry(byte[] entryName, byte[] entryValue)
		{
			// For example, a 2-byte name and a 3-byte value give a 6-byte buffer with ';' at index
			// 2.
			byte[] entry = new byte[entryName.length + entryValue.length
					+ 1];
			System.arraycopy(entryName, 0, entry, 0, entryName.length);
			entry[entryName.length] = ';';
			System.arraycopy(entryValue, 0, entry, entryName.length + 1,
					entryValue.length);
			try
			{
				// NO_WRAP keeps line breaks out of the Base64 text, so the '\n' that writeFile
				// adds is the only separator readEntries sees. If encryption fails, the method
				// returns null.
				return Base64.encode(PayloadEncoder.encryptStorage(entry),
						Base64.NO_WRAP);
			}
			catch (Exception e)
			{
				RoMonitor.logException(e);
			}
			return null;
		}

		public boolean isEmpty(Context context, String fileName)
		{
			byte[] data = readFile(context, fileName);
			// A missing file and a zero-length file both count as empty.
			return data == null || data.length==0;
		}
		
		public boolean isEmptyDefault(String fileName) {
			return isEmpty(RoMonitor.getContext(), fileName);
		}
		
		public byte[] readStream(InputStream fileInputStream)
		{
			if (fileInputStream == null)
			{
				return null;
			}

			ByteArrayOutputStream baos = new ByteArrayOutputStream();			
			byte[] data = null;
			byte[] buffer = new byte[1024];
			try
			{
				// Read till the end...
				int size = fileInputStream.read(buffer);
				// Reading stops when read returns 0 or -1. An IOException leaves data null, so the
				// caller gets null, not partial bytes.
				while (size>0)
				{
					baos.write(buffer, 0, size);
					size = fileInputStream.read(buffer);
				} 
				baos.flush();
		
				data = baos.toByteArray();
			}
			catch (IOException e)
			{
			}
			finally
			{
				DataCodec.closeQuietly(fileInputStream);
				DataCodec.closeQuietly(baos);
			}

			return data;
		}
		
		public byte[] readAndDelete(Context context, String fileName)
		{
			byte[] data = readFile(context, fileName);
			
			deleteFile(context, fileName);
			
			return data;
		}
		
		public byte[] readAndDeleteDefault(String fileName) {
			return readAndDelete(RoMonitor.getContext(), fileName);
		}
		
		public byte[] readFile(Context context, String fileName)
		{
			byte[] result = null;
			try
			{	
				File instance = context.getFileStreamPath(fileName);
				// A missing file returns null without any exception being logged.
				if (instance.exists())
				{
					InputStream fileInputStream = context.openFileInput(fileName);
					result = readStream(fileInputStream);
				}				
			}
			catch (Exception e)
			{
				RoMonitor.logException(e);
			}
			return result;
		}
		
		public byte[] readDefault(String fileName) {
			return readFile(RoMonitor.getContext(), fileName);
		}
		
		public synchronized void writeFile(Context context, byte[] content,
				String fileName, int mode)
		{
			FileOutputStream output = null;
			try
			{
				output = context.openFileOutput(fileName, mode);
				output.write(content);
				// Every write ends with '\n', so each appended entry forms its own line.
				output.write('\n');
				output.flush();
			}
			catch (Exception e)
			{
				RoMonitor.logException(e);
			}
			finally
			{
				DataCodec.closeQuietly(output);
			}
		}
		
		public void writeDefault(byte[] content, String fileName, int mode) {
			writeFile(RoMonitor.getContext(), content, fileName, mode);
		}
	}

}
