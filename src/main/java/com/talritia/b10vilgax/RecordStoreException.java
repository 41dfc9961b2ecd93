/*
 * Checked exception that carries only a message, which it passes unchanged to Exception.
 */
package com.talritia.b10vilgax;

public class RecordStoreException extends Exception{
	
	public RecordStoreException(String e)
	{
		super(e);
	}
	
}
