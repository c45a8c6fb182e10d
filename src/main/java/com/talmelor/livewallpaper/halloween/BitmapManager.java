/*
 * Static bitmap helpers that decode images at reduced size, compose a framed picture with a ghost
 * overlay and rotation, adjust brightness and contrast, resize, and convert to and from PNG bytes.
 * Both decode methods first read only the image bounds, derive a target size, choose a sample
 * factor with calculateInSampleSize, then decode the pixels and optionally scale to the exact
 * target. The transforms return new bitmaps; decodeSampledBitmapFromResource recycles its own
 * intermediate bitmaps before returning.
 */
package com.talmelor.livewallpaper.halloween;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class BitmapManager {
	
	/**
	 * The sample factor is the shorter side divided by its requested size, rounded up; e.g. a
	 * 1000x600 image for 200x100 gives ceil(600/100)=6. It stays 1 when the image already fits
	 * both requested sides.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight)
	{
	    final int height = options.outHeight;
	    final int width = options.outWidth;

		int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {
	        if (width > height) {
	            inSampleSize = (int)Math.ceil((double)height / reqHeight);
	        } else {
	            inSampleSize = (int)Math.ceil((double)width / reqWidth);
	        } 
	    }

	    return inSampleSize;
	}

	 
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
	        int borderWidth,int maxWidth,int maxHeight,int degree,boolean isFillScreen,boolean isExactSize,boolean isOriginalDegree) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeResource(res, resId, options);
	    int reqWidth = 0,reqHeight = 0;

	    if(!isFillScreen){
	    	BitmapFactory.decodeResource(res, resId, options);
		    final int imgheight = options.outHeight;
		    final int imgwidth = options.outWidth;
	    	// Fit within maxWidth x maxHeight keeping the aspect ratio: a 400x800 image in a
	    	// 200x200 frame is relatively taller, so height becomes 200 and width
	    	// round(400*200/800)=100.
	    	if(imgheight/(float)imgwidth > maxHeight/(float)maxWidth)
	    	{
	    		reqHeight = maxHeight;
	    		reqWidth = Math.round(imgwidth * ((float)maxHeight/imgheight));
	    	}else{
	    		reqWidth = maxWidth;
	    		reqHeight = Math.round(imgheight * ((float)maxWidth/imgwidth));
	    	}
	    }else{
	    	// Fill mode takes the frame size as is and ignores the image's aspect ratio.
	    	reqWidth = maxWidth;
	    	reqHeight = maxHeight;
	    }
	    
	    // shrink the image so that its rotated bounding box fits the frame
	    if(isOriginalDegree)
	    {
	    	// The rotated bounding box is computed, then both sides are scaled by the axis that
	    	// overflows more; e.g. 100x100 at 45 degrees in a 100x100 frame gives a 141.4 box, so
	    	// both sides shrink to floor(70.7)=70.
	    	double w0 = reqWidth;
	    	double h0 = reqHeight;
	    	double w = h0 * Math.sin(Math.toRadians(Math.abs(degree)))  + w0 * Math.cos(Math.toRadians(Math.abs(degree)));
	    	double h = w0 * Math.sin(Math.toRadians(Math.abs(degree))) + h0 * Math.cos(Math.toRadians(Math.abs(degree)));
	    	if(h/maxHeight > w/maxWidth)
	    	{
	    		h = h0/h * h0;
	    		w = w0/h0 * h;
	    		reqWidth = (int) Math.floor(w);
	    		reqHeight = (int) Math.floor(h);
	    	}else
	    	{
	    		w = w0/w * w0;
	    		h = h0/w0 * w;
	    		reqWidth = (int) Math.floor(w);
	    		reqHeight = (int) Math.floor(h);	    		
	    	}
	    }
	    // The border is taken from inside the target on both sides, so the canvas built below
	    // keeps the size computed above; borderWidth must stay under half of each side or the
	    // image size is not positive.
	    int InPaddingBorder = borderWidth*2;
	    reqWidth -= InPaddingBorder;
	    reqHeight -= InPaddingBorder;   
	    
	    // The options still hold the bounds from the first decode, which calculateInSampleSize
	    // reads.
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    options.inJustDecodeBounds = false;
	    
	    
	    Bitmap oldimg = BitmapFactory.decodeResource(res, resId, options);
	    
	    if(isExactSize)
	    {
	    	// Without exact sizing, drawing into imageRect still scales the sampled image to the
	    	// target area.
	    	oldimg = Bitmap.createScaledBitmap(oldimg, reqWidth, reqHeight, false);
	    }
	    
	    // The image area is inset by the border, and the white canvas around it forms the frame.
	    RectF imageRect = new RectF(borderWidth,borderWidth,borderWidth + reqWidth,borderWidth + reqHeight);
	    
	    // RGB_565 has no alpha channel, so the framed picture is opaque.
	    Bitmap newimg = Bitmap.createBitmap(reqWidth + InPaddingBorder,reqHeight + InPaddingBorder, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(newimg);	
		
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(oldimg, null, imageRect, null);
		
		// draw ghost
		Bitmap ghost = BitmapFactory.decodeResource(res, R.drawable.ghost_200_000);
		// The ghost is scaled by its longer side to one fifth of the image area's matching side,
		// only when it is larger than that; smaller ghosts keep their size.
		if(ghost.getWidth()>ghost.getHeight())
		{
			Log.d("WOW","resize based on width"+ghost.getWidth()+":"+imageRect.width());
			if(imageRect.width()/ghost.getWidth()<5)
			{
				float ghostWidth = (float) (imageRect.width()/5.0);
				float ghostHeight = ghostWidth/ghost.getWidth()*ghost.getHeight();
				ghost = BitmapManager.resize(ghost,ghostWidth,ghostHeight);
			}
		}else{
			Log.d("WOW","resize based on height"+ghost.getHeight()+":"+imageRect.height());
			if(imageRect.height()/ghost.getHeight()<5)
			{
				float ghostHeight = (float) (imageRect.height()/5.0);
				float ghostWidth = ghostHeight/ghost.getHeight()*ghost.getWidth();
				ghost = BitmapManager.resize(ghost,ghostWidth,ghostHeight);
			}
		}
		// The ghost's bottom-right corner meets the bottom-right corner of the image area, inside
		// the border.
		canvas.drawBitmap(ghost,imageRect.width()+borderWidth-ghost.getWidth(),imageRect.height()+borderWidth-ghost.getHeight(),null);
		
		// Rotation comes after framing, so frame and ghost turn with the picture; the output grows
		// to the rotated bounding box, which the isOriginalDegree sizing keeps roughly within the
		// max frame.
		Bitmap rotatedBitmap = BitmapManager.rotate(newimg, degree);	
		oldimg.recycle();
		newimg.recycle();
		return rotatedBitmap;
	}
	
	public static Bitmap decodeSampledBitmapFromPath(String path,
	        int reqWidth, int reqHeight,boolean isFillScreen,boolean isExactSize) {

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(path, options);
	    
	    if(!isFillScreen){
	    	BitmapFactory.decodeFile(path, options);
		    final int imgheight = options.outHeight;
		    final int imgwidth = options.outWidth;
	    	// Outside fill mode one requested side is reduced to keep the file's aspect ratio;
	    	// e.g. a 400x800 file with 200x200 requested keeps height 200 and width becomes 100.
	    	if(imgheight/(float)imgwidth > reqHeight/(float)reqWidth)
	    	{
	    		reqWidth = Math.round(imgwidth * (reqHeight / (float)imgheight));
	    	}else{
	    		reqHeight = Math.round(imgheight * (reqWidth / (float)imgwidth));
	    	}
	    }
	    
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

	    options.inJustDecodeBounds = false;
	    
	    Bitmap bitmap = BitmapFactory.decodeFile(path, options);
	    // Sampling only brings the size near the target; createScaledBitmap gives the exact size,
	    // without filtering.
	    if(isExactSize)bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
	    
	    return bitmap;
	}

	public static Bitmap rotate(Bitmap bitmap,float degree)
	{
		Matrix rotateMatrix = new Matrix();
		// With a rotation matrix, createBitmap sizes the result to the rotated bounds, and
		// filtering smooths the turned edges.
		rotateMatrix.postRotate(degree);
		Bitmap rotatedImage = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), rotateMatrix, true);
		return rotatedImage;
	}
	
	public static Bitmap doBrightnessLoop(Bitmap src, int value,float ratio) {  
      
        int width = src.getWidth();  
        int height = src.getHeight();  
        

        int A, R, G, B;  
        int pixel;  
  
        Bitmap  bmp = Bitmap.createBitmap(width, height, src.getConfig());  
        
        // Each channel gets value added and is clamped to 0..255 with alpha kept; e.g. red 250
        // with value 10 gives 255. Pixels are read and written one at a time, then the result is
        // scaled by ratio.
        for (int x = 0; x < width; ++x) {  
            for (int y = 0; y < height; ++y) {  
                pixel = src.getPixel(x, y);  
                A = Color.alpha(pixel);  
                R = Color.red(pixel);  
                G = Color.green(pixel);  
                B = Color.blue(pixel);  
                R += value;  
                if (R > 255) {  
                    R = 255;  
                } else if (R < 0) {  
                    R = 0;  
                }  
  
                G += value;  
                if (G > 255) {  
                    G = 255;  
                } else if (G < 0) {  
                    G = 0;  
                }  
  
                B += value;  
                if (B > 255) {  
                    B = 255;  
                } else if (B < 0) {  
                    B = 0;  
                }  
  
                bmp.setPixel(x, y, Color.argb(A, R, G, B));  
            }  
        }  
        
        bmp = resize(bmp,width*ratio,height*ratio);
        
        return bmp;  
	}
	public static Bitmap doBrightness(Bitmap src,int value,float ratio) {
		// Contrast 1 leaves channels unscaled, so only the brightness offset applies.
		return changeBitmapContrastBrightness(src,1,value,ratio);		
	}
	// applies contrast and brightness through a color matrix, then scales by ratio
	public static Bitmap changeBitmapContrastBrightness(Bitmap bmp, float contrast, float brightness,float ratio)   
	{  
	  // R, G and B each become contrast times the channel plus brightness, alpha is untouched, and
	  // the color filter clamps results to 0..255.
	  ColorMatrix cMatrix = new ColorMatrix(new float[]  
	    {  
	      contrast, 0, 0, 0, brightness,  
	      0, contrast, 0, 0, brightness,  
	      0, 0, contrast, 0, brightness,  
	      0, 0, 0, 1, 0  
	    });  
	  int width = bmp.getWidth();
	  int height = bmp.getHeight();
	  // 创建一个空白的Bitmap  
	  Bitmap bitmap = Bitmap.createBitmap(width, height ,bmp.getConfig());  
	  
	  Canvas canvas = new Canvas(bitmap);  
	  Paint paint = new Paint();  
	  // 设置Paint的颜色变换为当前ColorMatrix中的颜色变换  
	  paint.setColorFilter(new ColorMatrixColorFilter(cMatrix));  
	  // 使用Canvas的drawBitmap，同时传入paint参数使paint中的颜色变换生效  
	  canvas.drawBitmap(bmp, 0, 0, paint);  
	  
	  // The result is scaled by ratio, e.g. 0.5 halves both sides.
	  bitmap = resize(bitmap,width*ratio,height*ratio);
	  
	  return bitmap;  
	} 
	public static Bitmap resize(Bitmap bitmapOrg,float newWidth, float newHeight)
	{
		// 获取这个图片的宽和高  

	    int width = bitmapOrg.getWidth();  
	    int height = bitmapOrg.getHeight();  
	  
	    // 计算缩放率，新尺寸除原始尺寸  
	    float scaleWidth = newWidth / width;  
	    // Separate factors let width and height change independently, so the aspect ratio is not
	    // preserved.
	    float scaleHeight = newHeight / height;  
	    // 创建操作图片用的matrix对象  
	    Matrix matrix = new Matrix();  
	    // 缩放图片动作  
	    matrix.postScale(scaleWidth, scaleHeight);  
	    // 创建新的图片  
	    Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,height, matrix, false);  
   	
	    return resizedBitmap;
	}
	public static byte[] BitmapToBytes( Bitmap bmp) {  
        ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);  
        byte[] bytes = baos.toByteArray();  
        return bytes;  
	}  
	public static Bitmap BytesToBitmap(byte[] bytes) {  
        // decodeByteArray returns null when the bytes are not a decodable image.
        Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0,bytes.length);  
        return bmp;  
	}
  
}
