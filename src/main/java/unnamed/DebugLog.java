/*
 * Lazily created single instance that echoes every message to standard output with a prefix and
 * also prints it into an in-memory buffer. Separately it keeps the last error message and
 * exception, which buildReport joins into one text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public final class DebugLog {
	private PrintStream printer = null;
	private ByteArrayOutputStream buffer = null;
	private static DebugLog instance = null;
	private Exception lastError=null;
	private String lastMessage=null;

	private DebugLog() {
		this.initStreams();
	}
	
	/**
	 * Creates the instance on first call and returns that same object afterwards.
	 */
	public static DebugLog getInstance() {
		if (DebugLog.instance == null)
			DebugLog.instance = new DebugLog();
		
		return DebugLog.instance;
	}

	private synchronized void initStreams() {
		this.buffer = new ByteArrayOutputStream();
		this.printer = new PrintStream(buffer);
	}

	public final synchronized void log(Object msg) {
		// force log to stdout
		System.out.println("[]" + msg);
		

		if (this.printer != null)
			this.printer.println(msg);
	}
	
	public final void setError(String message, Exception error) {
		this.lastMessage= message;
		this.lastError= error;
	}
	
	/**
	 * Returns the message, then a newline and the exception text when an exception is set; the
	 * newline is added even without a message, and the result is empty when neither is set.
	 */
	public final String buildReport() {
		StringBuffer buffer = new StringBuffer();
		
		if (this.lastMessage != null)
			buffer.append(this.lastMessage);
		
		if (this.lastError != null) {
			buffer.append("\n");
			buffer.append(this.lastError.toString());
		}
		
		return buffer.toString();
	}
}
