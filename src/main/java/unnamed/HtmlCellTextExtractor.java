/*
 * Extracts the readable text of an HTML page laid out in table rows. The text constructor runs
 * parse, which walks the page and, at each '<', looks at a window of the characters that follow.
 * It alternates between seeking where a region starts (a title or bold span, or a table end
 * followed by a line break before the next row end) and where it ends (a row or cell close).
 * buildChunks cuts the regions out, and joinChunks strips each one of tags and entities and
 * appends it to text. The no-argument constructor leaves html and text empty.
 */
package unnamed;

import java.util.Vector;

public final class
HtmlCellTextExtractor {
	public String		html = "";
	public String		text = "";
	public Vector		chunks = new Vector();
	public Vector		startOffsets = new Vector();
	public Vector		endOffsets = new Vector();
	public	String		rowEndTag = "</tr>";
	public String		titleTag = "<span class=\"t18B\">";
	public	String		bodyTag = "<span class=\"t15\">";
	public	String		tableEndTag = "</table>";
	public	String		boldTag = "<span class=\"t15B\">";

    public
    HtmlCellTextExtractor() {
    	System.out.println( "haaretz" );
	}
	
	public
	HtmlCellTextExtractor( String text ) {
		this.html = text;
		parse();
	}
	
	/**
	 * Collects characters from startOffset up to the '<' of the next "</tr>", or up to the
	 * second-last character of the page. It then reports whether that stretch holds "<br>" or the
	 * body span tag.
	 */
	private boolean hasLineBreakAt( int startOffset ) {
		boolean break_ = false;
		boolean ok = true;
		int p = startOffset;
		String sp = "";
		String ss = "";
		
		while ( ok ) {
			if ( p >= this.html.length() - 1 ) ok = false;
			else {
				char x = this.html.charAt( p );
				ss += x;
				// A '<' is only examined when at least four characters follow it, so charAt(p+4)
				// stays inside the page.
				if ( x == '<' & p < this.html.length() - 4 ) {
					sp += x;
					sp += this.html.charAt( p+1 );
					sp += this.html.charAt( p+2 );
					sp += this.html.charAt( p+3 );
					sp += this.html.charAt( p+4 );
					if ( sp.equals( "</tr>" ) | p > this.html.length() - 1 ) ok = false;
				}
				sp = "";
				p = p + 1;
			}
		}

		if ( StringUtil.containsFrom( ss, "<br>", 0 ) | StringUtil.containsFrom( ss, this.bodyTag, 0 ) ) {
			break_ = true;
		}
		return break_;
	}
	
	private boolean recordCellEnd( String sp, int startOffset ) {
		boolean end = false;
		
		// next is the index after the first '>' in the window; with no '>' it is 0, and both pairs
		// of tests look at the window's start. For "</span></td>", next is 7 and the "</td>" there
		// matches.
		int next = sp.indexOf( '>' ) + 1;
		// A row end or cell end at this tag, or just after it, closes the region that was opened,
		// so no text before it is lost; the offset is stored as a decimal string.
		if ( sp.startsWith( this.rowEndTag ) || sp.startsWith( "</td>" ) || sp.startsWith( this.rowEndTag, next ) || sp.startsWith( "</td>", next ) ) {
			String i = new StringBuffer().append( startOffset ).toString();
			this.endOffsets.addElement( i );
			end = true;
		}
		return end;
	}
	
	private boolean recordStart( String sp, int startOffset, String ss ) {
		boolean lineBreak = false;
		
		// ss holds at most eight characters, exactly the length of "</table>", so this matches
		// only a window that begins with that tag.
		if ( ss.equals( this.tableEndTag ) ) {
			boolean hasBreak = false;
			hasBreak = hasLineBreakAt( startOffset );
			if ( hasBreak ) {
				String i = new StringBuffer().append( startOffset ).toString();
				this.startOffsets.addElement( i );
				return true;
			}
		}
		if ( StringUtil.containsFrom( sp, this.titleTag, 0 ) | StringUtil.containsFrom( sp, this.boldTag, 0 ) ) {
			String i = new StringBuffer().append( startOffset ).toString();
			this.startOffsets.addElement( i );
			return true;
		}
		// This catches a table end anywhere in the 21-character window, not just at its start.
		if ( StringUtil.containsFrom( sp, this.tableEndTag, 0 ) ) {
			boolean hasBreak = hasLineBreakAt( startOffset );
			if ( hasBreak ) {
				String i = new StringBuffer().append( startOffset ).toString();
				this.startOffsets.addElement( i );
				return true;
			}
		}
		return lineBreak;
	}
	
	private void parse() {
		int lbLen = 0;
		int tgLen = 0;
		int limit = 0;
		String sp = "";
		String ss = "";
		
		lbLen = this.titleTag.length();
		tgLen = this.rowEndTag.length();

		int len = this.html.length();
		int startOffset = 0;
		boolean inRow = false;
		limit = 0;
		
        for ( startOffset = 0; startOffset < len; startOffset++ ) {
			char x = this.html.charAt( startOffset );
			if ( x == '<' ) {
				// sp takes up to 21 characters from the '<' and ss up to 8, and the page's last
				// character never enters sp. At other characters both windows stay empty, so only
				// '<' positions can open or close a region.
				for ( int g = startOffset; g < (startOffset + 21); g++ ) {
					if ( g < len-1 ) {
						sp += this.html.charAt( g );
					}
					if ( g < (startOffset+8) && g < len ) {
						ss += this.html.charAt( g );
					}
				}
			}
			// Start and end detection alternate, so both offset lists grow in pairs. A trailing
			// start with no end leaves startOffsets one longer, and buildChunks ends that region
			// at the end of the page.
			if ( inRow == false ) {
				boolean start = false;
				start = recordStart( sp, startOffset, ss );
				if ( start == true ) {
					inRow = true;
				}
			}
			else {
				boolean end = false;
				end = recordCellEnd( sp, startOffset );
				if ( end ) {
					inRow = false;
				}
			}
			sp = "";
			ss = "";
		}
		buildChunks();
	}
	
	private void buildChunks() {
		boolean ok = true;
		int num = 0;
		int start = 0;
		int end = 0;
		String sp = "";

		for ( int n = 0; n <= (this.startOffsets.size() - 1); n++ ) {
			start = Integer.parseInt( (String)this.startOffsets.elementAt( n ) );
			end = n < this.endOffsets.size() ? Integer.parseInt( (String) this.endOffsets.elementAt( n ) ) : this.html.length();
			for ( int i = start; i < end; i++ ) {
				char x = this.html.charAt( i );
				sp += x;
			} 
			// A region containing "-->" is dropped whole.
			if ( StringUtil.containsFrom( sp, "-->", 0 ) == false ) {
				this.chunks.addElement( sp );
			}
			sp = "";
		}
		joinChunks();
	}
	
	private void joinChunks() {
		String sp = null;
		
		boolean ok = this.chunks.size() > 0;
		
		// With no chunk found the loop does not run, and the text stays empty.
		while ( ok == true ) {		
			sp = (String)this.chunks.elementAt( 0 );
			this.chunks.removeElementAt( 0 );
			sp = stripTags( sp );
			this.text += sp;
			if ( this.chunks.size() == 0 ) {
				ok = false;
			}
		}
	}
	
	private String stripTags( String chunk ) {
		boolean start = true;
		String sp ="";
		boolean instBr = false;
		boolean prevBr = false;
		int length = 0;
		int str = 0;
		int ent = 0;
		char x;
		String ss = "";
		String crlf = System.getProperty( "line.separator" );
		int c = 0;
		
		for ( c = 0; c < chunk.length(); c++ ) {
			x = chunk.charAt( c );
			// str counts how many of six fixed index values the loop reaches, and text no longer
			// than seven times that count is discarded. For example, a 40-character chunk reaches
			// 32 and 35, so ent is 14, and stripped text of 14 characters or fewer becomes empty.
			if ( c == 126 | c == 64 | c == 35 | c == 32 | c == 94 | c == 124 ) {
				str++;
			}
			if ( start == false && x == '>' ) {
				if ( StringUtil.containsFrom( chunk, "<br>", 0 ) ) {
					ss = new StringBuffer().append( chunk.charAt( c-3 ) ).append( chunk.charAt( c-2 ) ).append( chunk.charAt( c-1 ) ).append( x ).toString();
					instBr = StringUtil.containsFrom( ss, "<br>", 0 );
				}
				chunk.charAt( c-1 );
				start = true;
			}
			if ( start == true ) {
				if ( x == '<' ) {
					start = false;
					chunk.charAt( c+1 );
				}
				// Only characters outside tags are kept; the '>' that closes a tag reaches here
				// too but is excluded by this test.
				if ( x != '<' & x != '>' ) {
					sp = new StringBuffer( String.valueOf( sp ) ).append( x ).toString();
				}
			}
		}
		if ( str > 0 ) {
			ent = str * 7;
		}
		if ( ent >= sp.length() ) {
			sp = "";
		}
		// Every chunk ends in a newline, even one emptied above.
		sp = new StringBuffer( String.valueOf( sp ) ).append( "\n" ).toString();
		sp = decodeEntities( sp );
		return sp;
	}
	
	private static String decodeEntities( String word ) {
		char x;
		int matchAt = 0;
		boolean start = true;
		String sp = "";
		boolean ignoreSemiColon = false;
                int ss = 0;
		
		for ( ss = 0; ss < word.length(); ss++ ) {
			x = word.charAt( ss );
			// Characters from '&' through the next ';' are skipped. A '?' becomes an apostrophe.
			if ( x == '&' ) {
				start = false;
			}
			else if ( !start & x == ';' ) {
				start = true;
				ignoreSemiColon = true;
				matchAt = 0;
			}
			if ( start == true ) {
				if ( x == '?' ) {
					x = '\'';
					matchAt = 0;
				}
				if ( x == '&' ) {
					matchAt = 1;
				}
				if ( ignoreSemiColon == false & matchAt <= 0 ) {
					sp += x;
				}
				matchAt--;
				ignoreSemiColon = false;
			}
		}
		return sp;
	}
}
