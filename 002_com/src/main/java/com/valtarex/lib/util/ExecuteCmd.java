/*
 * Runs an external command file with arguments, either directly or inside a terminal window chosen
 * by operating system, waits for it to exit and returns its exit value. execute checks the input,
 * calls verify on the path, starts the process, starts a background thread that polls and
 * optionally logs the process's stdout and stderr, then blocks in waitFor and stops the thread.
 * The window variants build their command line from buildFullCommand, either wrapping it in cmd
 * start on Windows or substituting it into a template read from the resource file on Linux and
 * other systems.
 */
package com.valtarex.lib.util;

import com.valtarex.lib.debug.Trace;
import com.valtarex.lib.exceptions.ExceptionConstructorFailed;
import com.valtarex.lib.exceptions.ExceptionFileNotFound;
import com.valtarex.lib.exceptions.ExceptionFileNotReadable;
import com.valtarex.lib.exceptions.ExceptionNotAFile;
import com.valtarex.lib.exceptions.ExceptionRequestFailed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ExecuteCmd
{
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// static resources
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////

	static final ResourceManager res = ResourceManager.getManager( System.getProperty( "ResourceFile",
			"com.valtarex.vm.Res" ) );

	/**
	 * Read once when the class loads; execute uses it to pick the Windows, Linux or Unix window
	 * variant.
	 */
	private static String m_szOsName = System.getProperty( "os.name" );

	private static final String TRACE_CONTEXT = "ExecuteCmd";
	/**
	 * Placeholder in the resource templates that is replaced by the full command line.
	 */
	private static final String COMMAND_ARGUMENT = "%C%";

	/**
	 * Returns the exit value from waitFor; any failure after verify, including interruption, is
	 * logged and rethrown wrapped in ExceptionRequestFailed.
	 */
	public static int execute( String szCmdFile, String szArgs, boolean bExecuteInCmdWindow,
			boolean bLogProcessOutput ) throws ExceptionRequestFailed, ExceptionFileNotFound,
			ExceptionNotAFile, ExceptionFileNotReadable
	{
		Process procCmd;
		ThreadReadOutputStreamsOnProcess thdRead = null;

		int nIntReturn = 0;

		if( szCmdFile == null || szCmdFile.length() <= 0 )
		{
			// There is no path to report, so an empty File goes with the exception.
			throw new ExceptionFileNotFound( "Invalid Cmd Argument", new File( "" ) );
		}

		if( szArgs == null )
		{
			// A null argument string becomes empty, so buildFullCommand yields the command
			// followed by a single space.
			szArgs = "";
		}

		Trace.logInfo( TRACE_CONTEXT, "execute Cmd[" + szCmdFile + "] Args[" + szArgs + "]" );

		// make sure the file exists
		verify( szCmdFile );

		try
		{
			procCmd = null;
			// Start a process
			if( bExecuteInCmdWindow == true )
			{
				Trace.logInfo( TRACE_CONTEXT, "Executing command on " + m_szOsName );
				// Windows is tested first, then Linux; every other os.name value takes the Unix
				// branch.
				if( m_szOsName.startsWith( "Windows" ) == true )
				{
					procCmd = executeInCmdWindowOnWindows( szCmdFile, szArgs );
				}
				else if( m_szOsName.startsWith( "Linux" ) == true )
				{
					procCmd = executeInCmdWindowOnLinux( szCmdFile, szArgs );
				}
				else
				// unix
				{
					procCmd = executeInCmdWindowOnUnix( szCmdFile, szArgs );
				}
			}
			else
			// Execute the cmd without a command window
			{
				String szFullCmd;
				// Execute the cmd with arguments
				szFullCmd = buildFullCommand( szCmdFile, szArgs, false );
				Trace.logInfo( TRACE_CONTEXT, "full Command[" + szFullCmd + "]" );
				// Runtime.exec(String) splits the line on whitespace, so each space-separated word
				// becomes its own argument.
				procCmd = Runtime.getRuntime().exec( szFullCmd );
			}

			// Create a thread to read output of the process
			try
			{
				// Draining both streams keeps the child from stalling on full output pipes; if the
				// thread cannot be built the failure is only logged and the process still runs and
				// is waited for.
				thdRead = new ThreadReadOutputStreamsOnProcess( procCmd, bLogProcessOutput );
				thdRead.start();
				Trace.logInfo( TRACE_CONTEXT,
						"Successfully created thread to read stdout and stderr on the process" );
			}
			catch( ExceptionConstructorFailed exc )
			{
				Trace.logError( TRACE_CONTEXT, "Failed to create a thread to read stdout and stderr on the process" );
			}

			// Wait for the application to exit
			nIntReturn = procCmd.waitFor();
			Trace.logInfo( TRACE_CONTEXT, "execute(" + szCmdFile + ") exited with value " + nIntReturn );
		}
		catch( Exception e )
		{
			Trace.logError( TRACE_CONTEXT, "Failed to execute command ", e );
			// Stopping the reader before rethrowing ensures no polling thread outlives a failed
			// launch or wait.
			if( thdRead != null )
			{
				thdRead.stopThread();
				thdRead = null;
			}
			throw( new ExceptionRequestFailed( e ) );
		}
		// stop output capture thread
		if( thdRead != null )
		{
			// Reached only after waitFor returns, so the reader polls for the whole life of the
			// process.
			thdRead.stopThread();
			thdRead = null;
		}
		return nIntReturn;
	}

	private static Process executeInCmdWindowOnWindows( String szCmd, String szArgs ) throws IOException
	{
		String szCmdWindowCmd;

		szCmdWindowCmd = buildFullCommand( szCmd, szArgs, true );

		Trace.logInfo( TRACE_CONTEXT, "executeInCmdWindowOnWindows FullCmd[" + szCmdWindowCmd + "]" );

		// start /WAIT opens a new console for the command and waits for it to close, and the outer
		// cmd /C exits after that, so waitFor in execute covers the whole run.
		return Runtime.getRuntime().exec( "cmd /C \"start /WAIT " + szCmdWindowCmd + "\"" );
	}

	private static Process executeInCmdWindowOnUnix( String szCmd, String szArgs ) throws IOException
	{
		String szCmdWindowCmd;

		szCmdWindowCmd = buildFullCommand( szCmd, szArgs, false );
		Trace.logInfo( TRACE_CONTEXT, "executeInCmdWindowOnUnix FullCmd[" + szCmdWindowCmd + "]" );

		// String.replace swaps every occurrence of the placeholder in the resource template for
		// the full command line.
		szCmdWindowCmd = res.getString( "ExecuteCmd_UnixCmdTool" ).replace( COMMAND_ARGUMENT, szCmdWindowCmd );

		Trace.logInfo( TRACE_CONTEXT, "executeInCmdWindowOnUnix FullCmd in CmdWindow[" + szCmdWindowCmd + "]" );

		return Runtime.getRuntime().exec( szCmdWindowCmd );
	}

	private static Process executeInCmdWindowOnLinux( String szCmd, String szArgs ) throws IOException
	{
		String szCmdWindowCmd;
		szCmdWindowCmd = buildFullCommand( szCmd, szArgs, false );
		Trace.logInfo( TRACE_CONTEXT, "executeInCmdWindowOnLinux FullCmd[" + szCmdWindowCmd + "]" );

		// Same substitution as the Unix variant, but with its own template key.
		szCmdWindowCmd = res.getString( "ExecuteCmd_LinuxCmdTool" ).replace( COMMAND_ARGUMENT, szCmdWindowCmd );
		Trace.logInfo( TRACE_CONTEXT, "executeInCmdWindowOnLinux FullCmd in CmdWindow[" + szCmdWindowCmd + "]" );

		return Runtime.getRuntime().exec( szCmdWindowCmd );
	}

	/**
	 * Quotes only when bIsWindowsCommand is set and the command contains a space; for example
	 * "C:\Program Files\a.bat" with args "-x" finds the colon at index 1 and gives C:"\Program
	 * Files\a.bat" -x.
	 */
	private static String buildFullCommand( String szCmd, String szArgs, boolean bIsWindowsCommand )
	{
		int nIndex;

		// surround command in quotes (after the drive letter, if any) if it is a windows
		// command containing spaces
		if( bIsWindowsCommand == true )
		{
			if( szCmd.indexOf( ' ' ) >= 0 )
			{
				nIndex = szCmd.indexOf( ':' );
				if( nIndex >= 0 )
				{
					String szDrive = szCmd.substring( 0, nIndex + 1 );
					if( szCmd.length() > nIndex + 1 )
					{
						szCmd = szDrive + "\"" + szCmd.substring( nIndex + 1 ) + "\"";
					}
					else
					{
						// Nothing follows the colon, so the command stays as it is, unquoted.
						szCmd = szDrive;
					}
				}
				else
				{
					// No drive letter, so the whole command is quoted, for example "my tool.exe".
					szCmd = "\"" + szCmd + "\"";
				}
			}
		}

		// concatenate string
		szCmd = szCmd + " " + szArgs;
		// A space always separates command and arguments, even when the arguments are empty.
		return szCmd;
	}

	/**
	 * Relative paths are accepted without checks; for an absolute path the tests run in order of
	 * existence, plain file, then readability, and the first one that fails throws its own
	 * exception type.
	 */
	public static void verify( String szCmdFile ) throws ExceptionRequestFailed,
			ExceptionFileNotFound, ExceptionNotAFile, ExceptionFileNotReadable
	{
		File objCmdFile;

		Trace.logInfo( TRACE_CONTEXT, "verify cmd[" + szCmdFile + "]" );

		objCmdFile = new File( szCmdFile );
		// If its a relative path we cannot verify
		if( !objCmdFile.isAbsolute() )
		{
			Trace.logInfo( TRACE_CONTEXT, "Not an absolute path, cannot verify" );
			return;
		}

		// Check to see if file exists, make sure its a file and its readable
		if( !objCmdFile.exists() )
		{
			Trace.logInfo( TRACE_CONTEXT, "Invalid Command: not found [" + szCmdFile + "]" );
			throw new ExceptionFileNotFound( "Invalid command, not found", objCmdFile );
		}
		else if( !objCmdFile.isFile() )
		{
			Trace.logInfo( TRACE_CONTEXT, "Invalid Command: not a file [" + szCmdFile + "]" );
			throw new ExceptionNotAFile( "Invalid command, not a file", objCmdFile );
		}
		else if( !objCmdFile.canRead() )
		{
			Trace.logInfo( TRACE_CONTEXT, "Invalid Command: not readable [" + szCmdFile + "]" );
			throw new ExceptionFileNotReadable( "Invalid command, not readable", objCmdFile );
		}
	}

	// ================================================================================
	// ThreadReadOutputStreamsOnProcess
	// reads what arrives in stdout and stderr on the process
	// ================================================================================
	private static class ThreadReadOutputStreamsOnProcess extends ThreadContinuous
	{
		// stdout and stderr streams of the process.
		InputStream m_isStdOut;
		InputStream m_isStdErr;

		private boolean m_bLogOutput = true;

		public ThreadReadOutputStreamsOnProcess( Process procToReadOnput, boolean bLogOutput )
				throws ExceptionConstructorFailed
		{
			super( 5L ); // delay between reads
			m_bLogOutput = bLogOutput;
			try
			{
				m_isStdOut = procToReadOnput.getInputStream();
				m_isStdErr = procToReadOnput.getErrorStream();
			}
			catch( Exception exc )
			{
				throw( new ExceptionConstructorFailed() );
			}
		}

		/**
		 * Reads only as many bytes as available() reports, so a call never waits for output, and
		 * each stream's exceptions are swallowed so the next poll still runs.
		 */
		public void performTask()
		{
			String szOutput;
			byte[] abStdOut;
			try
			{
				if( m_isStdOut.available() != 0 )
				{
					abStdOut = new byte[ m_isStdOut.available() ];
					m_isStdOut.read( abStdOut );
					// With logging off the bytes are still read and dropped, which keeps the pipe
					// draining.
					if( m_bLogOutput == true )
					{
						szOutput = new String( abStdOut );
						Trace.logInfo( TRACE_CONTEXT, "stdout:" + szOutput );
					}
				}
			}
			catch( Exception exc )
			{}
			try
			{
				if( m_isStdErr.available() != 0 )
				{
					// Reuses the stdout buffer variable for a fresh array sized to what stderr has
					// available.
					abStdOut = new byte[ m_isStdErr.available() ];
					m_isStdErr.read( abStdOut );
					if( m_bLogOutput == true )
					{
						szOutput = new String( abStdOut );
						Trace.logInfo( TRACE_CONTEXT, "stderr:" + szOutput );
					}
				}
			}
			catch( Exception exc )
			{}
		}

		/**
		 * Only logs that the reader has stopped.
		 */
		protected void cleanup()
		{
			Trace.logInfo( TRACE_CONTEXT, "ThreadReadOutputStreamsOnProcess stopped" );
		}
	}
}
