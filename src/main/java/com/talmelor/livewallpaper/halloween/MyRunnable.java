/*
 * A Runnable with a private flag that killRunnable sets to true and run reads.
 */
package com.talmelor.livewallpaper.halloween;

public class MyRunnable implements Runnable {
 
      private boolean killMe = false;
 

      @Override
      public void run() {
            if (killMe) {
            }
      }
 

      public void killRunnable() {
            killMe = true;
      }
}
