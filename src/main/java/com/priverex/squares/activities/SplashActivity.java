package com.priverex.squares.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.priverex.squares.R;

public class SplashActivity extends Activity {
	// Set once this splash is destroyed (backed out of, or recreated on rotation), so that its
	// timer opens no launcher.
	private volatile boolean destroyed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.splash);	
	
		Thread timerThread = new Thread(){
			public void run(){
				try{
					int time=0;
					// Twenty sleeps of 100 ms give about a two-second splash.
					while(time<2000){
						sleep(100);
						time+=100;
					}
				}catch(InterruptedException e){
					// interrupted: go on to the launcher right away
				}
				finally{
					if (!destroyed) {
						Intent intent = new Intent(getApplicationContext(),
								LauncherActivity.class);
						startActivity(intent);
						finish();
					}
				}
			}
		};
		timerThread.start();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
}
