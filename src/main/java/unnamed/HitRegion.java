/*
 * Holds one rectangle of an image map with an integer code, and looks up the code of the point a
 * user hits.
 */
package unnamed;

import java.util.Vector;

/*
 * Holds the image-mapped region location and dimensions.
 *
 */
public final class HitRegion {
	public int left;
	public int top;
	public int width;
	public int height;
	public int code;
	
	public HitRegion(int regionX, int regionY, int regionWidth, int regionHeight, int regionCode) {
		this.left = regionX;
		this.top = regionY;
		this.width = regionWidth;
		this.height = regionHeight;
		this.code = regionCode;
	}
	
	/**
	 * Edges count as inside, so left 10 and width 20 match x from 10 to 30. The first matching
	 * region in the Vector wins, and -1 means no match.
	 */
	public static int findRegionCode(Vector list, int x, int y) {
		for(int i = 0;i < list.size();i++) {
			HitRegion region = (HitRegion)list.elementAt(i);
			if(x >= region.left && x <= region.left + region.width 
					&& y >= region.top && y <= region.top + region.height) {
				return region.code;
			}
		}
		return -1;
	}
}
