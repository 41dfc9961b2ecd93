/*
 * Subtype of RecordStoreException that also carries only a message string.
 */
package com.talritia.b10vilgax;

public class RecordStoreNotFoundException extends RecordStoreException{

	public RecordStoreNotFoundException(String e)
	{
		super(e);
	}
}
