package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionInvalidArgument;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;

/**
 * Combo box model backed by a text file, one trimmed non-empty unique string per line; nMaxStrings
 * of 0 or less means no size limit.
 */
public class DefaultComboBoxModelStringStore extends DefaultComboBoxModel
{
	private int m_nMaxStrings = 0;
	private File m_File = null;

	public DefaultComboBoxModelStringStore( String szFileName, boolean bRead ) 
		throws ExceptionInvalidArgument, IOException
	{
		this( szFileName, bRead, 0);
	}

	public DefaultComboBoxModelStringStore( String szFileName, boolean bRead,
		int nMaxStrings ) throws ExceptionInvalidArgument, IOException
	{
		super();

		if( ( szFileName == null ) )
		{
			throw( new ExceptionInvalidArgument() );
		}

		szFileName = szFileName.trim();
		if( szFileName.equals( "" ) == true )
		{
			throw( new ExceptionInvalidArgument() );
		}

		m_nMaxStrings = nMaxStrings;
		m_File = new File( szFileName );

		if( bRead == true )
		{
			read();
		}
	}

	// returns number of strings read from File
	public synchronized int read() throws IOException
	{
		FileReader objFileReader = null;
		BufferedReader objBufferedReader = null;

		// The model is emptied before opening the file, so a missing file leaves an empty list
		// instead of an error.
		removeAllElements();
		try
		{
			objFileReader = new FileReader( m_File );
			objBufferedReader = new BufferedReader( objFileReader );

			String szInput;
			while ( ( szInput = objBufferedReader.readLine() ) != null )
			{
				szInput = szInput.trim();
				if( szInput.equals( "" ) == false )
				{
					// Each line is appended through insert, so blanks and duplicates are skipped
					// and appends past the limit are dropped.
					insert( szInput, -1 );
				}
			}
		}
		catch( FileNotFoundException exc ){}
		catch ( IOException exc )
		{
			// log error
			Trace.logError( "StringStoreModel:read",
				"Problem reading " + m_File.getName() + " file." );
			// cleanup
			if( objBufferedReader != null )
			{
				objBufferedReader.close();
				objBufferedReader = null;
			}
			if( objFileReader != null )
			{
				objFileReader.close();
				objFileReader = null;
			}
			// re throw exception
			throw( exc );
		}
		finally
		{
			if( objBufferedReader != null )
			{
				objBufferedReader.close();
				objBufferedReader = null;
			}
			if( objFileReader != null )
			{
				objFileReader.close();
				objFileReader = null;
			}
		}
		return getSize();
	}

	public synchronized void write() throws IOException
	{
		FileWriter objFileWriter = null;
		BufferedWriter objBufferedWriter = null;
		try
		{
			// FileWriter truncates the file, so the file holds exactly the current model contents.
			objFileWriter = new FileWriter( m_File );
			objBufferedWriter = new BufferedWriter( objFileWriter );

			String szTemp;
			for( int nIndex = 0; nIndex < getSize(); nIndex++ )
			{
				szTemp = getElementAt( nIndex ).toString();
				objBufferedWriter.write( szTemp );
				objBufferedWriter.newLine();
			}
		}
		catch ( IOException exc )
		{
			// log error
			Trace.logError( "StringStoreModel:write",
				"Problem writing " + m_File.getName() + " file." );
			// cleanup
			if( objBufferedWriter != null )
			{
				objBufferedWriter.close();
				objBufferedWriter = null;
			}
			if( objFileWriter != null )
			{
				objFileWriter.close();
				objFileWriter = null;
			}
			// re throw exception
			throw( exc );
		}
		finally
		{
			if( objBufferedWriter != null )
			{
				objBufferedWriter.close();
				objBufferedWriter = null;
			}
			if( objFileWriter != null )
			{
				objFileWriter.close();
				objFileWriter = null;
			}
		}
	}

	public synchronized void addElement( Object anObject )
	{
		if( anObject == null )
		{
			return;
		}

		insert( anObject.toString(), -1 );
	}

	public synchronized void insertElementAt( Object anObject, int index )
	{
		if( anObject == null )
		{
			return;
		}

		insert( anObject.toString(), index );
	}

	public synchronized void removeElement( Object anObject )
	{
		if( anObject == null )
		{
			return;
		}

		int nIndex = findElement( anObject.toString() );
		if( nIndex >= 0 )
		{
			removeElementAt( nIndex );
		}
	}

	// returns -1 if it could not find the element
	private synchronized int findElement( String szTarget )
	{
		String szCurrent;
		for( int nIndex = 0; nIndex < getSize(); nIndex++ )
		{
			// The cast assumes every stored element is a String, which holds since insert only
			// stores Strings.
			szCurrent = ( String )getElementAt( nIndex );
			if( szTarget.equals( szCurrent ) == true )
			{
				return nIndex;
			}
		}
		return -1;
	}

	// returns true if the string added to the model or already present at an appropriate location
	// returns false if it is not adding the string
	// if the index is provided and the string is already in the store, we move it to the
	// new location, so we need to remove the current one
	private synchronized boolean insert( String szTemp, int nProvidedIndex )
	{
		int nCurrentIndex;

		if( szTemp == null )
		{
			return false;
		}
		szTemp = szTemp.trim();
		// I have to store only non empty strings
		if( szTemp.equals( "" ) == true )
		{
			return false;
		}

		nCurrentIndex = findElement( szTemp );
		if( nCurrentIndex >= 0 )
		{
			if( nProvidedIndex < 0 )
			{
				// string is already there and no provided index, which means
				// use the current configuration.
				return true;
			}
			else
			{
				// An existing string already before the target index is left in place rather than
				// moved; e.g. "b" at 1 asked for index 3 stays at 1.
				if( nCurrentIndex < nProvidedIndex )
				{
					// string is already there with appropriate location
					return true;
				}

				// we need to move the element to the new location, remove the current one
				removeElementAt( nCurrentIndex );
			}
		}

		// if we have reached the maximum number of strings that we can store then
		// remove the last string from the list when inserting at a given location;
		// an append is dropped.
		if( m_nMaxStrings > 0 && getSize() >= m_nMaxStrings )
		{
			// appending is not possible when the store is full
			if( nProvidedIndex < 0 )
			{
				return true;
			}

			// remove last string and insert at specific location
			removeElementAt( m_nMaxStrings - 1 );
		}

		if( nProvidedIndex < 0 )
		{
			super.addElement( szTemp );
		}
		else
		{
			super.insertElementAt( szTemp, nProvidedIndex );
		}
		return true;
	}

	public synchronized String toString()
	{
		return ( m_File.getName() + ":" + super.toString() );
	}
}
