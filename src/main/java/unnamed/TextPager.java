/*
 * Turns a text buffer into word tokens, lays them out as TextLine rows and image entries in the
 * paragraphs list, and keeps a pixel scroll window over that list. setText runs splitLines, then
 * addLine per token, which fills the current row until canFit refuses or a token ends in a
 * newline. Each entry counts as one row of lineHeight + charGap from the shared FontLayout;
 * scrollOffset and the window edges are pixels, while pageIndex and lastPageIndex are row indexes
 * derived from them. When useContentLayout is set, most public methods hand off to a ContentLayout
 * instead.
 */
package unnamed;

import com.tormevan.scrollmiz.ui.ScrollmizPlayerMidlet;

import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextPager
{
	public TextPager(FontLayout font)
	{
		if (ScrollmizPlayerMidlet.useContentLayout) midletPager = new ContentLayout(font);
		settings = font;

	}
	
	public final void reset()
	{
		if (ScrollmizPlayerMidlet.useContentLayout) midletPager.resetCursor();
	}
	
	/**
	 * Returns the window to the top; needs paragraphs from an earlier setText. With 10 rows per
	 * panel and 12 + 2 px rows: viewBottom 140, visibleStart -14, visibleEnd 154.
	 */
	public final void layout()
	{
		
		if (ScrollmizPlayerMidlet.useContentLayout) 
		{
			midletPager.resetCursor();
			return;
		}

		startX = settings.marginLeft;
		lineX = settings.marginLeft;
		startY = settings.marginTop;
		lineY = settings.marginTop;
		linesPerPage = settings.rowsPerPanel;
		
		scrollOffset = 0;
		viewBottom = linesPerPage * (settings.lineHeight + settings.charGap);
		visibleStart = scrollOffset - (settings.lineHeight + settings.charGap);
		visibleEnd = viewBottom + (settings.lineHeight + settings.charGap);
		
		currentLine = 0;
		updateBounds();
		updateWindow();
		

	}
	
	/**
	 * contentLimit is the content height less one page, negative when the list is shorter than a
	 * page; e.g. 25 entries, 10 per page and 14 px rows give 350 and 140.
	 */
	private void updateBounds() 
	{
		contentHeight = (paragraphs.size() * (settings.lineHeight + settings.charGap));
		contentLimit = contentHeight - (linesPerPage * (settings.lineHeight + settings.charGap));
	}
	
	/**
	 * Integer division rounds the offset down to a row: offset 45 with 14 px rows gives pageIndex
	 * 3 and lastPageIndex 3 + linesPerPage.
	 */
	private void updateWindow() 
	{
		pageIndex = (int) (scrollOffset / (settings.lineHeight + settings.charGap));
		lastPageIndex = pageIndex + (int) linesPerPage;
		currentLine = pageIndex;
	}
	
	/**
	 * Plain text is split only on the first call; later plain calls reuse the earlier tokens and
	 * ignore sb and dir. Layout then restarts from an empty list, and cursor returns to paragraph
	 * 0.
	 */
	public final void setText(FeedListScreen screen, StringBuffer sb, boolean html, String dir)
	{
		reset();
		if (ScrollmizPlayerMidlet.useContentLayout) 
		{
			midletPager.build(sb.toString(), html);
			return;
		}
		
		if (html == true || textLines == null)
		{
			direction = dir;
			textLines = new Vector();
			TextPager.splitLines(textLines, sb.toString());
		}

		paragraphCount = 0;
		paragraphs = new Vector();
		layoutAll();
		updateBounds();
		updateWindow();

		cursor = 0;
	}
	
	/**
	 * Forward stops once cursor equals paragraphCount, the number given to rows after the last <P>
	 * token; backward stops at 0. Returns false without scrolling at either end.
	 */
	public final boolean scroll(boolean dir)
	{
		//true on forward motion
		if (dir == true)
		{
			if (cursor >= paragraphCount)
			{
				
				return false;
			}
			else
			{
				cursor++;
			}
		}
		else
		{
			if (cursor > 0)
			{
				cursor--;
			}
			else
			{
				
				return false;
			}
		}

		locateParagraph();
		return true;
		
	}
	
	/**
	 * Finds the first entry whose paragraphNumber equals cursor; with no match p ends at
	 * paragraphs.size(). Exceptions are printed, and the scroll uses the index reached. Always
	 * returns true.
	 */
	public final boolean locateParagraph()
	{
		int p = 0;
		TextLine string;
		boolean foundParagraph = true;
		try
		{
			while(foundParagraph && (p < paragraphs.size()))
			{
				if((string = (TextLine)paragraphs.elementAt(p)).paragraphNumber == cursor)
				{
					foundParagraph = false;
				}
				else
				{
					p++;
				}
			}
		} catch (Exception e) {System.out.println("Scroll parraph exception: "+ e.toString());}
		
		scrollTo(p);
		
		return true;
	}
	
	
	public final void scrollTo(int p)
	{
		if (ScrollmizPlayerMidlet.useContentLayout) return;
		scrollOffset = p * (settings.lineHeight + settings.charGap);
		viewBottom = scrollOffset + (linesPerPage * (settings.lineHeight + settings.charGap));
		visibleStart = scrollOffset - (settings.lineHeight + settings.charGap);
		visibleEnd = viewBottom + (settings.lineHeight + settings.charGap);
		updateWindow();
	}
	
	/**
	 * Moves in cellPadding steps up to steps times, stopping early at either end; steps of 0 or
	 * less still move once. Returns false without moving only when lastPageIndex is already past
	 * the list going forward or pageIndex is negative going back.
	 */
	public final boolean scrollBy(boolean forward, int steps)
	{
		boolean scrolling = true;
		int currentSteps = 0;
		if (ScrollmizPlayerMidlet.useContentLayout)
		{
			return midletPager.scrollRows(forward, steps);
		}
		
		if ((lastPageIndex > paragraphs.size()) && forward) return false;
		if ((pageIndex < 0) && !forward) return false;
		
		while (scrolling)
		{
			
			if (!moveOne(forward)) 
			{
				scrolling = false;
			}
			else
			{
				currentSteps++;
				if (currentSteps >= steps)
				{
					scrolling = false;
				}
			}
		}
		return true;
	
	}
	
	/**
	 * All four edges shift together, so the window keeps its height. Forward runs while
	 * scrollOffset is below contentHeight and backward while it is above 0; offsets need not fall
	 * on row boundaries.
	 */
	private boolean moveOne(boolean forward)
	{
		//First check if scrolling would be at the bottom
		if (forward)
		{
			if (scrollOffset >= contentHeight) return false;
			scrollOffset += settings.cellPadding;
			viewBottom += settings.cellPadding;
			visibleStart += settings.cellPadding;
			visibleEnd += settings.cellPadding;
		}
		else
		{
			if (scrollOffset <= 0) return false;
			scrollOffset -= settings.cellPadding;
			viewBottom -= settings.cellPadding;
			visibleStart -= settings.cellPadding;
			visibleEnd -= settings.cellPadding;
		}
		updateWindow();
		
		return true;
		
	}
	
	/**
	 * True at or below visibleStart; a position above it adds one to currentLine and returns
	 * false.
	 */
	public final boolean isBeforeView(long ypos)
	{
		if (ypos >= visibleStart) return true;
		//Else is before
		currentLine++;
		return false;
	}
	
	public final boolean isInView(long ypos)
	{
		if ((ypos >= visibleStart) && (ypos <= visibleEnd)) return true;
		//Else
		return false;
	}
	
	public final int getItemType(int p)
	{
		if (ScrollmizPlayerMidlet.useContentLayout) return midletPager.getRowType(p);
		if (p >= paragraphs.size()) return -1;
		
		currentRun = (Placement) paragraphs.elementAt(p);
		return (currentRun.type);
	}

	
	
	public final TextLine getParagraph(int p)
	{
		if (ScrollmizPlayerMidlet.useContentLayout) return midletPager.getRow(p);
		if (p >= paragraphs.size()) return null;
		TextLine string = (TextLine) paragraphs.elementAt(p);
		
		return string;
	}

	public final ImageItemView  getItem(int p)
	{
		if (ScrollmizPlayerMidlet.useContentLayout) return midletPager.getItem(p);
		if (p >= paragraphs.size()) return null;
		
		ImageItemView item = (ImageItemView) paragraphs.elementAt(p);
		
		return item;
	}
	/**
	 * One token per word, line-break run or "<P> " marker, in text order.
	 */
	private Vector textLines = null;
	private Vector paragraphs = null;
	private TextLine currentParagraph = null;
	private int startX;
	private int startY;
	private int lineX;
	private int lineY;
	private Placement currentRun;
	public int pageIndex;
	public int lastPageIndex;
	public long scrollOffset;
	public long viewBottom;
	public long visibleStart = 0;
	public long visibleEnd = 0;
	public int currentLine = 0;
	public long contentHeight;
	public long contentLimit;
	public FontLayout settings = null;
	public int linesPerPage;

	/**
	 * Static, so paragraph numbering is shared by every pager.
	 */
	private static int paragraphCount = 0;
	private static int extraSpacing = 0;
	
	private int lineCounter = 0;
	
	public int cursor = 0;
	
	public String direction = "L2R";
	
	// Number of consecutive line breaks seen by the last classifyChar call
	private static int newlineCount = 0;
	
	public ContentLayout midletPager = null;
	
	/**
	 * The last flag reaches addLine with the final token so that the open row gets committed; with
	 * no tokens no row is committed. Publishes the entry count to the midlet's itemCount.
	 */
	private void layoutAll()
	{
		
		String string;
		
		startParagraph(true);
		
		boolean last = false;
		
		int nlines = textLines.size();
		for(lineCounter = 0; lineCounter < nlines; lineCounter++) 
		{
			string = (String) textLines.elementAt(lineCounter);

			if(lineCounter >= nlines-1) 
			{
				last = true;
			}
			addLine(string, last);
			
		}

		ScrollmizPlayerMidlet.itemCount = paragraphs.size();
	}
	
	/**
	 * Image directives add entries of type 4, 3 or 2, the last only under useContentLayout, so
	 * ^IMG^ tokens are dropped otherwise; a "<P>" token advances paragraphCount for later rows.
	 */
	private void addLine(String text, boolean last) 
	{
		if(text.toUpperCase().startsWith("^IMGMEM^")) 
		{
				addImage(new String(text.substring("^IMGMEM^".length())), 4);
		} 
		else if(text.toUpperCase().startsWith("^IMGDB^")) 
		{
		
				addImage(new String(text.substring("^IMGDB^".length())), 3);
			
		} 
		else if(text.toUpperCase().startsWith("^IMG^")) 
		{
				if (ScrollmizPlayerMidlet.useContentLayout)
				{
					addImage(new String(text.substring("^IMG^".length())), 2);
				}
		} 


		
		else if(text.toUpperCase().startsWith("<P>")) 
		{
			paragraphCount++;
		}
		
		
 
		else
		{

			String textStr;
			// An empty word becomes one space, so the charAt below has a character to read.
			if((textStr = applyStyle(text)) == null || textStr.length() <= 0) 
			{
				textStr = " "; 
			}
			boolean newLine = false;
			// A trailing newline left on the token by splitLines is cut off and forces a commit
			// after this word.
			if(textStr.charAt(textStr.length() - 1) == '\n') 
			{
				textStr = textStr.substring(0, textStr.length()-1);
				newLine = true;
			}
			

			
			//Does text fit? If Not end the current paragraph
			if(!currentParagraph.canFit(textStr)) 
			{
				commitParagraph();
				startParagraph(false);
				currentParagraph.appendWord(textStr);
				if(last) 
				{
					commitParagraph();
				}
				if(newLine) 
				{
					commitParagraph();
					if(!last) 
					{
						startParagraph(false);
					}
				}
			} 
			//Does the text have newln directive at end, so end para and start a new one
			else if(newLine) 
			{
				currentParagraph.appendWord(textStr);
				commitParagraph();
				if(!last) 
				{
					startParagraph(false);
				}
			} 
			//Is this the last line in list, so commit it and end
			else if(last) 
			{
				currentParagraph.appendWord(textStr);
				commitParagraph();
			} 
			else
			{
				currentParagraph.appendWord(textStr);
			}
		}
	}
	
	private void startParagraph(boolean first) 
	{
		currentParagraph = new TextLine(settings, 1);
		currentParagraph.font = settings.font; 
		currentParagraph.color = settings.color;
		placeParagraph(currentParagraph, first);
			
	}
	
	/**
	 * The first row sits at the top margin and each later one a row lower: margin 4 and 14 px rows
	 * put the third row at y 32 when no image sits in between.
	 */
	private void placeParagraph(TextLine paragraph, boolean first)
	{
		lineX = settings.marginLeft;
		startX = settings.marginLeft;
		
		paragraph.paragraphNumber = paragraphCount;
		if(first) 
		{
			lineY = settings.marginTop;
			startY = settings.marginTop;
		} 
		else 
		{
			startY += settings.lineHeight + settings.charGap;
			lineY += settings.lineHeight + settings.charGap;
		}
		paragraph.setPosition(lineX, lineY);
	}
	
	private void commitParagraph() 
	{
		paragraphs.addElement(currentParagraph);
	}
	
	/**
	 * Strips a leading ^I^ then ^B^ marker and sets the shared font to italic or bold, keeping
	 * face and size; with both markers bold wins. Nothing here restores the earlier style.
	 */
	private String applyStyle(String text) 
	{
		String newText = text;
		int newFace = settings.font.getFace();
		int newStyle = settings.font.getStyle();
		int newSize = settings.font.getSize();
		
		int styleMask = 0;
		
		if(newText.toUpperCase().startsWith("^I^")) 
		{
			styleMask = 1;
			newText = new String(newText.substring("^I^".length()));
		}
		if(newText.toUpperCase().startsWith("^B^")) 
		{
			styleMask = 2;
			newText = new String(newText.substring("^B^".length()));
		}
		switch(styleMask) 
		{
			case 1: 
	            newStyle = Font.STYLE_ITALIC;
				settings.setFont(settings.font.getFace(), newStyle, settings.font.getSize());
				break;
			case 2:
				newStyle = Font.STYLE_BOLD;
				settings.setFont(settings.font.getFace(), newStyle, settings.font.getSize());
				break;
			default:
				break;
		}
		currentParagraph.font = settings.font;
	return newText;
	}
 
	/**
	 * A loaded image sits at the left margin of the current y and pushes later rows down by its
	 * height plus charGap; one that fails to load is still listed but moves nothing.
	 */
	private void addImage(String URL, int type) 
	{
		ImageItemView img = new ImageItemView(settings, type);
		if (img.loadImage(URL))
		{
			lineX = settings.marginLeft;
			startX = settings.marginLeft;
			img.setPosition(lineX, lineY);
			lineY += img.getImageHeight() + settings.charGap;
			startY += img.getImageHeight() + settings.charGap;
		}

		paragraphs.addElement(img);
	}
	
	/**
	 * Two-state scan: READ skips spaces until a text character starts a word; WORD collects text
	 * and ends on a space (word added) or a break (break character kept on the word). A break met
	 * in READ becomes its own token, and after every break addBreak may add a "<P> " marker.
	 * Leading whitespace and trailing control characters are dropped, and " \n" is appended so the
	 * last word ends on a space. For "a\n\nb" the tokens begin "a\n", "<P> ", "\n", "b".
	 */
	public static void splitLines(Vector lines, String S)
	{
		
		// Character kinds returned by classifyChar
		final int TEXT = 0, SPACE = 1, BREAK = 2;
		// Reader states
		final int READ = 0, WORD = 1;
		
		int newState = READ;

		// Stores word pieces ready to be printed
		StringBuffer line = null;
		
	
		int i0 = 0;
		char c = '\0';
		// Skip leading white space
		for(; i0 < S.length() && S.charAt(i0) <= ' '; i0++) {}
		int i1 = (S.length() - 1) - i0;
		S = (S.substring(i0) + "\n");
		// Drop trailing control characters
		for(; i1 >= 0 && S.charAt(i1) < ' '; i1--) {}
		S = (S.substring(0, i1 + 1) + " \n");
		i1 = S.length() - 1;
		
		// Look through the chars
		for(i0 = 0; i0 <= i1; i0++)
		{
				// Grab char
				c = S.charAt(i0);
				int kind = classifyChar(S, c, i0);
				
				switch(newState) 
				{
						case READ:
							switch(kind) 
							{
								case TEXT:
										line = new StringBuffer();
										line.append(c);
										newState = WORD;
										break;
	
								case BREAK :
										line = new StringBuffer();
										line.append(c);
										lines.addElement(line.toString());
										addBreak(lines);
										break;
								
								default:
										break;
							}
							break;
	
						case WORD:
							if(kind == TEXT)
							{
								line.append(c);
								break;
							}
							switch(kind) 
							{
								case SPACE:
									lines.addElement(line.toString());
									break;
	
								case BREAK:
									line.append(c);
									lines.addElement(line.toString());
									addBreak(lines);
									break;
								
								default:
									break;
							}
							newState = READ;
							break;
							
						default:
							break;
				}
		}
		
		if(line.length() > 0) 
		{
			lines.addElement(line.toString());
		}
		return; 		
		
	}
	
	/**
	 * Uses the run length from the classifyChar call just before; a run of two or more adds one
	 * "<P> " and adds run - 1 to extraSpacing.
	 */
	private static void addBreak(Vector lines) 
	{
		// Two or more line breaks in a row mark a new paragraph
		if(newlineCount >= 2) 
		{
			lines.addElement("<P> ");
			extraSpacing += newlineCount-1;
		}
	}

	/**
	 * i is the character itself. For \r or \n, newlineCount becomes the length of the break run
	 * starting at i0, e.g. 4 for "\r\n\r\n"; each later character of the run is classified again
	 * with a shorter count. Characters at or below space are SPACE, and the rest are TEXT.
	 */
	private static int classifyChar(String S, int i, int i0) 
	{
		
		final int TEXT = 0, SPACE = 1, BREAK = 2;
		
		//Reset newlines
		newlineCount = 0;
		
		if((i == '\r') || (i == '\n')) 
		{
			newlineCount = 1;
			boolean more = true;
			while (more)
			{
				if ((i0 + newlineCount) < S.length())
				{
					char r = S.charAt(i0 + newlineCount);
					if((r != '\r' && r != '\n')) 
					{
						more = false;
					} else
					{
						newlineCount++;
					}
				}
				else
				{
					more = false;
				}
			}
			return BREAK;
		} 
		
		if(i <= ' ') return SPACE;
		//else
		return TEXT;

	}

}
