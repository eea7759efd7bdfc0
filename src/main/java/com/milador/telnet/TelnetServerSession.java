/*
 * Serves one telnet client per thread: reads command lines from the socket, runs them as built-in
 * commands or passes them to command handlers registered by name space, and writes back the text
 * the current ResultFormatter builds. In telnet mode, clientInput reads single bytes and handles
 * line editing, history and completion itself; in app mode, whole lines come from a BufferedReader
 * with no prompt or echo. The handler map and the connection listeners are static, so every
 * session shares them, while prompt, mode, formatter, insert flag and history belong to each
 * session. The constructor opens the streams and starts the thread, and run notifies listeners
 * before the first prompt and after the socket is closed.
 */
package com.milador.telnet;

import com.milador.Version;
import com.milador.util.Log;
import com.milador.util.Settings;
import com.milador.util.net.ServerUtil;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

public class TelnetServerSession extends Thread
{
	/**
	 * Registers a command handler for the specified name space.
	 */
	static final void registerCommandHandler( String nameSpace, CommandHandler handler )
	{
		// HashMap.put replaces any handler already registered under the same name space. A handler
		// registered under "" receives bare command names that are not built-ins.
		handlers.put( nameSpace, handler );		
	}

	/**
	 * Registers a client connection listener.
	 * All registered listeners will be notified with onClientConnect every time
	 * a new client connects, and onClientDisconnect when the client disconnects.
	 */
	static final void registerClientConnectionListener( ClientConnectionListener clientConnectionListener )
	{
		// Vector.add keeps duplicates, so a listener registered twice is notified twice per event.
		clientConnectionListeners.add( clientConnectionListener );
	}

	/**
	 * Maps a name space string to its CommandHandler. HashMap iteration order is unspecified, so
	 * help listings and completion visit name spaces in no fixed order.
	 */
	private static HashMap handlers = new HashMap();

	/**
	 * Incremented once per constructed session, so the first connection gets id 1.
	 */
	private static int connectionCounter = 0;
	private static Vector clientConnectionListeners = new Vector();

	/**
	 * BS moves the client's cursor one column left without erasing. All screen redraws below are
	 * built from BS, BLANK and reprinted text.
	 */
	private static final char BS = '\010';
	private static final char BEL = '\007';
	private static final char ESC = '\033';
	private static final char BLANK = ' ';

	protected Socket telnetClient;
	protected DataInputStream clientInput;
	protected BufferedReader clientDataInput = null;
	protected PrintStream clientOutput;
	protected boolean endSession = false;
	protected ResultFormatter currentFormatter = new TextResultFormatterImpl();
	/**
	 * True after "mode app": run then reads plain lines, with no prompt, echo or editing.
	 */
	protected boolean lineMode = false;
	/**
	 * Toggled by INSERT_MODE keys and kept across lines for the rest of the session.
	 */
	private boolean insert = true;
	private String promptName;
	/**
	 * Non-empty entered lines, oldest at index 0; history browsing reads it by index.
	 */
	private Stack history = new Stack();

	protected int connectionId = 0;

	/**
	 * Each set lists the key codes that trigger one editing action. Codes above 100 come from
	 * escape sequences, which clientInput turns into their last byte plus 100, so bytes ESC, '[',
	 * 65 arrive as 165 and match PREVIOUS_LINE.
	 */
	private final static Vector CURSOR_LEFT = new Vector();
	private final static Vector CURSOR_RIGHT = new Vector();
	private final static Vector BEGINNING_OF_LINE = new Vector();
	private final static Vector END_OF_LINE = new Vector();
	private final static Vector PREVIOUS_LINE = new Vector();
	private final static Vector NEXT_LINE = new Vector();
	private final static Vector INSERT_MODE = new Vector();
	private final static Vector DELETE = new Vector();
	private final static Vector EOL = new Vector();
	private final static Vector BOL = new Vector();
	private final static Vector COMPLETE = new Vector();

	/**
	 * Runs once, when the class is loaded. The TelnetServer flag must therefore already be set
	 * before the first session is created if the default handlers are wanted.
	 */
	static
	{
		if( TelnetServer.getRegisterDefaultCommandHandlers() )
		{
			SettingsProxy.register();
			PerformanceTimerProxy.register();
			LogProxy.register();
		}

		CURSOR_LEFT.add( new Character( (char)6 ) );
		CURSOR_LEFT.add( new Character( (char)168 ) );
		CURSOR_RIGHT.add( new Character( (char)7 ) );
		CURSOR_RIGHT.add( new Character( (char)167 ) );
		BEGINNING_OF_LINE.add( new Character( (char)1 ) );
		END_OF_LINE.add( new Character( (char)5 ) );
		PREVIOUS_LINE.add( new Character( (char)16 ) );
		PREVIOUS_LINE.add( new Character( (char)165 ) );
		NEXT_LINE.add( new Character( (char)14 ) );
		NEXT_LINE.add( new Character( (char)166 ) );
		INSERT_MODE.add( new Character( (char)15 ) );
		// Both DEL and BS erase the character left of the cursor.
		DELETE.add( new Character( (char)127 ) );
		DELETE.add( new Character( BS ) );
		// 9 is the ASCII tab, so tab requests completion.
		COMPLETE.add( new Character( (char)9 ) );
		COMPLETE.add( new Character( (char)20 ) );
	}

	/**
	 * If the streams cannot be opened, the socket is closed, the error is logged and the thread is
	 * never started, so no listener hears of this connection.
	 */
	TelnetServerSession( Socket clientSocket, String promptName )
	{
		this.telnetClient = clientSocket;
		this.promptName = promptName;

		connectionId = ++connectionCounter;

		try
		{
			clientInput = new DataInputStream( telnetClient.getInputStream() );
			clientOutput = new PrintStream( telnetClient.getOutputStream() );

		}
		catch( IOException ioException )
		{
			try { telnetClient.close(); } catch( IOException ignoreThis ) {}

			Log.logError( "Unable to set up socket streams.", ioException );
			return;
		}

		// Starting here means callers only construct the session; run then executes on the new
		// thread.
		start();
	}

	public final void run()
	{
		String cmdLine = "";

		onClientConnect();

		try
		{
			clientOutput.println( "Milador Console v1.0" );

			// Clear pending data in buffer
			while( clientInput.available() > 0 )
			{
				clientInput.read();	
			}

			while( !endSession )
			{
				if( !lineMode )
				{
					clientOutput.print( "\r\n" + promptName + ">" );

					// Clear pending data in buffer
					while( clientInput.available() > 0 )
					{
						clientInput.read();	
					}

					// exit and quit are matched as prefixes, so any line starting with them ends
					// the session and never reaches processCommand.
					if( ( cmdLine = clientInput( null ) ).startsWith( "exit" ) || cmdLine.startsWith( "quit" ) )
					{
						endSession = true;
						continue;
					}
					else if( cmdLine.trim().length() > 0 )
					{
						// The leading newline moves output below the edited line, because
						// clientInput echoes only a carriage return on Enter.
						clientOutput.println( "\n" + processCommand( currentFormatter, cmdLine ) );
					}
				}
				else
				{
					if( clientDataInput == null )
					{
						// Created on the first app-mode line and then reused for the rest of the
						// session.
						clientDataInput = new BufferedReader( new InputStreamReader( clientInput ) );
					}

					// A null line means the client closed the connection
					if( ( cmdLine = clientDataInput.readLine() ) == null || cmdLine.startsWith( "exit" ) || cmdLine.startsWith( "quit" ) )
					{
						endSession = true;
						continue;
					}
					else if( cmdLine.trim().length() > 0 )
					{
						clientOutput.println( processCommand( currentFormatter, cmdLine ) );
					}
				}
			}
		}
		catch( IOException ioException )
		{
		}
		finally
		{
			try { telnetClient.close(); } catch( IOException ignoreThis ) {}  
		}

		onClientDisconnect();
	}

	/**
	 * Narrows soFar to the part it has in common with possible, if possible
	 * starts with forThis. An empty soFar is replaced by possible.
	 */
	private final String complete( String forThis, String soFar, String possible )
	{
		// Worked example with forThis "lo": soFar "" and possible "log.level" give "log.level";
		// then possible "log.list" narrows it to "log.l". Because every accepted candidate starts
		// with the non-empty forThis, the common part never becomes shorter than forThis, so an
		// empty soFar only means no match yet.
		String result = null;

		if( possible.startsWith( forThis ) )
		{
			if( soFar.length() > 0 )
			{
				int resSize = Math.min( soFar.length(), possible.length() );
				String common = "";

				for( int j = 0; j < resSize; j++ )
				{
					if( soFar.charAt( j ) == possible.charAt( j ) )
					{
						common += soFar.charAt( j ); 
					}
					else
					{
						break;
					}
				}

				result = common;
			}
			else
			{
				result = possible;
			}
		}
		else
		{
			result = soFar;
		}

		return result;
	}

	/**
	 * Returns the common beginning of all known commands that start with forThis.
	 */
	private final String getCompletion( String forThis )
	{
		// An empty line completes to "", which makes clientInput ring the bell.
		if( forThis.length() == 0 )
		{
			return "";
		}

		CommandHandler handler;
		Iterator handlers = this.handlers.keySet().iterator();

		String result = "";

		while( handlers.hasNext() )
		{
			String nameSpace = (String)handlers.next();
			handler = (CommandHandler)this.handlers.get( nameSpace );

			String[] possibleCommands = handler.getCommands();
			for( int i = 0; i < possibleCommands.length; i++ )
			{
				// Candidates are fully qualified, so "se" only matches handler commands if the
				// name space starts with "se".
				String cmd = nameSpace + "." + possibleCommands[i];

				result = complete( forThis, result, cmd );
			}
		}

		// Built-ins take part in completion too, so "ve" completes to "ver".
		result = complete( forThis, result, "jvm" );
		result = complete( forThis, result, "ver" );
		result = complete( forThis, result, "format" );
		result = complete( forThis, result, "mode" );
		result = complete( forThis, result, "exit" );
		result = complete( forThis, result, "quit" );
		result = complete( forThis, result, "host" );
		result = complete( forThis, result, "prompt" );
		result = complete( forThis, result, "script" );

		return result;
	}

	/**
	 * Delegates the interpretation of the command line, forming the parameters 
	 * and passing on the commands to the correct handler. If a command is not 
	 * found an error result is returned.
	 */
	private final String processCommand( ResultFormatter rf, String cmdLine )
	{
		StringTokenizer tokenizer = new StringTokenizer( cmdLine, " " );
		String result = null;
		// The tokenizer throws NoSuchElementException when there is no token. Callers only pass
		// lines that are non-blank after trimming.
		String cmd = tokenizer.nextToken();

		if( cmd.equals( "ver" ) )
		{
			result = rf.startCommand( "ver" ) + Version.getVersion( rf.supportsMultiline() ) + rf.endCommand();
		}
		else if( cmd.equals( "host" ) )
		{
			result = rf.startCommand( "host" );

			String[] logicalNames = ServerUtil.getLogicalNames();

			for( int i = 0; i < logicalNames.length; i++ )
			{
				result += rf.addResult( "Property", "Host", "" + logicalNames[i] );
			}

			result += rf.endCommand();
		}
		else if( cmd.equals( "jvm" ) )
		{
			// Memory figures are in bytes, as Runtime reports them.
			result = rf.startCommand( "jvm" ) + 
			rf.addResult( "Property", "Free memory", "" + Runtime.getRuntime().freeMemory() ) + 
			rf.addResult( "Property", "Total Memory", "" + Runtime.getRuntime().totalMemory() ) + 
			rf.addResult( "Property", "JVM vendor", System.getProperty( "java.vendor" ) ) +
			rf.addResult( "Property", "JVM version", System.getProperty( "java.version" ) ) +
			rf.addResult( "Property", "OS", System.getProperty( "os.name" ) ) +
			rf.addResult( "Property", "OS version", System.getProperty( "os.version" ) ) +
			rf.addResult( "Property", "Settings root", Settings.getSettingsRoot() ) + 
			rf.endCommand();
		}
		else if( cmd.equals( "prompt" ) )
		{
			if( !tokenizer.hasMoreTokens() )
			{
				return rf.errorCommand( cmd, "Mandatory argument text missing for command prompt." );
			}

			// Only the first token is used, so "prompt a b" sets the prompt to "a". The new prompt
			// shows at the next telnet prompt.
			promptName = tokenizer.nextToken();

			result = rf.startCommand( "prompt" ) + rf.endCommand();
		}
		else if( cmd.equals( "format" ) )
		{
			try
			{
				String message = "";

				String format = tokenizer.nextToken(); 

				if( format.equalsIgnoreCase( "xml" ) )
				{
					// The new formatter only applies to later commands; this reply is still built
					// with rf, the one that was active before the change.
					currentFormatter = new XMLResultFormatterImpl();

					message = "Changed format to XML";

				}
				else if( format.equalsIgnoreCase( "text" ) )
				{
					currentFormatter = new TextResultFormatterImpl(); 

					message = "Changed format to TEXT";
				}
				else
				{
					return rf.errorCommand( cmd, "Unknown argument '" + format + "', only 'text' and 'xml' is allowed" );
				}

				result = rf.successCommand( "format", message ); 
			}
			catch( NoSuchElementException noSuchElementException )
			{
				return rf.errorCommand( cmd, "Mandatory argument missing for command format. Valid arguments are 'text' and 'xml'." );
			}
		}
		else if( cmd.equals( "mode" ) )
		{
			try
			{
				String message = "";

				String mode = tokenizer.nextToken(); 

				if( mode.equalsIgnoreCase( "app" ) )
				{
					// The switch takes effect at the next iteration of run's loop, which then
					// reads through the other input path.
					lineMode = true;

					message = "Changed mode to app";
				}
				else if( mode.equalsIgnoreCase( "telnet" ) )
				{
					lineMode = false;

					message = "Changed mode to telnet";
				}
				else
				{
					return rf.errorCommand( cmd, "Unknown argument '" + mode + "', only 'app' and 'telnet' is allowed" );
				}

				result = rf.successCommand( "mode", message ); 
			}
			catch( NoSuchElementException noSuchElementException )
			{
				return rf.errorCommand( cmd, "Mandatory argument missing for command mode. Valid arguments are 'app' and 'telnet'." );
			}
		}
		else if( cmd.equals( "script" ) )
		{
			try
			{
				StringBuffer sb = new StringBuffer();
				String line = null;

				// Each script line goes through processCommand with the same rf, and the replies
				// are joined with newlines. Lines reading exit or quit are not caught by run here,
				// so they go through normal dispatch and do not end the session.
				String fileName = tokenizer.nextToken();

				try
				{
					BufferedReader br = new BufferedReader( new FileReader( fileName ) );

					Log.trace( this, "Scripting from file " + fileName );

					while( br.ready() )
					{
						line = br.readLine();
						int idx;

						// Ignore comments
						if( ( idx = line.indexOf( '#' ) ) != -1 )
						{
							// Everything from the first '#' onward is dropped, even inside a
							// quoted argument.
							line = line.substring( 0, idx );
						}

						if( ( line = line.trim() ).length() > 0 )
						{
							Log.trace( this, "scripting line \"" + line + "\"" );

							sb = sb.append( processCommand( rf, line ) ).append( "\n" );
						}
					}

					br.close();
				}
				catch( Exception e )
				{
					Log.logError( "Error while reading file " + fileName, e );

					// Replies already collected from earlier lines are kept, and the error is
					// appended to them.
					return sb.append( rf.errorCommand( cmd, "Error while reading file " + fileName + ". Msg: " + e.getMessage() ) ).toString();
				}

				Log.trace( this, "Done scripting file " + fileName );

				// Succeeded scripting
				return sb.append( rf.successCommand( cmd, "Done scripting file " + fileName ) ).toString();
			}
			catch( NoSuchElementException noSuchElementException )
			{
				return rf.errorCommand( cmd, "Mandatory argument filename missing for command script." );
			}
		}
		else if( cmd.equals( "?" ) )
		{
			CommandHandler handler;
			Iterator handlers = this.handlers.keySet().iterator();

			result = 
				rf.startCommand( "?" )
				+ rf.addResult( "CommandInfo", null, "exit" )
				+ rf.addResult( "CommandInfo", null, "quit" )
				+ rf.addResult( "CommandInfo", null, "ver" )
				+ rf.addResult( "CommandInfo", null, "jvm" )
				+ rf.addResult( "CommandInfo", null, "format text|xml" )
				+ rf.addResult( "CommandInfo", null, "mode app|telnet" )
				+ rf.addResult( "CommandInfo", null, "host" )
				+ rf.addResult( "CommandInfo", null, "script filename" )
				+ rf.addResult( "CommandInfo", null, "prompt text" );

			while( handlers.hasNext() )
			{
				String nameSpace = (String)handlers.next();
				handler = (CommandHandler)this.handlers.get( nameSpace );

				String[] possibleCommands = handler.getCommands();
				for( int i = 0; i < possibleCommands.length; i++ )
				{
					result += 
						rf.addResult( "CommandInfo", null, handler.getHelpLine( possibleCommands[i] ) );
				}
			}

			result += rf.endCommand();
		}
		else
		{
			// Only the first two dot-separated parts are used, so "a.b.c" dispatches "b" to name
			// space "a". A name without a dot goes to the handler registered under "".
			StringTokenizer commandTokenizer = new StringTokenizer( cmd, "." );
			String nameSpace = commandTokenizer.nextToken(); 
			String subCommand = "";

			if( commandTokenizer.hasMoreTokens() )
			{
				subCommand = commandTokenizer.nextToken();
			}
			else
			{
				subCommand = nameSpace;
				nameSpace = "";
			}

			// Find the correct command handler
			CommandHandler handler = (CommandHandler)handlers.get( nameSpace );
			if( handler == null )
			{
				return rf.errorCommand( cmd, "Unknown command '" + cmd + "'" );
			}
			else if( !subCommand.equals( "?" ) )
			{
				String[] commands = handler.getCommands();

				// Validate the existence of the sub command
				boolean available = false;

				for( int i = 0; i < commands.length; i++ )
				{
					// Matching ignores case, and the handler receives its own spelling of the
					// command.
					if( commands[i].equalsIgnoreCase( subCommand ) )
					{
						subCommand = commands[i];
						available = true;

						break;
					}
				}

				if( !available )
				{
					return rf.errorCommand( cmd, "Unknown command '" + subCommand + "' in name space '" + nameSpace + "'" );
				}

				// Process the data value of the command
				Vector args = new Vector();

				while( tokenizer.hasMoreTokens() )
				{
					String token = tokenizer.nextToken();
					// Quoted tokens are joined until one ends with a quote. For example, x.set "a
					// b" c gives args ["a b", "c"], because the tokenizer drops empty tokens. An
					// unclosed quote takes the rest of the line.
					if( token.startsWith( "\"" ) )
					{
						while( tokenizer.hasMoreTokens() )
						{
							if( token.endsWith( "\"" ) )
							{
								break;
							}

							token += ( " " + tokenizer.nextToken() );
						}

						token = token.substring( 1 );
						if( token.endsWith( "\"" ) )
						{
							token = token.substring( 0, token.length() - 1 );
						}
					}

					args.add( token );
				}

				// The handler may return null, which the check below turns into an "Invalid
				// syntax" error.
				result = handler.handleCommand( rf, subCommand, (String[])args.toArray( new String[]{} ) );
			}
			else
			{
				// "ns.?" lists the help lines of that one name space.
				result = rf.startCommand( nameSpace + ".?" );

				String[] possibleCommands = handler.getCommands();
				for( int i = 0; i < possibleCommands.length; i++ )
				{
					result += 
						rf.addResult( "CommandInfo", null, handler.getHelpLine( possibleCommands[i] ) );
				}

				result += rf.endCommand();
			}
		}

		if( result == null )
		{
			result = rf.errorCommand( cmd, "Invalid syntax '" + cmdLine + "'" );
		}

		return result;
	}

	/**
	 * Helper method
	 */
	private boolean inSet( char character, Vector set )
	{
		// Boxes the char so that Vector.contains can compare it with equals.
		return set.contains( new Character( character ) );
	}

	/**
	 * Builds the output that replaces the current line on screen with withThis.
	 */
	private final String replaceRow( String left, String right, String withThis )
	{
		// Update the screen
		String now = right + left;
		// Example: left "abc", right "de" (screen "abcde", cursor at column 3) replaced by "x".
		// The length 5 is greater than 1, so the output is 2 BS to reach column 1, 4 blanks to
		// clear columns 1 to 4, 5 BS back to column 0, then "x". When the new text is at least as
		// long, moving back over left is enough, because withThis overwrites all the old
		// characters.
		String out = "";

		if( now.length() > withThis.length() )
		{
			// Backspaces over the part of left that exceeds the new text
			for( int i = 0; i < left.length() - withThis.length(); i++ )
			{
				out += BS;
			}

			// Blanks out the surplus characters
			for( int i = 0; i < now.length() - withThis.length(); i++ )
			{
				out += BLANK;
			}

			// Runs back all the way to the beginning of the line
			for( int i = 0; i < now.length(); i++ )
			{
				out += BS;
			}
		}
		else
		{
			// Backspaces to the beginning of the data on the current line
			for( int i = 0; i < left.length(); i++ )
			{
				out += BS;
			}
		}

		out += withThis;

		return out;
	}

	/**
	 * Handles input from the Telnet client, with line editing, history and
	 * command completion.
	 * 
	 * @param echoString Echoed instead of each typed character if not null.
	 * If null the character itself is echoed.
	 * @return the entered command line
	 * @throws IOException
	 */
	private final String clientInput( String echoString ) throws IOException
	{
		// left holds the text before the cursor and right the text after it. The client's cursor
		// is kept on the screen between them.
		String left = "";
		String right = "";
		boolean historyBrowse = false;

		// Starting one past the newest entry makes the first PREVIOUS_LINE show the latest line.
		int historyIndex = history.size();

		while( true )
		{
			// readByte throws EOFException when the client closes the connection, and run ends the
			// session on it.
			char inputChar = (char)clientInput.readByte();

			if( inputChar == '\r' )
			{
				String command = left + right;

				if( command.length() > 0 )
				{
					history.push( command );
				}

				// Clear pending data in buffer
				while( clientInput.available() > 0 )
				{
					clientInput.read();	
				}

				clientOutput.print( '\r' );

				return command;
			}
			else if( inputChar == ESC )
			{
				// Escape sequence: the second following byte, offset by 100, selects the key
				if( clientInput.available() == 2 )
				{
					clientInput.read();
					inputChar = (char)( clientInput.read() + 100 );
				}

				// Clear pending data in buffer
				while( clientInput.available() > 0 )
				{
					clientInput.read();	
				}
			}

			// BS or DEL
			if( inSet( inputChar, DELETE ) )
			{
				if( left.length() > 0 )
				{
					String out = "";

					// Worked example: left "ab", right "cd", cursor at column 2. Two blanks, three
					// BS, "cd", then two BS leave the screen as "acd " with the cursor at column
					// 1, and left becomes "a".
					if( insert )
					{
						// Blanks out the characters to the right
						for( int i = 0; i < right.length(); i++ )
						{
							out += BLANK;
						}

						// Moves back, redraws right and returns the cursor
						if( right.length() > 0 )
						{
							for( int i = 0; i < right.length() + 1; i++ )
							{
								out += BS;
							}
							out += right;
							for( int i = 0; i < right.length(); i++ )
							{
								out += BS;
							}
						}
						else
						{
							out += BS;
							out += BLANK;
							out += BS;
						}

						left = left.substring( 0, left.length() - 1 );
					}
					else
					{
						// In overwrite mode the erased character becomes a blank on the screen,
						// and a space is prepended to right so that right keeps its columns. For
						// example, left "ab" and right "cd" become "a" and " cd".
						out += BS;
						out += BLANK;
						out += BS;
						left = left.substring( 0, left.length() - 1 );

						if( right.length() > 0 )
						{
							right = " " + right;
						}
					}

					clientOutput.print( out );
				}
				else
				{
					clientOutput.print( BEL );
				}
			}
			else if( inSet( inputChar, CURSOR_LEFT ) )
			{
				if( left.length() > 0 )
				{
					clientOutput.print( BS );

					// Moves the last character of left to the front of right, matching the
					// one-column BS.
					right = left.substring( left.length() - 1 ) + right;
					left = left.substring( 0, left.length() - 1 );
				}
				else
				{
					clientOutput.print( BEL );
				}
			}
			else if( inSet( inputChar, CURSOR_RIGHT ) )
			{
				if( right.length() > 0 )
				{
					left += right.substring( 0, 1 );
					right = right.substring( 1, right.length() );

					clientOutput.print( left.substring( left.length() - 1 ) );
				}
				else
				{
					clientOutput.print( BEL );
				}
			}
			else if( inSet( inputChar, INSERT_MODE ) )
			{
				insert = !insert;
			}
			// BOL
			else if( inSet( inputChar, BEGINNING_OF_LINE ) )
			{
				String out = "";

				// Runs back to the beginning of the line
				for( int i = 0; i < left.length(); i++ )
				{
					out += BS;
				}

				clientOutput.print( out );

				right = left + right;
				left = "";
			}
			// EOL
			else if( inSet( inputChar, END_OF_LINE ) )
			{
				// Printing right moves the cursor to the end of the line.
				clientOutput.print( right );
				left = left + right;
				right = "";
			}
			// COMMAND COMPLETION
			else if( inSet( inputChar, COMPLETE ) )
			{
				// Completion uses the whole line whatever the cursor position, and it leaves the
				// cursor at the end of the completed text.
				String complete = getCompletion( left + right );

				if( complete.length() > 0 )
				{
					// Replaces left with what the completion contains
					clientOutput.print( replaceRow( left, right, complete ) );

					left = complete;
					right = "";
				}
				else
				{
					clientOutput.print( BEL );
				}
			}
			// PREVIOUS HISTORY
			else if( inSet( inputChar, PREVIOUS_LINE ) )
			{
				// historyIndex stops at 0, so repeated presses keep showing the oldest entry. With
				// empty history nothing is printed.
				if( historyIndex > 0 )
				{
					historyIndex--;
				}

				if( history.size() > 0 )
				{
					String prevLine = (String)history.elementAt( historyIndex );

					// Replaces left with prevLine
					clientOutput.print( replaceRow( left, right, prevLine ) );

					left = prevLine;
					right = "";
				}
			}
			// NEXT HISTORY
			else if( inSet( inputChar, NEXT_LINE ) )
			{
				// Once historyIndex reaches history.size(), nothing is printed and the current
				// text stays on the line.
				if( historyIndex < history.size() )
				{
					historyIndex++;
				}

				if( history.size() > historyIndex )
				{
					String nextLine = (String)history.elementAt( historyIndex );

					// Replaces left with nextLine
					clientOutput.print( replaceRow( left, right, nextLine ) );

					left = nextLine;
					right = "";
				}
			}
			// Normal insert of visible character; in insert mode the existing characters
			// from the insertion point are moved one place to the right.
			else if( inputChar >= BLANK )
			{
				// A non-null echoString is printed in place of each typed character; the stored
				// line still gets the real character.
				if( echoString != null )
				{
					clientOutput.print( echoString );
				}
				else
				{
					clientOutput.print( inputChar );
				}

				left = left + inputChar;

				if( insert )
				{
					// Redraws right after the new character, then backs up the same number of
					// columns so the cursor sits just after the inserted character.
					clientOutput.print( right );

					for( int i = 0; i < right.length(); i++ )
					{
						clientOutput.print( BS );
					}
				}
				else
				{
					if( right.length() > 0 )
					{
						// In overwrite mode the typed character has covered the first character of
						// right on the screen, so that character is dropped.
						right = right.substring( 1, right.length() );
					}
				}
			}
			else
			{
				// Other control characters are echoed as they are and are not added to the line.
				clientOutput.print( inputChar );
			}
		}
	}

	private void onClientConnect()
	{
		// Runs on the session thread, before the banner is sent.
		Iterator iter = clientConnectionListeners.iterator();

		while( iter.hasNext() )
		{
			( (ClientConnectionListener)iter.next() ).onClientConnect( connectionId );
		}
	}

	private void onClientDisconnect()
	{
		// Reached after the socket is closed, with the same connectionId the connect event used.
		Iterator iter = clientConnectionListeners.iterator();

		while( iter.hasNext() )
		{
			( (ClientConnectionListener)iter.next() ).onClientDisconnect( connectionId );
		}
	}
}
