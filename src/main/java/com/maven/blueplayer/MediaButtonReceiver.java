package com.maven.blueplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

public class MediaButtonReceiver extends BroadcastReceiver {
    IPlaybackService mPlaybackService = null;
    /**
     * Set on every key event by the switch, so its value never carries over between presses.
     */
    private boolean ableBroadCast = false;
    
    @Override
    public void onReceive(Context service, final Intent intent) {
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        
        if(event == null){
            return;
        }
        
        // Only key-down events act, so one press triggers one command instead of two.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return;
        }
        
        String action = "noaction";
        int keyCode = event.getKeyCode();
        switch(event.getKeyCode()) {
        case KeyEvent.KEYCODE_HEADSETHOOK:
        case KeyEvent.KEYCODE_MEDIA_PLAY:
        case KeyEvent.KEYCODE_MEDIA_PAUSE:
        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
            action = "com.maven.blueplayer.musicservicecommand.togglepause";
            ableBroadCast = true;
            break;
        case  KeyEvent.KEYCODE_MEDIA_NEXT:
            action = "com.maven.blueplayer.musicservicecommand.next";
            ableBroadCast = true;
            break;
        case  KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            action = "com.maven.blueplayer.musicservicecommand.prev";
            ableBroadCast = true;
            break;
        // Stop, rewind and fast forward keep action as noaction, so nothing is sent and the
        // broadcast is not aborted.
        case  KeyEvent.KEYCODE_MEDIA_STOP:
            ableBroadCast = true;
            break;
        case KeyEvent.KEYCODE_MEDIA_REWIND:
            ableBroadCast = true;
            break;
        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            ableBroadCast = true;
            break;
        default:
            ableBroadCast = false;
            break;
        }
        
        if(!action.equals("noaction")){
            Intent i = new Intent(action);
            i.putExtra("isFromMediaButton", true);
            i.putExtra("keyEventDownTime", event.getDownTime());
            i.putExtra("keyEventKeyCode", keyCode);
            service.sendBroadcast(i);
            // abortBroadcast applies only to ordered broadcasts. Aborting keeps lower-priority
            // receivers from also acting on the key.
            if(ableBroadCast){
                if(isOrderedBroadcast())
                    abortBroadcast();
            }
        }
    }
}
