import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;

/**
 * Container class that provides methods to use Java 2-specific functions.  These are separated out
 * into this class so that it is only created when not running on a Java 1.1 VM.
 */
class Java2Specific {
	/*
	 * Font text widget whose glyph pixels are filled in
	 */
	final FontTextWidget owner;
	
	Java2Specific(FontTextWidget owner) {
		this.owner = owner;
	}
	
	/**
	 * Draws ch in antialiased white on black, then grabs the top-left charWidth x charHeight
	 * pixels into owner.fontPixels[c]. That slot must already hold an array of that size.
	 */
	public void createCharacterPixels(Font font,
									  FontMetrics fm,
									  Image tmpImg,
									  int c,
									  char ch,
									  int charWidth,
									  int charHeight) {		

        // Set up the font to be used
        Graphics2D g = (Graphics2D) tmpImg.getGraphics();
        g.setFont(font);
        // This hint is the only difference from the plain drawing path.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        
        // Reset the rendering surface to be entirely black
        g.setColor(Color.black);
        g.fillRect(0,0,500,500);
        
        // Render the character and get it as a set of pixels; render always on white
        g.setColor(Color.white);
        g.drawString(""+ch,0,fm.getMaxAscent());
        
        try {
            (new PixelGrabber(tmpImg,0,0,charWidth,charHeight,owner.fontPixels[c],0,charWidth)).grabPixels();
        } catch (Exception e) {}
	}
	
	/**
	 * Create an image buffer of the type we want for proper antialiasing
	 */
	Image createImage(int w, int h) {
		// An RGB image without alpha, so the black fill covers the whole image.
		return new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);     
	}
}
