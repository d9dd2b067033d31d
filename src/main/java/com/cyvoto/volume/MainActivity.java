/*
 * Runs a portrait screen made of five stacked layouts (splash, instructions, choose, boost, undo)
 * and shows one at a time; the back key steps back through them. The boost and undo buttons each
 * open a progress dialog that cannot be cancelled. A background thread moves it forward by sending
 * messages, at random 100–399 ms gaps, to a main-thread Handler, which raises the progress by
 * random steps and changes the dialog text by range. At 100 the boost path sets seven audio
 * streams to their maximum and plays a sound once, and the undo path sets them to 60% of maximum.
 * The worker then closes the dialog and asks Porras_c for a rate prompt. onCreate also sets up
 * ads, a blinking splash label and, until it is accepted, a license dialog.
 */
package com.cyvoto.volume;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import xavier.lib.XavierAPI;

public class MainActivity extends Activity{

    /**
     * Reset at the start of each boost or undo run and set by playSound, so the success sound
     * plays at most once per run.
     */
    boolean sound_played = false;
    boolean touched = false;
    boolean ad_displayed = false;
    int exit_click_count = 0;
    /**
     * Becomes true on the first splash tap and decides which argument the back key passes to
     * showExitDialog on the splash.
     */
    boolean tap_start = false;
    /**
     * Replaced on every boost or undo click; both handlers and the worker thread act on whichever
     * dialog is current.
     */
    ProgressDialog mProgressDialog;
    Thread mThread;
    SharedPreferences prefs;
    Porras_c porrasc;

    /**
     * After any navigation method only one of these five is visible, because each one calls
     * setGoneLayouts before showing its target.
     */
    RelativeLayout layout_ins,layout_choose,layout_splash,layout_boost,layout_undo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hardware volume keys then adjust the music stream while this activity is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        XavierAPI.showInterstitial(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Porras-C Promo
        porrasc = new Porras_c(this);
        // porrasc must exist before showEula runs at the end of onCreate, because showEula calls
        // porrasc.isEU.
        porrasc.crosspromo(Porras_c.PORRASC.Banner, R.id.adView);
        porrasc.parseEvent("porrascads_start","activity","game");
        porrasc.bang(R.id.rl_porrascbang,R.id.porrascbang_button,R.id.porrascbang_webview,0);

        TextView tv_splash = findViewById(R.id.splash_taptext);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/neuropol.ttf");
        tv_splash.setTypeface(typeface);
        AlphaAnimation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(1000); // duration - one second
        // RESTART with INFINITE replays the one-second fade from fully visible each time, so the
        // splash label blinks without end.
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        tv_splash.setAnimation(animation);

        // These lookups only work after setContentView; setGoneLayouts and onKeyDown rely on all
        // five fields being non-null.
        layout_ins = findViewById(R.id.rl_ins);
        layout_choose = findViewById(R.id.rl_choose);
        layout_splash = findViewById(R.id.rl_splash);
        layout_boost = findViewById(R.id.rl_boost);
        layout_undo = findViewById(R.id.rl_undo);

        // Does nothing when the license was accepted on an earlier launch.
        showEula();

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back walks the screens in reverse: instructions go to splash (with an interstitial),
        // choose goes to instructions, and boost or undo go to choose. On the splash it opens the
        // exit dialog instead.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(layout_splash.getVisibility() == View.VISIBLE) {
                if (!tap_start) {
                    // The argument passed depends only on whether the splash has been tapped yet.
                    porrasc.showExitDialog(10);
                } else {
                    porrasc.showExitDialog(0);
                }
            } else if (layout_ins.getVisibility() == View.VISIBLE) {
                setGoneLayouts();
                layout_splash.setVisibility(View.VISIBLE);
                porrasc.ads_interstitial(false,1);
            } else if (layout_choose.getVisibility() == View.VISIBLE){
                setGoneLayouts();
                layout_ins.setVisibility(View.VISIBLE);
            } else if (layout_boost.getVisibility() == View.VISIBLE){
                setGoneLayouts();
                layout_choose.setVisibility(View.VISIBLE);
            } else if (layout_undo.getVisibility() == View.VISIBLE){
                setGoneLayouts();
                layout_choose.setVisibility(View.VISIBLE);
            }
            // Returning true consumes every back press here, so the default back handling never
            // finishes the activity, even if none of the layouts is visible.
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    // Function for handling messages for the ProgressDialog change.
    Handler mHandler = new Handler()
    {
        // Each message counts as one tick, whatever its arg1. About one tick in ten adds 7, capped
        // at 100, and the rest add 1, so progress grows by about 1.6 per tick on average.
        public void handleMessage(Message mssg)
        {
            super.handleMessage(mssg);
            if(Math.random()>=0.90){
                // For example, at 96, adding 7 gives 103, which is over 100, so progress is set to
                // exactly 100 rather than 103.
                if((mProgressDialog.getProgress()+7)>100){
                    mProgressDialog.setProgress(100);
                } else {
                    mProgressDialog.incrementProgressBy(7);
                }
            }else{
                mProgressDialog.incrementProgressBy(1);
            }
            changeDialogMsg(mProgressDialog.getProgress());

            // Once progress is 100, every later message (a queued tick or the done message) calls
            // success_sound again. The volumes are simply set again, and the sound_played check in
            // playSound keeps the sound to one play.
            if(mProgressDialog.getProgress()==100){
                success_sound();

            }
        }
    };
    /**
     * Picks the text from the dialog's current progress. Progress in 11–29, 51–59 or 76–79 matches
     * no range and keeps the previous text; for example, at 55 msg3 stays.
     */
    public void changeDialogMsg(int progress){
        int p = mProgressDialog.getProgress();
        if(p>=0 && p<=10){
            mProgressDialog.setMessage(getString(R.string.msg1));
        } else if (p>=30 && p<=40){
            mProgressDialog.setMessage(getString(R.string.msg2));
        } else if (p>=41 && p<=50){
            mProgressDialog.setMessage(getString(R.string.msg3));
        } else if (p>=60 && p<=75){
            mProgressDialog.setMessage(getString(R.string.msg4));
        } else if (p>=80 && p<=90){
            mProgressDialog.setMessage(getString(R.string.msg5));
        } else if (p>=91 && p<=100){
            mProgressDialog.setMessage(getString(R.string.msg6));
        }
    }
    /**
     * Uses the same progress ranges as changeDialogMsg but the undo strings, and gaps keep the
     * previous text in the same way.
     */
    public void changeDialogMsg_undo(int progress){
        int p = mProgressDialog.getProgress();
        if(p>=0 && p<=10){
            mProgressDialog.setMessage(getString(R.string.msg1_undo));
        } else if (p>=30 && p<=40){
            mProgressDialog.setMessage(getString(R.string.msg2_undo));
        } else if (p>=41 && p<=50){
            mProgressDialog.setMessage(getString(R.string.msg3_undo));
        } else if (p>=60 && p<=75){
            mProgressDialog.setMessage(getString(R.string.msg4_undo));
        } else if (p>=80 && p<=90){
            mProgressDialog.setMessage(getString(R.string.msg5_undo));
        } else if (p>=91 && p<=100){
            mProgressDialog.setMessage(getString(R.string.msg6_undo));
        }
    }

    // Function when click on button, ProgressDialog is shown
    public void startClick(View v){
        // Allows the success sound to play again for this new run.
        sound_played = false;
        ImageView onbutton = findViewById(R.id.boost_onbutton);
        onbutton.setImageResource(R.drawable.off_button);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("Please Wait...");
        mProgressDialog.setMessage("Loading....");
        // Because the dialog cannot be cancelled, back cannot close it while the worker thread is
        // still driving it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        mProgressDialog.show();
        // Each pass sleeps (int)(random*300+100) ms, that is 100–399 ms. At about 1.6 progress per
        // tick, 100 takes around 63 ticks, roughly 16 seconds at an average of 250 ms.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    while(mProgressDialog.getProgress()<100)
                    {
                        int r = (int) ((Math.random()*300) + 100);
                        Thread.sleep(r);

                        // Sending message to update progress of the ProgressDialog.
                        Message tickMessage = Message.obtain();
                        tickMessage.arg1 = 20;
                        mHandler.sendMessage(tickMessage);
                    }
                    mProgressDialog.dismiss();

                    // The handler treats this message as one more tick; its arg1 of 999 is not
                    // read.
                    Message doneMessage = Message.obtain();
                    doneMessage.arg1 = 999;
                    mHandler.sendMessage(doneMessage);
                    // The worker thread cannot touch the UI, so the rate prompt is handed to
                    // runOnUiThread.
                    runOnUiThread(rateDialog);


                }
                catch (Exception e)
                {e.printStackTrace();}
            }
        });
        mThread.start();
    }

    // Function when click on button, ProgressDialog is shown
    public void startClick_undo(View v){
        // Follows the same steps as startClick, but the ticks go to mHandler_undo and the end
        // shows rateDialog_undo, so the undo texts and the 60% volume apply.
        sound_played = false;
        ImageView onbutton = findViewById(R.id.undo_onbutton);
        onbutton.setImageResource(R.drawable.off_button);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setTitle("Please Wait...");
        mProgressDialog.setMessage("Loading....");
        mProgressDialog.setCancelable(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setProgress(0);
        mProgressDialog.setMax(100);
        mProgressDialog.show();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    while(mProgressDialog.getProgress()<100)
                    {
                        int r = (int) ((Math.random()*300) + 100);
                        Thread.sleep(r);

                        // Sending message to update progress of the ProgressDialog.
                        Message tickMessage = Message.obtain();
                        tickMessage.arg1 = 20;
                        mHandler_undo.sendMessage(tickMessage);
                    }
                    mProgressDialog.dismiss();

                    Message doneMessage = Message.obtain();
                    doneMessage.arg1 = 999;
                    mHandler_undo.sendMessage(doneMessage);
                    runOnUiThread(rateDialog_undo);


                }
                catch (Exception e)
                {e.printStackTrace();}
            }
        });
        mThread.start();
    }

    Handler mHandler_undo = new Handler()
    {
        // Uses the same tick rule as mHandler, but picks the undo texts and calls
        // success_sound_undo, which sets volumes without playing a sound.
        public void handleMessage(Message mssg)
        {
            super.handleMessage(mssg);
            if(Math.random()>=0.90){
                if((mProgressDialog.getProgress()+7)>100){
                    mProgressDialog.setProgress(100);
                } else {
                    mProgressDialog.incrementProgressBy(7);
                }
            }else{
                mProgressDialog.incrementProgressBy(1);
            }
            changeDialogMsg_undo(mProgressDialog.getProgress());

            if(mProgressDialog.getProgress()==100){
                success_sound_undo();

            }
        }
    };

    // Runnable for showing RATE dialog
    private Runnable rateDialog = new Runnable(){
        public void run(){
            // Runs on the UI thread, because the worker posts this Runnable through runOnUiThread.
            porrasc.rateApp(250);
        }
    };
    private Runnable rateDialog_undo = new Runnable(){
        public void run(){
            porrasc.rateApp_undo(250);
        }
    };

    // Function for setting success sound and volume to max.
    public void success_sound(){
        // Sets each of the seven streams to its own maximum. Flags of 0 ask for no volume panel
        // and no feedback sound with the change.
        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mgr.setStreamVolume(AudioManager.STREAM_MUSIC,mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC),0);
        mgr.setStreamVolume(AudioManager.STREAM_RING,mgr.getStreamMaxVolume(AudioManager.STREAM_RING),0);
        mgr.setStreamVolume(AudioManager.STREAM_ALARM,mgr.getStreamMaxVolume(AudioManager.STREAM_ALARM),0);
        mgr.setStreamVolume(AudioManager.STREAM_NOTIFICATION,mgr.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION),0);
        mgr.setStreamVolume(AudioManager.STREAM_DTMF,mgr.getStreamMaxVolume(AudioManager.STREAM_DTMF),0);
        mgr.setStreamVolume(AudioManager.STREAM_SYSTEM,mgr.getStreamMaxVolume(AudioManager.STREAM_SYSTEM),0);
        mgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL,mgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),0);

        playSound();
    }
    /**
     * Sets the same seven streams to 60% of each one's maximum, truncated: a maximum of 15 gives
     * 9, and 7 gives 4.2, which becomes 4. No sound plays on this path.
     */
    public void success_sound_undo(){
        AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mgr.setStreamVolume(AudioManager.STREAM_MUSIC,(int)((mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC))*0.6),0);
        mgr.setStreamVolume(AudioManager.STREAM_RING,(int)((mgr.getStreamMaxVolume(AudioManager.STREAM_RING))*0.6),0);
        mgr.setStreamVolume(AudioManager.STREAM_ALARM,(int)((mgr.getStreamMaxVolume(AudioManager.STREAM_ALARM))*0.6),0);
        mgr.setStreamVolume(AudioManager.STREAM_NOTIFICATION,(int)((mgr.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION))*0.6),0);
        mgr.setStreamVolume(AudioManager.STREAM_DTMF,(int)((mgr.getStreamMaxVolume(AudioManager.STREAM_DTMF))*0.6),0);
        mgr.setStreamVolume(AudioManager.STREAM_SYSTEM,(int)((mgr.getStreamMaxVolume(AudioManager.STREAM_SYSTEM))*0.6),0);
        mgr.setStreamVolume(AudioManager.STREAM_VOICE_CALL,(int)((mgr.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL))*0.6),0);

    }


    // Share the app button
    public void shareApp(View v){
        // Builds a plain-text ACTION_SEND with a recommendation and a store link and lets the user
        // pick the target app in a chooser. Any exception, such as no app being able to handle it,
        // is dropped without a message.
        try {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
            i.putExtra(Intent.EXTRA_SUBJECT, "My application name");
            String sAux = "\nLet me recommend you this application\n\n";
            sAux = sAux + "https://play.google.com/store/apps/details?id=com.cyvoto.volume \n\n";
            i.putExtra(Intent.EXTRA_TEXT, sAux);
            startActivity(Intent.createChooser(i, "Share with.."));
        } catch (Exception e) {
        }
    }

    // Function for playing a sound
    public void playSound(){
        // This check is what keeps repeated success_sound calls in one run to a single play.
        if(!sound_played){
            sound_played = true;
            MediaPlayer mp = MediaPlayer.create(this, R.raw.success2);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Each player releases itself when playback ends, so repeated runs do not
                    // build up open players.
                    mp.release();
                }
            });
            mp.start();
        }
    }

    // EULA Function
    public void showEula(){
        // Acceptance is kept in the MisPreferencias file under eula_accepted, which defaults to
        // false.
        SharedPreferences settings = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
        if (!settings.getBoolean("eula_accepted", false)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // For EU users the text goes into a TextView with LinkMovementMethod, which makes
            // links in it clickable; other users get a plain dialog message.
            if(porrasc.isEU(this)){
                TextView textView = new TextView(this);
                textView.setText(R.string.eula_text_eu);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                builder.setView(textView);
            } else {
                builder.setMessage(R.string.eula_text);
            }
            // The dialog cannot be cancelled, so the user has to press Accept or Refuse.
            builder.setCancelable(false);
            builder.setTitle("  Volume Booster License");
            builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("eula_accepted", true);
                    // commit writes synchronously, so the flag is already stored when the dialog
                    // closes.
                    editor.commit();
                }
            });
            builder.setNegativeButton("Refuse", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Refusing ends the process at once; since the flag stays unset, the dialog
                    // shows again on the next launch.
                    System.exit(0);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }


    /**
     * Hides all five layouts; every navigation step calls this first, so only the layout shown
     * afterwards is visible.
     */
    private void setGoneLayouts(){
        layout_ins.setVisibility(View.GONE);
        layout_choose.setVisibility(View.GONE);
        layout_splash.setVisibility(View.GONE);
        layout_boost.setVisibility(View.GONE);
        layout_undo.setVisibility(View.GONE);
    }

    // Click splash
    public void click_splash(View v){
        // After this, a back press on the splash passes the other argument to showExitDialog.
        tap_start = true;
        setGoneLayouts();
        layout_ins.setVisibility(View.VISIBLE);
    }

    // click instructions
    public void click_ins(View v){
        // Moves forward one step, the reverse of the back key's choose-to-instructions step.
        setGoneLayouts();
        layout_choose.setVisibility(View.VISIBLE);
    }

    // Click Boost
    public void boost_click(View v){
        // Opens the boost screen; back from it returns to choose.
        setGoneLayouts();
        layout_boost.setVisibility(View.VISIBLE);
    }

    // Click Undo
    public void undo_click(View v){
        // Opens the undo screen; back from it also returns to choose.
        setGoneLayouts();
        layout_undo.setVisibility(View.VISIBLE);
    }

}
