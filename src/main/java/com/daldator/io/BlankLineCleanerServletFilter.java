/*
 * Strips blank lines, and the spaces and tabs that start lines, from HTTP servlet responses.
 * doFilter passes the chain a response wrapper whose writer and output stream both feed one
 * line-buffering stream. That stream holds bytes until the line-end character, then writes the
 * line to the real response only if the line has a non-whitespace character. When the chain
 * returns, doFilter flushes whichever of writer or stream was opened, so a trailing partial line
 * still reaches the client. Non-HTTP responses pass through untouched.
 */
package com.daldator.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.log4j.Logger;
import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * 
 *  This Filter is able to delete blank line in a servlet response.
 *
 */
public class BlankLineCleanerServletFilter implements Filter {
  
  public static final String REVISION = "$Revision: 88622 $";
  
	private static final Logger logger = Logger .getLogger(BlankLineCleanerServletFilter.class);
  
  private FilterConfig config;
  
  /**
   * @see javax.servlet.Filter#init(javax.servlet.FilterConfig)
   */
  public void init(FilterConfig filterConfig) {
  	config = filterConfig;
  }

	public void setFilterConfig(FilterConfig filterConfig) {
		config = filterConfig;
  }
	
	public FilterConfig getFilterConfig() {
		return config;
	}

  /**
   * @see javax.servlet.Filter#destroy()
   */
  public void destroy() { }

  /**
   * @see javax.servlet.Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
   */
  public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) 
      throws IOException, ServletException {
    // Only HTTP responses can be wrapped here; any other kind goes down the chain unfiltered.
    if (!(response instanceof HttpServletResponse)) {
      chain.doFilter(request, response);
      return;
    }
    // A new wrapper, and so a new line buffer, is made for each request, so buffered text never
    // leaks from one response into another.
    BlankLineCleanerResponseWrapper wrapper = new BlankLineCleanerResponseWrapper((HttpServletResponse)response);
    chain.doFilter(request, wrapper);
    // What the chain left in the writer or in the last line is written out.
    if (wrapper.writer != null) {
      wrapper.writer.flush();
    } else if (wrapper.stream != null) {
      wrapper.stream.flush();
    }
  }
  
  /**
   * Hands out one cleaning stream per response and, as the servlet API requires, lets the caller
   * use either that stream or a writer over it, but not both.
   */
  private class BlankLineCleanerResponseWrapper extends HttpServletResponseWrapper{
    
    protected HttpServletResponse origResponse = null;
		protected PrintWriter writer = null;
    protected ServletOutputStream stream = null;
    
    public BlankLineCleanerResponseWrapper(HttpServletResponse response){
      super(response);
      origResponse = response;
    }
    
		public ServletOutputStream getOutputStream() throws IOException {
			if (writer !=null) {
				throw new IllegalStateException("getWriter() has already been called for this response");
			}
      
      if (stream == null) {
        stream = createOutputStream();
      }
      return stream;
  	}
    
    public PrintWriter getWriter() throws IOException {
      if (writer != null) {
        return writer;
      }
			if (stream !=null) {
				throw new IllegalStateException("getOutputStream() has already been called for this response");
			}
      stream = createOutputStream();
      // The writer turns characters into bytes in the response's character encoding, and the
      // cleaning stream then inspects those bytes one at a time.
      writer = new PrintWriter(new OutputStreamWriter(stream, origResponse.getCharacterEncoding()));
      return writer;
    }
    
    /**
     * Creates the cleaning stream over the real output stream on first use; later calls return the
     * same instance.
     */
    public ServletOutputStream createOutputStream() throws IOException{
      if (stream == null) {
        stream = new BlankLineCleanerOutputStream(origResponse.getOutputStream(), origResponse.getCharacterEncoding());
      }
      return stream;
    }
  }	
	
	/**
	 * The last character of the platform line separator marks a line end: for "\r\n" it is '\n',
	 * so a preceding '\r' stays inside the line.
	 */
	private static final String separator = System.getProperty("line.separator");
	private static final int endOfLine = separator.charAt(separator.length() - 1);

  /**
   * Each byte is buffered as the char of the same value and written back as ISO-8859-1, so every
   * kept byte goes out unchanged whatever the response encoding.
   */
  private class BlankLineCleanerOutputStream extends ServletOutputStream {
    
    private PatternMatcher matcher  = null;
    private PatternCompiler compiler = null;
    private Pattern pattern = null;
    private StringBuffer sb = null;
    private OutputStream out = null;
    
    //First char on new line
    private boolean newLine = true; 

    // The start of the current line has already been written by flush()
    private boolean partLineWritten = false;
    
    private int space = (int) ' ';
    private int tab = (int) '	';
    
    
    public BlankLineCleanerOutputStream(OutputStream out, String characterEncoding){
      this.out = out;
      matcher = new Perl5Matcher();
      compiler = new Perl5Compiler();
      sb = new StringBuffer();
      try {
        // \S matches any non-whitespace character; a buffered line containing one is kept.
        pattern = compiler.compile("\\S");
      } catch (MalformedPatternException e) {        
        logger.warn("An exception occured while compiling BlankLine perl5 pattern", e);
      }
    }
    
    public void write(int b) throws IOException {
      final int c = b & 0xFF;
      // Spaces and tabs at the start of a line are dropped, so indentation disappears from every
      // line and not only from blank ones; for example "  a\n" goes out as "a\n".
      if(newLine && (c == space || c == tab)) {         
        return;
      }

      sb.append((char) c);
      newLine = false;
      // A line such as " \t\n" reaches this point as just "\n", which has no \S match, so
      // flushLineBuffer drops it.
      if(c == endOfLine) {
        flushLineBuffer(sb.toString());
        sb.setLength(0);
        newLine = true;
        partLineWritten = false;
      } 
            
    }
 
     public void flushLineBuffer(String line) throws IOException {
       // A line whose start was already written by flush() is finished even when the rest of it is
       // blank, so the earlier output is completed.
       if(partLineWritten || matcher.contains(line, pattern)) {
         out.write(line.getBytes(StandardCharsets.ISO_8859_1));
       } 
    }

    @Override
    public void flush() throws IOException {
      // Text after the last line end is written as it stands; the rest of its line, even blank,
      // then follows it.
      if (matcher.contains(sb.toString(), pattern)) {
        flushLineBuffer(sb.toString());
        sb.setLength(0);
        partLineWritten = true;
      }
      out.flush();
    }

    @Override
    public void close() throws IOException {
      // The pending tail is written before the real stream is closed.
      flush();
      out.close();
    }
 
	@Override
	public boolean isReady() {
		return true;
	}
 
	@SuppressWarnings("deprecation")
	@Override
	public void setWriteListener(WriteListener writeListener) {}
  
  }
  
}
