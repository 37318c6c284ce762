/*
 * Each definition copies the running image, changes the copy with an rgb curve table, a box smooth
 * or a texture, then blends it back over the running image through a mask, an alpha and a blend
 * mode. The next definition starts from that result. Pixels come from the PostActivity given as
 * context. The preview uses its thumb pixels at the size from setSize. The full image uses its
 * full pixels at the 600 by 600 size from setDefaultSize. Each getter renders once and keeps its
 * bitmap until a recycle call clears it.
 */
package in.my365.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import in.my365.My365Application;
import in.my365.R;
import in.my365.activity.PostActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Renders a photo through a list of filter definitions, then caches the preview and full bitmaps.
 * The pixel routines work on 0xAARRGGBB ints; channel 0 is red, 1 green, 2 blue.
 */
public class Filter {
	private Context context = null;
	private int type = 0;
	private String name = null;
	private String path = null;
	private Bitmap fullBitmap = null;
	/**
	 * Size of the full render. setDefaultSize sets both values to 600.
	 */
	private int targetWidth = 0;
	private int targetHeight = 0;
	private Bitmap previewBitmap = null;
	/**
	 * Size of the preview render, set by setSize. The thumb pixel array must hold at least
	 * sourceWidth * sourceHeight ints.
	 */
	private int sourceWidth = 0;
	private int sourceHeight = 0;
	/**
	 * HashMap definitions applied in list order. Each has a "filter" name and may have "params",
	 * "mask", "alpha" and "blend" keys.
	 */
	private ArrayList definitions = null;
	
	public Filter(Context context, int type, String name, ArrayList definitions) {
		this.context  = context;
		this.type = type;
		this.name = name;
		this.definitions = definitions;
	}
	
	/**
	 * This form stores a path for getPath and sets no definitions.
	 */
	public Filter(Context context, int type, String name, String path) {
		this.context  = context;
		this.type = type;
		this.name = name;
		this.path = path;
	}
	
    private static int channel(int pixel, int ch) {
        // Example: for 0xFF336699, channel 0 is 0x33 (51), channel 1 is 0x66 (102) and channel 2
        // is 0x99 (153).
        return (pixel >> (16 - 8 * ch)) & 0xFF;
    }

    private static int clamp(float value) {
        // Rounds and limits the value to 0..255. For example, -3 gives 0, 12.5 gives 13 and 300.4
        // gives 255.
        return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
    }

    /**
     * Averages each value over a window of size cells along a line, from i - size/2, over the
     * cells inside the line.
     */
    private static void boxAverage(float[] in, float[] out, int start, int step, int count, int size) {
        for (int i = 0; i < count; i++) {
            // A window of size 0 acts as 1, which copies the cell. With count 5 and size 3, i = 2
            // covers cells 1..3 and i = 0 is clipped to cells 0..1.
            int from = Math.max(0, i - size / 2), to = Math.min(count - 1, i - size / 2 + Math.max(size, 1) - 1);
            float sum = 0;
            for (int j = from; j <= to; j++) {
                sum += in[start + j * step];
            }
            // The sum is divided by the number of cells actually summed, so clipped edge windows
            // still give true averages. At i = 0 with size 3, two cells are summed and divided by
            // 2.
            out[start + i * step] = sum / (to - from + 1);
        }
    }

    /** Channel ch of each row, averaged over a window of mw1 and then of mw2 pixels. */
    private void averageRows(int ch, float[] out, int[] pixels, int w, int h, int mw1, int mh1, int mw2, int mh2) {
        float[] values = new float[w * h];
        for (int i = 0; i < values.length; i++) {
            values[i] = channel(pixels[i], ch);
        }
        for (int y = 0; y < h; y++) {
            // The two passes ping-pong: values into out with mw1, then out back into values with
            // mw2. Each row is written before it is read, so the old contents of out do not
            // matter. The mh arguments are not read here.
            boxAverage(values, out, y * w, 1, w, mw1);
            boxAverage(out, values, y * w, 1, w, mw2);
        }
        // The second pass leaves the result in values, and copying it hands the result to the
        // caller through out.
        System.arraycopy(values, 0, out, 0, values.length);
    }

    /** Each column, averaged over a window of mh1 and then of mh2 pixels. */
    private void averageColumns(int ch, float[] out, float[] in, int w, int h, int mw1, int mh1, int mw2, int mh2) {
        // Cloning leaves the caller's array untouched. A step of w walks down one column of the
        // row-major array.
        float[] values = in.clone();
        for (int x = 0; x < w; x++) {
            boxAverage(values, out, x, w, h, mh1);
            boxAverage(out, values, x, w, h, mh2);
        }
        System.arraycopy(values, 0, out, 0, values.length);
    }

    /** Writes the values back into channel ch of the pixels. */
    private void writeChannel(int ch, int[] pixels, float[] values, int w, int h) {
        int shift = 16 - 8 * ch;
        for (int i = 0; i < w * h; i++) {
            // Only channel ch changes. For ch 1 (shift 8), 0xFF336699 with value 200.4 becomes
            // 0xFF33C899.
            pixels[i] = (pixels[i] & ~(0xFF << shift)) | clamp(values[i]) << shift;
        }
    }

    /** Fills the image with the texture, scaled to the image's size. */
    private void applyTexture(int[] pixels, int[] texture, int w1, int h1, int w2, int h2) {
        for (int y = 0; y < h1; y++) {
            for (int x = 0; x < w1; x++) {
                // Nearest-neighbour scaling with truncating division. With a 600-pixel image and a
                // 300-pixel texture, x = 599 reads texture column 599 * 300 / 600 = 299. The
                // texture's alpha is copied too, which blend reads when textureFlag is 1.
                pixels[y * w1 + x] = texture[(y * h2 / h1) * w2 + x * w2 / w1];
            }
        }
    }

    /**
     * Each output channel is the sum, over the source channels, of the table's value for that
     * source's level: table[src + dst * mag + level * mag * rss], capped at level - 1.
     */
    private void applyChannelTable(int[] pixels, int[] table, int w, int h, int mag, int rss, int level) {
        for (int i = 0; i < w * h; i++) {
            int pixel = pixels[i];
            int out = pixel & 0xFF000000;
            for (int dst = 0; dst < rss; dst++) {
                int sum = 0;
                for (int src = 0; src < mag; src++) {
                    // With mag = rss = 3, a red output for levels (10, 20, 30) sums table[0 +
                    // 10*9], table[1 + 20*9] and table[2 + 30*9].
                    sum += table[src + dst * mag + channel(pixel, src) * mag * rss];
                }
                // Sums of several curves can exceed 255, so they are capped at level - 1. Alpha is
                // carried over unchanged.
                out |= Math.min(sum, level - 1) << (16 - 8 * dst);
            }
            pixels[i] = out;
        }
    }

    /**
     * Blends layerPixels over basePixels, in place. The weight of each pixel is
     * alpha times the brightness of the mask, scaled to the image; for a texture also times the
     * texture's own alpha. Modes: 0 normal, 1 screen, 2 overlay, 3 soft light, 4 plus darker,
     * 5 lighten, 6 darken, 7 colour burn, 8 hue, 9 colour.
     */
    private void blend(int mode, int[] basePixels, int[] layerPixels, int[] mask, int w1, int h1, int w2, int h2, float alpha, int textureFlag) {
        float[] baseHsv = new float[3], layerHsv = new float[3];
        for (int y = 0; y < h1; y++) {
            for (int x = 0; x < w1; x++) {
                int i = y * w1 + x;
                int base = basePixels[i], layer = layerPixels[i];
                int m = mask[(y * h2 / h1) * w2 + x * w2 / w1];
                // A white opaque mask pixel gives a weight equal to alpha, while mid-grey
                // 0xFF808080 gives about 0.5 times alpha. The mask is scaled to the image in the
                // same way as applyTexture.
                float weight = alpha * (channel(m, 0) + channel(m, 1) + channel(m, 2)) / 765f * (m >>> 24) / 255f;
                if (textureFlag == 1) {
                    weight = weight * (layer >>> 24) / 255f;
                }
                int mixed = layer;
                if (mode == 8 || mode == 9) {
                    Color.RGBToHSV(channel(base, 0), channel(base, 1), channel(base, 2), baseHsv);
                    Color.RGBToHSV(channel(layer, 0), channel(layer, 1), channel(layer, 2), layerHsv);
                    // Hue keeps the base's saturation and value. Colour also takes the layer's
                    // saturation, keeping only the base's value.
                    baseHsv[0] = layerHsv[0];
                    if (mode == 9) {
                        baseHsv[1] = layerHsv[1];
                    }
                    // HSVToColor returns an opaque colour, but only its RGB channels are read
                    // below.
                    mixed = Color.HSVToColor(baseHsv);
                } else if (mode != 0) {
                    mixed = 0;
                    for (int ch = 0; ch < 3; ch++) {
                        float a = channel(base, ch) / 255f, b = channel(layer, ch) / 255f, r;
                        switch (mode) {
                        case 1: r = 1 - (1 - a) * (1 - b); break;
                        case 2: r = a < 0.5f ? 2 * a * b : 1 - 2 * (1 - a) * (1 - b); break;
                        case 3: r = (1 - 2 * b) * a * a + 2 * b * a; break;
                        case 4: r = Math.max(0, a + b - 1); break;
                        case 5: r = Math.max(a, b); break;
                        case 6: r = Math.min(a, b); break;
                        case 7: r = b == 0 ? 0 : 1 - Math.min(1, (1 - a) / b); break;
                        default: r = b;
                        }
                        mixed |= clamp(r * 255) << (16 - 8 * ch);
                    }
                }
                int out = base & 0xFF000000;
                for (int ch = 0; ch < 3; ch++) {
                    // Linear mix toward the mixed colour: with base 100, mixed 200 and weight 0.5,
                    // the result is 150. clamp keeps weights above 1 in range, and the base alpha
                    // is kept.
                    out |= clamp(channel(base, ch) + (channel(mixed, ch) - channel(base, ch)) * weight) << (16 - 8 * ch);
                }
                basePixels[i] = out;
            }
        }
    }

    private Bitmap renderBitmap(int renderMode){
    	int width;
    	int height;
    	int[] pix;
    	if(renderMode == 1){
    		width = this.sourceWidth;
    		height = this.sourceHeight;
    	    // The context must be a PostActivity, or this cast throws.
    	    pix = ((PostActivity)this.context).getThumbPixels();		
    	}else{
    		width = this.targetWidth;
    		height = this.targetHeight;
    	    pix = ((PostActivity)this.context).getFullPixels();		
    	}
    	Bitmap returnImage = null;
    	if(pix != null){
    		
        	// The clone keeps the activity's array unchanged. temp then gathers each definition's
        	// blend in turn.
        	int[] temp = pix.clone();
        	
        	Iterator it = definitions.iterator();
        	while (it.hasNext()) {
        		
        		
        		
	            HashMap def = (HashMap) it.next();
	    		
	            String filterName = def.get("filter").toString();
	            int textureFlag = 0;
	            // Each filter works on this copy, so blend can mix it with the unfiltered temp.
	            int[] filtered = temp.clone();
	            
	            if(filterName.equalsIgnoreCase("rgb")){
	        		HashMap params = (HashMap)def.get("params");
	        		applyRgbFilter(filtered, width, height, params);
	        		
	            } else if(filterName.equalsIgnoreCase("sharp")){
	        		// sharp changes nothing, so filtered stays a plain copy of temp and only the
	        		// blend step acts on it.
	        		def.get("params");
	            }else if(filterName.equalsIgnoreCase("smooth")){
	            	ArrayList params = (ArrayList)def.get("params");
	            	applySmoothFilter(filtered, width, height, params);
	            }else if(filterName.equalsIgnoreCase("texture")){
	            	// This value is passed to blend as textureFlag. It is 1 only for texture
	            	// filters.
	            	textureFlag = 1;
	            	BitmapDrawable textureImageDrawable = (BitmapDrawable)loadDrawable(def.get("params").toString());
	            	loadTexture:
	            	if(textureImageDrawable == null) {
	            		// A missing texture file stores savedFilter as false and leaves filtered
	            		// unchanged, but the mask and blend still run with textureFlag 1.
	            		My365Application.prefStore.putBoolean("savedFilter", false);
	            	}else{
	            		Bitmap textureImage;
	            		try{
	            			textureImage = textureImageDrawable.getBitmap();
	            		}catch(NullPointerException e){
	            			e.printStackTrace();
	            			
	            			My365Application.prefStore.putBoolean("savedFilter", false);
	            			// Leaves the labelled if-block, skipping the pixel copy, just as for a
	            			// missing file.
	            			break loadTexture;
	            		}
		            	int tWidth = textureImage.getWidth();
		            	int tHeight = textureImage.getHeight();
		        		int[] texturePix = new int[tWidth * tHeight];
		        		// The pixels are copied out before the drawable and bitmap are handed to
		        		// BitmapRecycler.
		        		textureImage.getPixels(texturePix, 0, tWidth, 0, 0, tWidth, tHeight);
		        		
		        		BitmapRecycler.recycle(textureImageDrawable);
		        		BitmapRecycler.recycle(textureImage);
		            	
		            	applyTexture(filtered, texturePix, width, height, tWidth, tHeight);
	            	}
	            }else{
	            	// Unknown filter names skip the definition completely, with no mask or blend.
	            	continue;
	            }
	    		int tWidth = 0;
	    		int tHeight = 0;
	    		int[] maskPix = null;
	            BitmapDrawable maskImage = null;
	            Bitmap maskImageBitmap = null;
	            if(def.get("mask") != null){
	            	maskImage = (BitmapDrawable)loadDrawable(def.get("mask").toString());
	            	if(maskImage != null){
	            		maskImageBitmap = maskImage.getBitmap();
	            		
	            	}
	            }
	            // With no mask key, or a mask that fails to load, the wcard_frame_fixed resource
	            // becomes the mask.
	            if(maskImageBitmap == null){
	            	maskImageBitmap = BitmapFactory.decodeResource(this.context.getApplicationContext().getResources(),
	            			R.drawable.wcard_frame_fixed);
	            }

	        	tWidth = maskImageBitmap.getWidth();
	        	tHeight = maskImageBitmap.getHeight();
	    		maskPix = new int[tWidth * tHeight];
	    		maskImageBitmap.getPixels(maskPix, 0, tWidth, 0, 0, tWidth, tHeight);
	    		
	    		BitmapRecycler.recycle(maskImage);
	    		BitmapRecycler.recycle(maskImageBitmap);
	    		
	    		float alpha;
	            if(def.get("alpha") == null) {
	            	alpha = (float) 1.0;
	            }else{
		            // alpha must be an Integer or a Double. When absent it is 1, which means full
		            // strength.
		            if(def.get("alpha") instanceof Integer){
		            	alpha = (float) (Integer) def.get("alpha");
		            }else{
		            	alpha = ((Double) def.get("alpha")).floatValue();
		            }
	            }
	    		

	    		// Absent or unrecognised blend names map to mode 0. blend defines what each code
	    		// means.
	    		int blendMode = 0;
	            String blendName;
	            if(def.get("blend") != null){
	            	blendName = def.get("blend").toString();
	            	if(blendName.equalsIgnoreCase("screen")){
	            		blendMode = 1;
	            	}else if(blendName.equalsIgnoreCase("overlay")){
	            		blendMode = 2;
	            	}else if(blendName.equalsIgnoreCase("softlight")){
	            		blendMode = 3;
	            	}else if(blendName.equalsIgnoreCase("plusdarker")){
	            		blendMode = 4;
	            	}else if(blendName.equalsIgnoreCase("lighten")){
	            		blendMode = 5;
	            	}else if(blendName.equalsIgnoreCase("darken")){
	            		blendMode = 6;
	            	}else if(blendName.equalsIgnoreCase("colorburn")){
	            		blendMode = 7;
	            	}else if(blendName.equalsIgnoreCase("hue")){
	            		blendMode = 8;
	            	}else if(blendName.equalsIgnoreCase("color")){
	            		blendMode = 9;
	            	}
	            }
	            	// temp is changed in place, so the next definition builds on this result.
	            	blend(blendMode, temp, filtered, maskPix, width, height, tWidth, tHeight, alpha, textureFlag);
	    	}

    		if(renderMode == 1){
    			// The preview drops alpha in RGB_565, which uses two bytes per pixel against four
    			// for ARGB_8888.
    			returnImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    		}else{
                returnImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    		}
            returnImage.setPixels(temp, 0, width, 0, 0, width, height);

        	// The bitmap now holds the pixels, so temp is passed to BitmapRecycler.
        	BitmapRecycler.recycle(temp);
    		

    	}
    	return returnImage;
    }
    
    private static Drawable loadDrawable(String fileName){
    	Drawable textureImageDrawable = null;
    	try{
    		// Files are looked up by name in AppStorage's "filter" location. A missing file gives
    		// null.
    		File textureFile = AppStorage.getFile("filter", fileName);
        	if(textureFile.exists()){
    			InputStream is = new FileInputStream(textureFile);
    			try {
    				textureImageDrawable = Drawable.createFromStream( is, fileName);
    			} finally {
    				is.close();
    			}
        	}
    	}catch(Exception e){
    		// Every failure is swallowed, so the caller gets null just as for a missing file.
    		e.toString();
    	}
    	return textureImageDrawable;
    }
    
    
    private void applySmoothFilter(int[] pix, int width, int height, ArrayList filterDef) {
    	// params is a list of two [width, height] pairs, one for each averaging pass. For example,
    	// [[3,3],[1,1]] gives a 3 by 3 box blur, because a window of 1 copies.
    	int mw1 = (Integer) (((ArrayList)filterDef.get(0)).get(0));
    	int mh1 = (Integer) (((ArrayList)filterDef.get(0)).get(1));
    	int mw2 = (Integer) (((ArrayList)filterDef.get(1)).get(0));
    	int mh2 = (Integer) (((ArrayList)filterDef.get(1)).get(1));
    	// An empty image is left as it is.
    	if(width * height > 0){

			float[] array2 = new float[ height * width ];
			float[] array3 = new float[ height * width ];
			
			for(int ch=0; ch < 3; ch++){
				
		        // Channels 0..2 each go through rows, then columns, then back into pix, so alpha
		        // is never touched.
		        averageRows(ch, array2, pix, width, height, mw1, mh1, mw2, mh2);
		        averageColumns(ch, array3, array2, width, height, mw1, mh1, mw2, mh2);
		        writeChannel(ch, pix, array3, width, height);

			}
    	}
    	
	}

    /**
     * Builds a 256-entry lookup per pair of source and destination channel from piecewise-linear
     * curve points, then applies it with applyChannelTable.
     */
    private void applyRgbFilter(int[] pixels, int imageWidth, int imageHeight, HashMap rgbFilterDef) {
    	ArrayList[][] curvePoints = new ArrayList[3][3];
    	int[] transTable = new int[256 * 3 * 3];
    	
    	// The outer key is the source channel and the inner key the destination, so the ("r", "g")
    	// curve is red's share of green.
    	curvePoints[0][0] = (ArrayList)((HashMap) rgbFilterDef.get("r")).get("r");
    	curvePoints[0][1] = (ArrayList)((HashMap) rgbFilterDef.get("r")).get("g");
    	curvePoints[0][2] = (ArrayList)((HashMap) rgbFilterDef.get("r")).get("b");
    	curvePoints[1][0] = (ArrayList)((HashMap) rgbFilterDef.get("g")).get("r");
    	curvePoints[1][1] = (ArrayList)((HashMap) rgbFilterDef.get("g")).get("g");
    	curvePoints[1][2] = (ArrayList)((HashMap) rgbFilterDef.get("g")).get("b");
    	curvePoints[2][0] = (ArrayList)((HashMap) rgbFilterDef.get("b")).get("r");
    	curvePoints[2][1] = (ArrayList)((HashMap) rgbFilterDef.get("b")).get("g");
    	curvePoints[2][2] = (ArrayList)((HashMap) rgbFilterDef.get("b")).get("b");

    	for(int srcCh = 0; srcCh < 3; srcCh++){
    		for(int desCh = 0; desCh < 3; desCh++){
    			
    			ArrayList ch = curvePoints[srcCh][desCh];
    			for(int j = 0; j < ch.size(); j++){
    				// Points are read as [x, y] pairs in ascending x. A pair out of order gives an
    				// empty segment.
    				final int baseX = (Integer) ((ArrayList)ch.get(j)).get(0);
    				final int baseY = (Integer) ((ArrayList)ch.get(j)).get(1);
    				if(j < ch.size() - 1){
    					final int aimX = (Integer) ((ArrayList)ch.get(j + 1)).get(0);
    					final int aimY = (Integer) ((ArrayList)ch.get(j + 1)).get(1);
    					for(int i = baseX; i < aimX; i++){
    						// Linear between neighbouring points. With (0,0) and (128,64), level
    						// 100 maps to round(64/128*100) = 50.
    						transTable[srcCh + desCh * 3 + i * 3 * 3] = Math.round(((aimY - baseY)/(float)(aimX - baseX) * (i - baseX) + baseY));
    					}
    				}else{
    					// The last point fills every level from its x up to 255 with its y. Levels
    					// below the first point's x stay 0.
    					for(int i = baseX; i < 256; i++){
    						transTable[srcCh + desCh * 3 + i * 3 * 3] = baseY;
    					}
    					break;
    				}
    			}
    		}

    	}
    	// The index srcCh + desCh*3 + level*9 matches applyChannelTable's layout for mag = rss = 3
    	// and 256 levels.
    	applyChannelTable(pixels, transTable, imageWidth, imageHeight, 3, 3, 256);

	}
	
	
    /**
     * Nulling the fields makes the next getter render again.
     */
    public final void recycle(){
    	BitmapRecycler.recycle(fullBitmap);
    	BitmapRecycler.recycle(previewBitmap);
    	fullBitmap = null;
    	previewBitmap = null;
    }
    public final void setSize(int w, int h){
    	this.sourceWidth = w;
    	this.sourceHeight = h;
    }
    public final void setDefaultSize(){
    	// The full render is a fixed square, so the full pixel array must hold at least 600 * 600
    	// ints.
    	int maxEdge = 600;
    	this.targetWidth = maxEdge;
    	this.targetHeight = maxEdge;
    }
    public final void recycleFullBitmap(){
    	BitmapRecycler.recycle(fullBitmap);
    	fullBitmap = null;
    }
    public final Bitmap getFullBitmap(){
    	if(fullBitmap == null){
        	// Renders on first use and returns the same bitmap until recycle or recycleFullBitmap
        	// clears it.
        	fullBitmap = renderBitmap(0);
    	}else if(fullBitmap.isRecycled()){
    	}
    	
    	return fullBitmap;

    }
    public final Bitmap getPreviewBitmap(){
    	if(previewBitmap == null){
    		// The preview is rendered at the setSize dimensions from the thumb pixels.
    		previewBitmap = renderBitmap(1);
    	}
    	return previewBitmap;
    }
    public final int getType(){
    	return this.type;
    }
    public final String getPath(){
    	return this.path;
    }
}
