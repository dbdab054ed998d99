import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.PixelGrabber;
import java.io.DataInputStream;
import java.util.StringTokenizer;

/**
 * Draws text with glyph bitmaps built from an AWT font and wraps it to the widget width. Glyph
 * tables can be taken from another FontTextWidget that has the same font and aa flag.
 */
public class FontTextWidget extends Widget {

    // Text Alignment
    public static final int LEFT   = 0x0001;
    /**
     * Alignment values are bits tested with &, so one horizontal and one vertical flag can be
     * combined. RIGHT is checked before CENTER, and CENTER before LEFT.
     */
    public static final int RIGHT  = 0x0002;
    public static final int CENTER = 0x0004;
    /**
     * Only BOTTOM is tested in draw; TOP and no vertical flag both start at y 0.
     */
    public static final int TOP    = 0x0008;
    public static final int BOTTOM = 0x0010;
    
    private final int ONE_CODE   = 1;
    private final int TWO_CODE   = 2;
    private final int THREE_CODE = 3;
    private final int FOUR_CODE  = 4;
    private final int FIVE_CODE  = 5;
   
    public boolean aa;
    
    public int[][] fontInfo;     // [glyph index] [info bundle 0-5]
                                 //  info bundles: char, width, height, xOffset, yOffset, advance
    public int[][] fontPixels;   // [glyph index] [rgb pixels]
    
    // Font bounding box size and offsets
    public int FBBx, FBBy;
    public int FBBxo, FBByo;

    private int color = 0;
    private int alignment;
    
    private String text = null;
    private int[] glyphIndices = new int[0];  // fontInfo indices of the glyphs to be rendered; -1 = unknown, -2 = newline
    private int width = 0, height = 0;
    
    private int[] pixelBuffer;

    private String propName;
    private Font font;
    /**
     * When true, getMemUsed leaves fontPixels out of its count.
     */
    private boolean sharesFonts = false;
        
    //###################//
    // Java 2
    //###################//
    
    private Java2Specific java2Helper = null;
    
    //###################//
    // Standard methods
    //###################//
    
    
    public void init() {
    	// Install Java 2 helper class if possible
		if (!System.getProperty("java.version").startsWith("1.1")) {
			java2Helper = new Java2Specific(this);
		}
        
        alwaysDirty = false;
    }
    
    /**
     * Counts 4 bytes per int, e.g. a 100x20 pixelBuffer adds 8000.
     */
    public int getMemUsed() {
        int amt = 0;

        // pixelBuffer
        if (pixelBuffer != null) {
            amt += pixelBuffer.length * 4;
        }

        // fontPixels
        if (!sharesFonts) {
            if (fontPixels != null) {
                for (int c=0; c<fontPixels.length; c++) {
                    amt += fontPixels[c].length * 4;
                }
            }
        }

        return amt;
    }
    
    /**
     * Strips only ' ', not tabs or newlines. An all-space string becomes empty, and s itself is
     * returned when nothing is removed.
     */
    private String trimTrailingSpaces(String s) {
        int last;
        
        for (last = s.length(); (last > 0) && (s.charAt(last-1) == ' '); last--)
            ;
        
        if (last < s.length()) {
            return s.substring(0,last);
        } else {            
            return s;
        }
    }
    
    /**
     * Sums glyph advances from bindex up to but not including eindex, stopping early at a newline
     * (-2). Returns {width, stop index}; the stop index is the newline's own position, so callers
     * must step over it. An unknown glyph counts a quarter of FBBx, e.g. 6 for FBBx 24.
     */
    final int[] measureRun(int bindex, int eindex) {
        int width = 0;
        
        // Callers pass ends counted in text characters; clamping keeps them inside glyphIndices.
        eindex = Math.min(eindex, glyphIndices.length);

        while ((bindex < eindex) && (glyphIndices[bindex] != -2)) {
            int index = glyphIndices[bindex];
            if (index == -1) {
                // Can't find the character; default to using one-quarter of the box width
                width += (FBBx >> 2);
            } else {
            	width += fontInfo[index][5];
            }
            bindex++;
        }
        
        return new int[] {width,bindex};
    }

    /**
     * Newline is checked first because load never stores codes below 32. Other control characters
     * therefore map to -1.
     */
    final int findGlyph(int index) {
        if (index == '\n') {
            return -2;
        }
        for (int c=0; c<fontInfo.length; c++) {
            if (index == fontInfo[c][0]) {
                return c;
            }
        }
        return -1;
    }
    
    /** Lays out the text and draws as much of it as fits into the specified buffer.
     * @param pixelBuffer the buffer to draw the text into
     * @param bufferWidth the width of the buffer
     * @param bufferHeight the height of the buffer
     * @param layoutOnly if true, lays out the text but does not touch the pixel buffer.
     * @return the y offset of the last run laid out
     */
    public int draw(int[] pixelBuffer, int bufferWidth, int bufferHeight, boolean layoutOnly) {
        width = bufferWidth;
        height = bufferHeight;
        
        int curX = 0;
        int curY = 0;
        if (!layoutOnly) {
            // For BOTTOM, a layout-only pass returns the y of the last run, and the text is lifted
            // by that plus one box height. E.g. height 100, FBBy 20 and a layout result of 40
            // start drawing at y 40.
            curY = ((alignment & BOTTOM) != 0) ? (bufferHeight-FBBy-draw(pixelBuffer,bufferWidth,bufferHeight,true)) : 0;
        }

        int index = 0;

        // Calculate the width of the first run.  The run is cut back
        // until its width fits within bufferWidth.
        int[] curRunVals = measureRun(0, text.length());
        index = curRunVals[1];
        int curRunWidth = curRunVals[0];
        String newCurRun = new String(text); // Will get shorter as words are wrapped
        int oldOffset = 0;         // Offset of first character in this run from the beginning of text
        String newStr;        

        // If the length of the current run (as last computed) exceeds bufferWidth, cut out the last 
        // word or, if there is only one word, cut out the last character until the run fits within bufferWidth
        while (curRunWidth > bufferWidth) {
            // Breaks at the last space and leaves the space itself out of the measured range.
            int spaceLoc = newCurRun.lastIndexOf(" ");
            if (spaceLoc != -1) {
                curRunVals = measureRun(oldOffset, oldOffset + spaceLoc);
                curRunWidth = curRunVals[0];
                index = curRunVals[1];
                newCurRun = newCurRun.substring(0,spaceLoc);
            } else {
                newCurRun = newCurRun.substring(0,newCurRun.length()-1);
                curRunVals = measureRun(oldOffset, oldOffset + newCurRun.length());
                curRunWidth = curRunVals[0];
                index = curRunVals[1];
            }
        }

        // The variable index is now the index in (text) of the first letter
        // after the first run.

        newStr = text.substring(index);
    	// strLen counts down once per glyph visited, and the glyph where it reaches zero starts
    	// the next run. The extra one makes that happen at the first glyph after the run rather
    	// than at its last glyph.
    	int strLen = index + 1;
        
        // Horizontally center or right-justify the run, if desired
        if ((alignment & RIGHT) != 0) {
            curX = bufferWidth - curRunWidth;
        } else if ((alignment & CENTER) != 0) {
            curX = (bufferWidth/2) - (curRunWidth/2);
        }
            
        for (int c=0; c<glyphIndices.length; c++) {
            int ci = glyphIndices[c];
            if (ci < 0) {
                if (ci == -1) {
                    // Unknown glyphs advance a quarter box width, matching measureRun.
                    curX += (FBBx >> 2);
                } else if (ci == -2) {
                    // index and newStr skip the newline so the next run is measured from the
                    // character after it. The line break itself comes from the run start below;
                    // each further consecutive newline adds one blank line here.
                    index++;
                    for (;(c+1 < glyphIndices.length) && (glyphIndices[c+1] == -2); index++) {
                        c++;
                        curY += (FBBy + FBByo);
                        newStr = newStr.substring(1);
                    }
                    newStr = newStr.substring(1);
                }
                strLen--;
                continue;
            } else {
                strLen--;
               	// Done iterating through current run; draw additional run if necessary
               	if (strLen <= 0) {
               		// Check for and omit leading spaces in the next run
               		if ((c > 0) && (glyphIndices[c] >= 0) && (fontInfo[glyphIndices[c]][0] == ' ') && (glyphIndices[c-1] != -2)) {
               			// Skipping the space moves both c and index. If the text ends with that
               			// space, continue ends the loop.
               			index++;
               			c++;
               			if (c >= glyphIndices.length) {
               				continue;
               			}
               			ci = glyphIndices[c];
               			newStr = newStr.substring(1);
               			// A newline after that space starts the next run itself, so it is
               			// handled as the next glyph.
               			if (ci < 0) {
               				c--;
               				continue;
               			}
               		}
               		
               		curRunVals = measureRun(index, text.length());
               		curRunWidth = curRunVals[0];
               		int nextRunStart = curRunVals[1];
               		
               		// Chop off words from the newStr (the run currently being rendered) while it is too long
               		while (curRunWidth > bufferWidth) {
               			int spaceLoc = newStr.lastIndexOf(" ");
               			if (spaceLoc != -1) {
               				if (spaceLoc == 0) { // The run starts with a space; take as many letters as fit
               					do {
               						spaceLoc++;
               					} while (measureRun(index, index + spaceLoc)[0] < bufferWidth);
               					spaceLoc--;
               					curRunVals = measureRun(index, index + spaceLoc);
               					curRunWidth = curRunVals[0];
               					nextRunStart = curRunVals[1];
               				} else {
	               				curRunVals = measureRun(index, index + spaceLoc);
	               				curRunWidth = curRunVals[0];
	               				nextRunStart = curRunVals[1];
	                   			newStr = newStr.substring(0,spaceLoc);
               				}
               			} else {
               				newStr = newStr.substring(0,newStr.length()-1);
               				curRunVals = measureRun(index, index + newStr.length());
               				curRunWidth = curRunVals[0];
               				nextRunStart = curRunVals[1];
               			}
               		}

					// No extra one here, because this glyph's decrement is already done. The
					// counter hits zero at the first glyph past the new run.
					strLen = nextRunStart - index;
	               	index += strLen;

					// Reset newStr and number of characters in new run based
					// on words that fit within bufferWidth
	               	newStr = text.substring(index);

                    // Horizontally center or right-justify the run, if desired
                    if ((alignment & RIGHT) != 0) {
                        curX = bufferWidth - curRunWidth;
                    } else if ((alignment & CENTER) != 0) {
                        curX = (bufferWidth/2) - (curRunWidth/2);
                    } else if ((alignment & LEFT) != 0) {
                        curX = 0;
                    }
	                
                    // Increment current Y value to start printing subsequent run
                    curY += (FBBy + FBByo);
   	            }
	                                 
                // If not laying out only, fill the buffer with the character
                if (!layoutOnly) {
                    // Top row of the glyph bitmap. For glyphs built in load, the height is ascent
                    // plus descent and yOffset is 0, so this equals curY.
                    int ypos = curY + FBBy + FBByo - fontInfo[ci][2] - fontInfo[ci][4];
                    // break leaves the whole glyph loop, so nothing after this glyph is drawn.
                    if (ypos >= bufferHeight) break;
                    
                    int bufferPos = ypos*bufferWidth + curX + fontInfo[ci][3];
                    int charMapPos = 0;
                    
                    for (int y=0; y<fontInfo[ci][2]; y++) {
                        // Rows above the buffer top, e.g. from BOTTOM alignment with more lines
                        // than fit, are skipped in both the buffer and the bitmap.
                        if (bufferPos < 0) {  // Force to stay within bounds
                            bufferPos += bufferWidth;
                            charMapPos += fontInfo[ci][1];  // Skip in charPixels the same as in bufferPos
                        } else {
                            if (ypos + y >= bufferHeight) break;
                            	
                            for (int x=0; (x<fontInfo[ci][1]) && (curX+x < bufferWidth); x++) {
                                pixelBuffer[bufferPos+x] = fontPixels[ci][charMapPos++];
                            }
                            bufferPos += bufferWidth;
                        }
                    }
                }
                curX += fontInfo[ci][5];  // Always increase the x offset by the amount of advance that a glyph takes up
            }
        }
        
        return curY;
    }

    /**
     * Drops the last four characters, then splits on '-' into name, style and size. E.g.
     * "Serif-Bold-12" plus any four-character suffix gives a bold 12-point Serif. Unknown style
     * words give PLAIN.
     */
    private static Font parseFont(String fontName) {
        String stripped = fontName.substring(0,fontName.length()-4);
        StringTokenizer st = new StringTokenizer(stripped,"-");
        String name = st.nextToken();
        String type = st.nextToken();
        int size = Integer.parseInt(st.nextToken());
        
        int style = Font.PLAIN;
        if (type.equals("Bold")) {
            style = Font.BOLD;
        } else if (type.equals("Italic")) {
            style = Font.ITALIC;
        } else if (type.equals("Bold Italic")) {
            style = Font.BOLD | Font.ITALIC;
        }
                        
        return new Font(name,style,size);
    }
    
    public void load() {
        // Lock up the Megawidget while this is occurring
        super.m.p(true);

        // Take fontInfo and fontPixels from a FontText that uses the same Font and
        // antialiasing and has more glyphs than this one
        for (int c=0; c<super.m.wobs.length; c++) {
            if (super.m.wobs[c] instanceof FontTextWidget) {
                FontTextWidget other = (FontTextWidget)super.m.wobs[c];
                // The length test is strict, so among several matches the table with the most
                // glyphs wins and the widget never takes its own table.
                if ((other.fontInfo != null) &&
                    (other.font.equals(font)) &&
                    (other.aa == aa) &&
                    ((fontInfo == null) ||
                     (other.fontInfo.length > fontInfo.length))) {

                    FBBx = other.FBBx;
                    FBBy = other.FBBy;
                    FBBxo = other.FBBxo;
                    FBByo = other.FBByo;
                    fontInfo = other.fontInfo;
                    fontPixels = other.fontPixels;
                    sharesFonts = true;
                }
            }
        }
        
        // Rebuild fontInfo and fontPixels for the characters of the text one at a time;
        // reuse the glyphs that already exist
        int[][] lastFontInfo = null;
        int[][] lastFontPixels = null;
        int lastFontCodes[] = null;

        {        
            // existingCodes is a second copy of the text, overwritten in place with the distinct
            // codes, so it can never overflow.
            char[] textChars = text.toCharArray();
            char[] existingCodes = text.toCharArray();
            int existingCodesCounter = 0;
            
            for (int c=0; c<textChars.length; c++) {
                boolean shouldBeNew = true;
                char ch = textChars[c];
                // Control characters, including '\n', get no glyph.
                if (ch < 32) continue;
                for (int c2=0; c2<existingCodesCounter; c2++) {
                    if (ch == existingCodes[c2])  {
                        shouldBeNew = false;
                    }
                }
                if (shouldBeNew) {
                    existingCodes[existingCodesCounter++] = ch;
                }
            }
    
            lastFontCodes = new int[existingCodesCounter];
            for (int c=0; c<lastFontCodes.length; c++) {
                lastFontCodes[c] = existingCodes[c];
            }
    
            // The current table, own or taken from another widget, becomes only a pool of reusable
            // glyphs. New outer arrays then hold exactly the text's distinct printable characters
            // and share the reused inner arrays.
            lastFontInfo = fontInfo;
            lastFontPixels = fontPixels;
            fontInfo = null;

            if (fontInfo == null) {
                try {
                    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(font);
                    FBBx = fm.getMaxAdvance();
                    FBBy = fm.getMaxAscent() + fm.getMaxDescent() + fm.getLeading();
                    FBBxo = 0;
                    // FBBy includes the leading, and the negative FBByo takes it back out of the
                    // line step in draw.
                    FBByo = -fm.getLeading();
                    fontInfo = new int[lastFontCodes.length][];
                    fontPixels = new int[lastFontCodes.length][];
                    // Once this runs, getMemUsed no longer counts fontPixels.
                    sharesFonts = true;
    
                    Image tmpImg = null;
                    // If Java 2 and antialiasing required, use more-advanced text rendering hints
        			if ((java2Helper != null) && (aa)) {
        				// The scratch image is one widest advance by one full line, and each glyph
        				// is grabbed from its top-left corner.
        				tmpImg = java2Helper.createImage(FBBx, FBBy);
        			
        			} else {
        				tmpImg = super.a.createImage(FBBx, FBBy);
        			}
                    
                    for (int c=0; c<lastFontCodes.length; c++) {
                        int code = lastFontCodes[c];
    
                        boolean find = false;
                        if (lastFontInfo != null) {
                            // Matches by character code; the last match wins.
                            for (int c2=0; c2<lastFontInfo.length; c2++) {
                                if (code == lastFontInfo[c2][0])  {
                                    fontInfo[c] = lastFontInfo[c2];
                                    fontPixels[c] = lastFontPixels[c2];
                                    find = true;
                                }
                            }    
                        }
            
                        if (!find) {
                            char ch = (char)code;
                            int charWidth = fm.charWidth(ch);
                            int charHeight = fm.getMaxAscent() + fm.getMaxDescent();
                            
                            // Offsets are 0 and the advance equals the bitmap width.
                            fontInfo[c] = new int[] {code,charWidth,charHeight,0,0,charWidth};
                            fontPixels[c] = new int[charWidth*charHeight];
                        	
                            // If Java 2 and antialiasing required, use more-advanced text rendering hints
                			if ((java2Helper != null) && (aa)) {
                				java2Helper.createCharacterPixels(font, fm, tmpImg, c, ch, charWidth, charHeight);
        					
                			} else {
	                			// Set up the font to be used
	                            Graphics g = tmpImg.getGraphics();
	                            g.setFont(font);
	                            
	                            // Reset the rendering surface to be entirely black
	                            g.setColor(Color.black);
	                            // Graphics are clipped to the image, so the fixed 500x500 fill
	                            // clears only the image.
	                            g.fillRect(0,0,500,500);
	                            
	                            // Render the character and get it as a set of pixels; render always on white
	                            g.setColor(Color.white);
	                            // Baseline at the maximum ascent, so the tallest glyph's top lands
	                            // on row 0.
	                            g.drawString("" + ch,0,fm.getMaxAscent());
	                            
	                            // A failed grab is ignored, leaving that glyph's new pixel array
	                            // all zero.
	                            try {
	                                (new PixelGrabber(tmpImg,0,0,charWidth,charHeight,fontPixels[c],0,charWidth)).grabPixels();
	                            } catch (Exception e) {}
                			}
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        // Must follow the rebuild, because glyphIndices hold positions in the new fontInfo.
        buildGlyphIndices();
        
        // Unlock Megawidget
        super.m.p(false);
    }
    
    /**
     * Parses the current value of "text" into fontInfo indices and stores them in "glyphIndices".
     */
    private void buildGlyphIndices() {
        char[] codes = text.toCharArray();
        glyphIndices = new int[codes.length];
        for (int c=0; c<glyphIndices.length; c++) {
            glyphIndices[c] = findGlyph(codes[c]);
        }
    }
    
    public void renderPrep() {
        super.renderPrep();
        
        // An empty propName means no property is read.
        if (!propName.equals("")) {
            String newText = super.m.getProp(propName);
            // Rebuilds glyphs only when the text actually changes.
            if ((newText != null) && (!newText.equals(text))) {
                text = newText;            
                load();
                super.makeDirty();
            }
        }
    }

    public void render() {
        // Events 5 and 6 clear fontInfo, so the glyph rebuild happens here.
        if (fontInfo == null) {
            load();
        }
        
        width = super.tr().width;
        height = super.tr().height;
        
        int[] outputBuffer = super.m.gb(width*height);
        
        // Draw the background color to the output buffer (this will also have the side effect 
        // of allocating the output buffer if no other WiO has yet requested one)
        {
            // Fills one row, then copies it to every other row.
            for (int x=0; x<width; x++) {
                outputBuffer[x] = color;
            }
            for (int y=1; y<height; y++) {
                System.arraycopy(outputBuffer,0,outputBuffer,y*width,width);
            }
        }

    	// Reuse pixelBuffer only if it is large enough
    	if ((pixelBuffer == null) || (pixelBuffer.length < width*height)) {
    		pixelBuffer = new int[width*height];
    	} else {
            // Clear pbuf
            for (int x=0; x<width; x++) {
            	pixelBuffer[x] = 0;
            }
            for (int y=1; y<height; y++) {
                System.arraycopy(pixelBuffer,0,pixelBuffer,y*width,width);
            }
       	}
        	
        // Draw the text into the pixel buffer
        draw(pixelBuffer,width,height,false);
        
        // Draw the Render Buffer into the Output Buffer, taking into account any renderers
        Rectangle alphaRect = new Rectangle(0,0,width,height);
        super.apply(outputBuffer,width,alphaRect,pixelBuffer,width,alphaRect,false);
    }

    /**
     * Fields are read in stream order: aa, alignment, color, text, font, property name. An error
     * leaves the remaining fields unchanged.
     */
    public void rd(DataInputStream i) {
        try {
            aa = i.readBoolean();
            alignment = i.readInt();
            color = i.readInt();
            text = i.readUTF();
            text = trimTrailingSpaces(text);
            font = parseFont(i.readUTF());
            propName = i.readUTF();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Event codes: 1 replaces the text, 2 sends the current text as event 1, 3 appends or
     * backspaces, 4 sets the color, 5 sets the size, 6 sets the font name.
     */
    public void handleEv(Widget c, int event) {
        if (event == 1) {
            text = ((TextEvent)c).value;
            text = trimTrailingSpaces(text);
            load();
            super.makeDirty();
        } else if (event == 2) {
            super.createTextEv(text,1);
        
        } else if (event == 3) {
        	String newVal = ((TextEvent)c).value;
        	// "\b" removes the last character; empty text stays empty. Appended text is not
        	// trimmed.
        	if (newVal.equals("\b")) {
        		text = text.substring(0,Math.max(0,text.length()-1));
        	} else {
        		text = text + newVal;
        	}       	
        	
        	load();
        	super.makeDirty();
        
        } else if (event == 4) {
            color = ((ColorEvent)c).color;
            super.makeDirty();
        } else if (event == 5) {
        	int newFontSize = (int)((NumberEvent)c).value;
        	font = new Font(font.getName(), font.getStyle(), newFontSize);
        	// The glyph rebuild waits until the next render.
        	fontInfo = null;
        	super.makeDirty();

        } else if (event == 6) {
        	String newFont = ((TextEvent)c).value;
        	font = new Font(newFont, font.getStyle(), font.getSize());
        	fontInfo = null;
        	super.makeDirty();
        }
        
        // Every event also reaches the superclass.
        super.handleEv(c,event);
    }
}
