/*
 * Turns media-button key events into app broadcasts. Play, pause, play-pause and headset-hook keys
 * become TOGGLEPAUSE_ACTION, and next and previous become NEXT_ACTION and PREV_ACTION, with the
 * key code and down time attached as extras. For the keys it handles, it aborts an ordered
 * broadcast so that later receivers do not also get it.
 */
package com.maven.blueplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
    IPlaybackService mPlaybackService = null;
    private boolean abortsBroadcast = false;
    
    @Override
    public void onReceive(Context service, final Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        
        if(event == null){
            return;
        }
        
        // Only non-UP events pass, so one press and release send one broadcast, not two.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return;
        }
        
        String action = "noaction";
        int keyCode = event.getKeyCode();
        switch(keyCode) {
        case KeyEvent.KEYCODE_HEADSETHOOK:
        case KeyEvent.KEYCODE_MEDIA_PLAY:
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            action = PlaybackService.TOGGLEPAUSE_ACTION;
            abortsBroadcast = true;
            break;
        case  KeyEvent.KEYCODE_MEDIA_NEXT:
            action = PlaybackService.NEXT_ACTION;
            abortsBroadcast = true;
            break;
        case  KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            action = PlaybackService.PREV_ACTION;
            abortsBroadcast = true;
            break;
        // Stop, rewind and fast-forward leave action as "noaction", so nothing is sent and the
        // abort below is never reached.
        case  KeyEvent.KEYCODE_MEDIA_STOP:
            abortsBroadcast = true;
            break;
        case KeyEvent.KEYCODE_MEDIA_REWIND:
            abortsBroadcast = true;
            break;
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            abortsBroadcast = true;
            break;
        default:
            abortsBroadcast = false;
            break;
        }
        
        if(!action.equals("noaction")){
            Intent i = new Intent(action);
            i.putExtra("isFromMediaButton", true);
            i.putExtra("keyEventDownTime", event.getDownTime());
            i.putExtra("keyEventKeyCode", keyCode);
            service.sendBroadcast(i);
            if(abortsBroadcast){
                // abortBroadcast is only allowed during an ordered broadcast, so this check keeps
                // it from being called on a normal one.
                if(isOrderedBroadcast())
                    abortBroadcast();
            }
        }
    }
}
