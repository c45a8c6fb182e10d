/*
 * Keeps gradient color arrays keyed by time and turns a time into a cached background bitmap.
 * AddTimeColor fills the key table. GetTimeUpperLowerColors picks the nearest keys at or below and
 * at or above a time, wrapping across the range given to the constructor. GetTimeUpperLowerBitmap
 * paints that result as vertical gradients over white. Colors are cached per time in
 * SavedColorList and bitmaps in SavedBitmap, and Clear empties only the bitmap cache.
 */
package com.talmelor.livewallpaper.halloween;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.Log;
import android.util.SparseArray;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class BackColorManager {
	
	/**
	 * Each value is a list of colors laid out top to bottom in one gradient; at least one key must
	 * be added before the lookups give usable colors.
	 */
	private SparseArray<int[]> TimeColorList = new SparseArray<int[]>();
	/**
	 * Results stay cached for the time they were computed, so colors added later do not change a
	 * time that was already computed.
	 */
	private SparseArray<ArrayList<int[]>> SavedColorList = new SparseArray<ArrayList<int[]>>();
	/**
	 * Soft references let the system reclaim bitmaps under memory pressure; a cleared reference
	 * makes the bitmap be painted again on the next request.
	 */
	private SparseArray<SoftReference<Bitmap>> SavedBitmap = new SparseArray<SoftReference<Bitmap>>();
	/**
	 * Bounds of the cyclic time range, used only to measure distances that wrap past either end.
	 */
	private int _minKey;
	private int _maxKey;
	
	public BackColorManager(int minKey,int maxKey){
		this._minKey = minKey;
		this._maxKey = maxKey;
	}
	
	public void Clear()
	{
		SavedBitmap.clear();
	}
	public boolean AddTimeColor(Integer time,int[] color)
	{
		TimeColorList.put(time, color);
		return true;
	}
	
	// returns the colors of the key nearest to the given time
	public int[] GetTimeColor(Integer time)
	{
		int nearestKey = time;
		int minDist = Integer.MAX_VALUE;
		// Strict comparison keeps the first of two equally distant keys, which is the smaller one
		// since SparseArray keys are sorted; with no keys the loop is skipped and get(time)
		// returns null.
		for(int i=0;i<TimeColorList.size();i++)
		{
			int key = TimeColorList.keyAt(i);
			int dist = Math.abs(key - time);
			if(dist<minDist)
			{
				nearestKey = key;
				minDist = dist;
			}
		}
		return TimeColorList.get(nearestKey);
	}
		
	public ArrayList<int[]> GetTimeUpperLowerColors(Integer time)
	{
		ArrayList<int[]> lowerUpperColors = SavedColorList.get(time);
		if(lowerUpperColors == null)
		{
			lowerUpperColors = new ArrayList<int[]>();
			int lowerkey = Integer.MIN_VALUE;
			int upperkey = Integer.MAX_VALUE;
			int lowerdist=0,upperdist=0;
			int maxKey = Integer.MIN_VALUE,minKey = Integer.MAX_VALUE;
			for(int i=0;i<TimeColorList.size();i++)
			{
				int key = TimeColorList.keyAt(i);
				int dist = key-time;
				int sdist= Math.abs(dist);
				// A key equal to the time passes both tests, so it becomes both lower and upper at
				// distance 0 and its colors are added twice, unchanged.
				if(dist<=0)
				{
					if(key>lowerkey)
					{
						lowerkey = key;lowerdist = sdist;
					}
				}
				if(dist>=0)
				{
					if(key<upperkey)
					{
						upperkey = key;upperdist = sdist;
					}
				}
				
				if(key<=minKey)minKey = key;
				if(key>=maxKey)maxKey = key;
			}
			
			if(lowerkey == Integer.MIN_VALUE) // no key before the time: wrap around to the last key
			{
				// Distance runs from the last key to the range end, then from the range start to
				// the time; e.g. range 0..24, keys 6 and 18, time 3 gives 24-18+3=9 to key 18.
				lowerdist = _maxKey - maxKey + (time-_minKey);
				lowerkey = maxKey;
			}
			if(upperkey == Integer.MAX_VALUE) // no key after the time: wrap around to the first key
			{
				// E.g. range 0..24, keys 6 and 18, time 22: 24-22+(6-0)=8, so upper wraps to key 6
				// while lower stays 18 at distance 4.
				upperdist = _maxKey - time + (minKey -_minKey);
				upperkey = minKey;
			}
			float lowerWeight;
			float upperWeight;
			
			Log.d("WOW","lower:"+lowerkey);
			Log.d("WOW","upper:"+upperkey);
			
			// The lower colors are added unchanged in both branches and form the bottom layer of
			// the bitmap.
			if(lowerdist == 0){				
				lowerUpperColors.add(TimeColorList.get(lowerkey));
			}else
			{
				lowerWeight = (float)(1.0-(float)lowerdist/(lowerdist+upperdist));
				Log.d("WOW","lower weight:"+lowerWeight);
				
				lowerUpperColors.add(TimeColorList.get(lowerkey));
			}
			
			if(upperdist == 0){				
				lowerUpperColors.add(TimeColorList.get(upperkey));
			}else
			{
				// Upper alpha grows as the time nears the upper key while RGB is kept; with
				// distances 4 and 8 the weight is 1-8/12=1/3, so an alpha of 255 becomes 85.
				upperWeight = (float)(1.0-(float)upperdist/(lowerdist+upperdist));
				Log.d("WOW","upper weight:"+upperWeight);
				int[] clrUpper = TimeColorList.get(upperkey);
				int[] clrNew = new int[clrUpper.length];
				for(int i=0;i<clrUpper.length;i++)
				{
					int clr1 = clrUpper[i];
					int r = (clr1 >>> 16)&0xFF;
					int g = (clr1 >>>8)&0xFF;
					int b = (clr1 >>>0)&0xFF;
					float a = (clr1 >>>24)&0xFF;
					a *= upperWeight;
					clrNew[i] = Color.argb(Math.round(a), r, g, b);
					Log.d("WOW","colorUpper:"+Math.round(a)+","+r+","+g+","+b);
				}				
				lowerUpperColors.add(clrNew);
			}
			SavedColorList.append(time, lowerUpperColors);
		}
		
		return lowerUpperColors;
	}
	public Bitmap GetTimeUpperLowerBitmap(Integer time,int width,int height)
	{
		// The cache is keyed by time only, so a later call with another width or height returns
		// the bitmap of the earlier size while it is still held.
		SoftReference<Bitmap> srb = SavedBitmap.get(time);
		Bitmap bgImage = srb!=null?srb.get():null;
		if(bgImage==null)
		{
			bgImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bgImage);
			canvas.drawColor(Color.WHITE);
			Paint paint = new Paint();			
			LinearGradient lg;
			ArrayList<int[]> colors = GetTimeUpperLowerColors(time);
			Log.d("WOW","time:"+time);
			// Layers are drawn in list order, lower colors first, so the alpha-scaled upper
			// gradient blends over them.
			for(int i=0;i<colors.size();i++){
				int[] thecolor = colors.get(i);
				float[] positions = new float[thecolor.length];
				// Stops are spread evenly from 0 to 1; three colors give 0, 0.5 and 1.
				for(int k1=0;k1<thecolor.length;k1++)positions[k1] = (float)k1/(thecolor.length-1);				
				lg = new LinearGradient(0, 0, 0, canvas.getHeight(),
						thecolor, 
						positions, Shader.TileMode.CLAMP);
				paint.setShader(lg);
				canvas.drawPaint(paint);
			}
			
			SavedBitmap.append(time,new SoftReference<Bitmap>(bgImage));
		}		
		return bgImage;
	}
	
}
