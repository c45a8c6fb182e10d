/*
 * Shows the settings screen for the Halloween live wallpaper: it reads the stored halloweenMode
 * setting, lets the user toggle it between "cartoon" and "real", and opens the system live
 * wallpaper chooser. onCreate loads the SQLCipher libraries before any DatabaseHelper call and
 * reads the setting once. The toggle listener keeps the in-memory halloweenMode string and the
 * halloweenModeSetting object in step and writes each change straight to the database. An
 * interstitial ad is requested at the end of onCreate and shown as soon as it loads.
 */
package com.talmelor.livewallpaper.halloween;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import net.sqlcipher.database.SQLiteDatabase;

public class HalloweenSetting extends Activity 
{
	private InterstitialAd interstitial;
	/**
	 * Defaults to "cartoon" until onCreate reads a stored value.
	 */
	private String halloweenMode = "cartoon";
	/**
	 * Holds the halloweenMode row, and its id decides whether a toggle updates that row or inserts
	 * a new one.
	 */
	private Setting halloweenModeSetting = null;
	private DatabaseHelper dbHelper = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.halloweensetting);
		
		// Must run before DatabaseHelper opens the encrypted file, because the native SQLCipher
		// libraries are not loaded otherwise.
		SQLiteDatabase.loadLibs(this);
		
		dbHelper = new DatabaseHelper(getApplicationContext());
		
		halloweenModeSetting = dbHelper.getSetting("halloweenMode");
		if (halloweenModeSetting != null) 
		{
			Log.d("WOW","FOUND halloween Mode:" + halloweenModeSetting.getValue());
			halloweenMode = halloweenModeSetting.getValue();
		}
		else
		{
			Log.d("WOW","NO halloween Mode");
			// No row exists yet, so the object stays in memory with the default value and is saved
			// only on the first toggle.
			halloweenModeSetting = new Setting();
			halloweenModeSetting.setName("halloweenMode");
			halloweenModeSetting.setValue(halloweenMode);
		}
			
		
	    Button button = findViewById(R.id.buttonSelectHalloween);
	    
	    ImageButton buttonTurn = findViewById(R.id.buttonTurn);
	    
	    final ImageView imageHalloween = findViewById(R.id.imageHalloween);
	    final TextView textHalloweenDesc = findViewById(R.id.textHalloweenDesc);
	    
	    // Any stored value other than "cartoon", compared ignoring case, selects the second
	    // description; both branches use the same logo drawable.
	    if (halloweenMode.equalsIgnoreCase("cartoon"))
	    {
	    	imageHalloween.setImageBitmap(BitmapFactory.decodeResource(getResources(), 
	    			R.drawable.halloween_logo));
	    	textHalloweenDesc.setText(getString(R.string.halloween_description));
	    }
	    else
	    {
	    	imageHalloween.setImageBitmap(BitmapFactory.decodeResource(getResources(), 
	    			R.drawable.halloween_logo));
	    	textHalloweenDesc.setText(getString(R.string.halloween_description2));
	    }
	    
	    button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	Toast toast = Toast.makeText(HalloweenSetting.this, "Select 'Halloween'", Toast.LENGTH_SHORT);
	        	toast.show();
	        	callSetLiveWallpaper();

	        }
	    });
	    
	    buttonTurn.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	if (halloweenMode.equalsIgnoreCase("cartoon"))
	        	{
	        		halloweenModeSetting.setValue("real");
	        		halloweenMode = "real";
	        		// After the first addSetting the object carries the new row id, so later
	        		// presses update that row instead of inserting a second halloweenMode row,
	        		// which the UNIQUE name would reject.
	        		if (halloweenModeSetting.getID() > 0)
	        			dbHelper.updateSetting(halloweenModeSetting);
	        		else
	        			dbHelper.addSetting(halloweenModeSetting);
	        		textHalloweenDesc.setText(getString(R.string.halloween_description2));
	        		imageHalloween.setImageBitmap(BitmapFactory.decodeResource(getResources(), 
	        				R.drawable.halloween_logo));
	        	}
	        	else
	        	{
	        		halloweenModeSetting.setValue("cartoon");
	        		halloweenMode = "cartoon";
	        		if (halloweenModeSetting.getID() > 0)
	        			dbHelper.updateSetting(halloweenModeSetting);
	        		else
	        			dbHelper.addSetting(halloweenModeSetting);
	        		textHalloweenDesc.setText(getString(R.string.halloween_description));
	        		imageHalloween.setImageBitmap(BitmapFactory.decodeResource(getResources(), 
	        				R.drawable.halloween_logo));
	        	}

	        }
	    });
	    
	 // Initialize the Mobile Ads SDK.
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		
		loadInterstitialAd();
	}
	
	private void loadInterstitialAd() {
		// Create an ad.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				Log.d("DEBUG", "onAdClosed");
				super.onAdClosed();
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d("DEBUG", "failed to load (" + errorCode + ")");
				super.onAdFailedToLoad(errorCode);
			}
			@Override
			public void onAdLeftApplication() {
				Log.d("DEBUG", "onAdLeftApplication");
				super.onAdLeftApplication();
			}
			@Override
			public void onAdOpened() {
				Log.d("DEBUG", "onAdOpened");
				super.onAdOpened();
			}
			@Override
			public void onAdLoaded() {
				Log.d("DEBUG", "Did Receive Ad");
				
				// Called from onAdLoaded, so the ad appears as soon as loading finishes, once for
				// each creation of this activity.
				if (interstitial.isLoaded()) {
					Log.d("DEBUG", "Admob Show");
					interstitial.show();
					Log.d("DEBUG", "Admob Show End");
				}
				super.onAdLoaded();
			}
		});
		// Begin loading your interstitial.
		interstitial.loadAd(adRequest);
	}

	/**
	 * Opens the system chooser rather than this wallpaper directly, which is why the toast asks
	 * the user to pick it by name.
	 */
	public void callSetLiveWallpaper() {
	    final Intent intent = new Intent();
	    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
	    startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.halloweensetting, menu);
		return true;
	}

}
