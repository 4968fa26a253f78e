package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class FontLabel extends Drawable {
    public	Font			font = null;
	
    public FontLabel( ItemContainer canvas ) {
		this.scene =			canvas;
    }

    public final String drawItem( Graphics g, boolean focused ) {
    	if ( focused ) {
			// The first colour is overwritten at once, so a focused label always draws in blue.
			g.setColor( borderColorRgb[0], borderColorRgb[1], borderColorRgb[2] );
			g.setColor( 0, 0, 255 );
    	}
    	else {
			g.setColor( this.colorRgb[0], this.colorRgb[1], this.colorRgb[2] );
    	}
    	g.setFont( this.font );
    	// The position is relative to the scene origin.
    	g.drawString( this.text, this.scene.left + this.x, this.scene.top + this.y, Graphics.TOP | Graphics.LEFT );
		return null;	// drawItem
    }
}
