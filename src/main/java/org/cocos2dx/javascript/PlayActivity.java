/*
 * Runs an NES emulator screen. onCreate reads the size and controller settings from AppActivity,
 * starts the game named by its current path, wires the touch buttons and two direction controls,
 * then shows one of the two controls. UI-thread touch and direction callbacks write into a shared
 * NESKey, while a background thread loads the ROM and loops on nesView.tick with the key code
 * until active is cleared; pause skips ticks without ending the loop. onDestroy clears active and
 * joins that thread before destroying the view. A settings popup toggles the controller, cycles
 * the screen size or offers exit, and tells the JavaScript side about changes through the Cocos2dx
 * bridge on the GL thread.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import classic.game.retro.emulator.nes.R;

import com.andretietz.android.controller.DirectionView;
import com.andretietz.android.controller.InputView;
import com.suzukiplan.emulator.nes.core.JoyStick;
import com.suzukiplan.emulator.nes.core.NESKey;
import com.suzukiplan.emulator.nes.core.NESView;

import java.io.InputStream;
import java.util.ArrayList;

import org.cocos2dx.javascript.Ads.IronSourceAds;
import org.cocos2dx.javascript.Ads.MyGameAds;
import org.cocos2dx.javascript.Firebase.MyFirebaseAnalytics;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxReflectionHelper;

public class PlayActivity extends Activity implements JoyStick.JoyStickListener, InputView.InputEventListener {
    /**
     * Set in onCreate and cleared in onDestroy only if it still points at this activity, so
     * destroying an older instance never wipes a newer one's registration.
     */
    public static PlayActivity instance;
    private final static String LOG_TAG = "PlayActivity";
    private NESView nesView = null;
    private Thread tickThread = null;
    /**
     * Written on the UI thread and read by the tick loop; volatile so the loop sees false and
     * exits, which lets the join in onDestroy return.
     */
    private volatile boolean active = false;
    /**
     * True between onPause and onResume; while set, the tick thread keeps looping but skips
     * emulation.
     */
    private volatile boolean pause = false;
    /**
     * Shared by the UI callbacks, which set single fields, and the tick thread, which reads the
     * packed value through getCode on every tick.
     */
    private NESKey key = new NESKey();

    private JoyStick mJoyStick;
    private DirectionView mDpView;

    /**
     * Selects a case in getNesSize (0, 1 or 2); the popup cycles it through those three values.
     */
    private int nesSizeId = 0;
    /**
     * 0 shows the direction pad and 1 the joystick; the popup flips it with 1 - controllerId.
     */
    private int controllerId = 0;
    /**
     * Counts START presses since the last ad; read and reset only in checkShowAd.
     */
    private int playedTime = 0;

    public static PlayActivity getInstance() {
        return instance;
    }

    /**
     * Posts to the UI thread because it is called from the tick thread, which cannot show a dialog
     * itself.
     */
    private void error(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = new AlertDialog.Builder(PlayActivity.this)
                        .setTitle("Error")
                        .setMessage(message).create();
                dialog.show();
            }
        });
    }

    private void initWidgets() {
        // Darkens the settings button on press and opens the popup on release; returning false
        // leaves the event to the view's own onTouchEvent as well.
        findViewById(R.id.setting).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A translucent black filter drawn with SRC_ATOP over the background gives a
                    // pressed look; it is removed again on ACTION_UP.
                    v.getBackground().setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                    v.invalidate();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getBackground().clearColorFilter();
                    v.invalidate();

                    showPopupSetting(v);
                }
                return false;
            }
        });

        /* START and SELECT */
        findViewById(R.id.start).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Every START press advances the ad counter; when an ad is shown, start is not
                    // pressed for that touch.
                    if (checkShowAd()) {
                        MyGameAds.showGameAds();
                        MyFirebaseAnalytics.logEvent("Show Ads", "Click On Button Start");
                    } else {
                        key.player1.start = true;
                    }
                    v.getBackground().setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                    v.invalidate();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Release always clears start, even when the matching press showed an ad and
                    // never set it.
                    key.player1.start = false;
                    v.getBackground().clearColorFilter();
                    v.invalidate();
                }
                return false;
            }
        });
        findViewById(R.id.select).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    key.player1.select = true;
                    v.getBackground().setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                    v.invalidate();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    key.player1.select = false;
                    v.getBackground().clearColorFilter();
                    v.invalidate();
                }
                return false;
            }
        });

        /* A AND B */
        findViewById(R.id.a).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    key.player1.a = true;
                    v.getBackground().setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                    v.invalidate();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    key.player1.a = false;
                    v.getBackground().clearColorFilter();
                    v.invalidate();
                }
                return false;
            }
        });
        findViewById(R.id.b).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    key.player1.b = true;
                    v.getBackground().setColorFilter(Color.argb(100, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
                    v.invalidate();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    key.player1.b = false;
                    v.getBackground().clearColorFilter();
                    v.invalidate();
                }
                return false;
            }
        });

        // Both the joystick and the direction pad write the same four direction flags, through
        // onMove and onInputEvent; reloadController decides which one is visible.
        mJoyStick = findViewById(R.id.joyStick);
        mJoyStick.setListener(this);
        // Both colours carry 0x55 alpha, so the stick stays see-through over the game picture.
        mJoyStick.setPadColor(Color.parseColor("#55ffffff"));
        mJoyStick.setButtonColor(Color.parseColor("#55ff0000"));

        mDpView = findViewById(R.id.viewDirection);
        mDpView.setOnButtonListener(this);
    }

    /**
     * Sizes the buffer from available() and fills it with a single read. Any exception yields
     * null, and the tick thread then passes that null to nesView.load.
     */
    private byte[] readAsset(String path) {
        try {
            InputStream is = getAssets().open(path);
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            return buffer;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns true only when an ad is ready and at least 30 presses have been counted, then resets
     * the counter. For example, the 30th press with an ad ready returns true and resets to 0. If
     * no ad is ready the count keeps growing, so the first press after one becomes ready returns
     * true.
     */
    public boolean checkShowAd() {
        playedTime += 1;
        boolean checkShowAd = MyGameAds.isGameAdsReady() && playedTime >= 30;
        Log.d(LOG_TAG, "this.playedTime = " + playedTime + ", checkShowAd = " + checkShowAd);
        if (checkShowAd) {
            playedTime = 0;
        }
        return checkShowAd;
    }

    /**
     * Keeps the full screen height and picks a width. With heightPixels = 1080: case 0 gives
     * round(1080 * 256 / 240) = 1152, the 256:240 console aspect; case 1 gives round(1.4 * 1080) =
     * 1512; case 2 uses the full screen width. Any other id leaves both entries at 0.
     */
    public int[] getNesSize() {
        int[] result = new int[2];

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int h = metrics.heightPixels;
        int w = metrics.widthPixels;

        switch (nesSizeId) {
            case 0:
                result[0] = Math.round(h * 256f / 240f);
                result[1] = h;
                break;
            case 1:
                result[0] = Math.round(1.4f * h);
                result[1] = h;
                break;
            case 2:
                result[0] = w;
                result[1] = h;
                break;
        }
        Log.d(LOG_TAG, "NesSize = " + result[0] + ", " + result[1]);
        return result;
    }

    protected void hideVirtualButton() {
        // Only runs on KITKAT and later. It looks up the View flag constants by reflection, ORs
        // them and applies them to the decor view, giving sticky immersive full screen. Only
        // NullPointerException is caught and logged; other exceptions reach the caller.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try
            {
                int SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = (Integer)Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION");
                int SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = (Integer)Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN");
                int SYSTEM_UI_FLAG_HIDE_NAVIGATION = (Integer)Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                int SYSTEM_UI_FLAG_FULLSCREEN = (Integer)Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_FULLSCREEN");
                int SYSTEM_UI_FLAG_IMMERSIVE_STICKY = (Integer)Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_IMMERSIVE_STICKY");
                int SYSTEM_UI_FLAG_LAYOUT_STABLE = (Integer)Cocos2dxReflectionHelper.getConstantValue(View.class, "SYSTEM_UI_FLAG_LAYOUT_STABLE");

                int flags = SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN |
                        SYSTEM_UI_FLAG_IMMERSIVE_STICKY | SYSTEM_UI_FLAG_LAYOUT_STABLE;
                Cocos2dxReflectionHelper.invokeInstanceMethod(getWindow().getDecorView(), "setSystemUiVisibility",
                        new Class[]{Integer.TYPE}, new Object[]{flags});
            }
            catch (NullPointerException e)
            {
                Log.e(LOG_TAG, "hideVirtualButton: ", e);
            }
        }
    }

    /**
     * Back presses are ignored; the game is left only through the exit dialog in the settings
     * popup.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure during setup, including a null AppActivity instance, is logged and the
        // activity finishes.
        try {
            super.onCreate(savedInstanceState);

            hideVirtualButton();

            setContentView(R.layout.activity_play);

            instance = this;

            nesSizeId = AppActivity.getInstance().getNesSizeId();
            controllerId = AppActivity.getInstance().getControllerId();

            // Starts the tick thread before the widgets are wired; that thread only reads key, so
            // early ticks just see nothing pressed.
            openGame(AppActivity.getInstance().getCurrentGamePath());
            initWidgets();

            // Must follow initWidgets, which assigns the mDpView and mJoyStick fields that this
            // call changes.
            reloadController();
        } catch (Exception e) {
            Log.e(LOG_TAG, "PlayActivity.onCreate exception! " + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing active before join lets the loop end, so tick never runs on a view after
        // destroy. Exceptions are swallowed, for example when tickThread is still null because
        // onCreate failed.
        try {
            active = false;
            tickThread.join();
            tickThread = null;
            nesView.destroy();
            nesView = null;
        } catch (Exception e) {

        }
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDoubleTap() {
    }

    @Override
    public void onInputEvent(View v, int buttons) {
        // Releases all four directions first, so each event replaces the previous state instead of
        // adding to it.
        key.player1.up = false;
        key.player1.down = false;
        key.player1.left = false;
        key.player1.right = false;

        // Direction bits run clockwise starting from right
        switch (buttons & 0x00ff) {
            // Only the low 8 bits count, and only single-bit values match. For example, 2 gives
            // right plus down, while a mix such as 3 matches no case and leaves every direction
            // released.
            case 1:
                key.player1.right = true;
                break;
            case 2:
                key.player1.right = true;
                key.player1.down = true;
                break;
            case 4:
                key.player1.down = true;
                break;
            case 8:
                key.player1.down = true;
                key.player1.left = true;
                break;
            case 16:
                key.player1.left = true;
                break;
            case 32:
                key.player1.left = true;
                key.player1.up = true;
                break;
            case 64:
                key.player1.up = true;
                break;
            case 128:
                key.player1.up = true;
                key.player1.right = true;
                break;
        }
    }

    @Override
    public void onMove(JoyStick j, double angle, double power, int direction) {
        // Released first for the same reason as in onInputEvent, so a neutral stick clears any
        // held direction.
        key.player1.up = false;
        key.player1.down = false;
        key.player1.left = false;
        key.player1.right = false;

        // Diagonal cases fall through into the next case on purpose. For example, 7 sets down and
        // falls into 0 to add left, and 3 sets up then falls into 4 for right. Any value outside 0
        // to 7 leaves all four released.
        switch (direction) {
            case 7:
                key.player1.down = true;
            case 0:
                key.player1.left = true;
                break;
            case 1:
                key.player1.left = true;
            case 2:
                key.player1.up = true;
                break;
            case 3:
                key.player1.up = true;
            case 4:
                key.player1.right = true;
                break;
            case 5:
                key.player1.right = true;
            case 6:
                key.player1.down = true;
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The tick thread keeps running while paused; it just stops calling tick until onResume
        // clears the flag.
        pause = true;
        IronSourceAds.getInstance().onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        pause = false;
        // Called here and on focus changes because the system bars can reappear after the activity
        // loses focus.
        hideVirtualButton();
        IronSourceAds.getInstance().onResume(this);
    }

    @Override
    public void onTap() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(LOG_TAG, "onWindowFocusChanged() hasFocus=" + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        hideVirtualButton();
    }

    /**
     * ゲームをオープンしてループを開始する
     */
    public void openGame(final String gameName) {
        // Sets the view size and raises active on the calling thread, then loads the ROM and runs
        // the loop on a new thread. On a failed load it shows an error and the thread ends at
        // once. The loop has no sleep of its own, so any frame pacing comes from tick.
        Log.d(LOG_TAG, "openGame: " + gameName);
        nesView = findViewById(R.id.nes_view);
        nesView.setNesSize(getNesSize());
        // Set before start so the loop condition is already true when the thread first checks it.
        active = true;
        tickThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] rom = readAsset(gameName);
                if (!nesView.load(rom)) {
                    error("Failed loading ROM");
                } else {
                    while (active) {
                        if (!pause) {
                            nesView.tick(key.getCode());
                        }
                    }
                }
            }
        });
        tickThread.start();
    }

    public void reloadController() {
        // Any controllerId other than 0 or 1 leaves both views as they are.
        switch (controllerId) {
            case 0:
                mDpView.setVisibility(View.VISIBLE);
                mJoyStick.setVisibility(View.INVISIBLE);
                break;
            case 1:
                mDpView.setVisibility(View.INVISIBLE);
                mJoyStick.setVisibility(View.VISIBLE);
                break;
        }
    }

    public void showExitDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this);
            builder.setMessage("Do you want to exit game?");

            // Finishing the activity leads to onDestroy, which stops the tick thread and destroys
            // the view.
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        PlayActivity.this.finish();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "Exception when click exit: " + e.getMessage());
                    }
                }
            });

            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();

            // Show the dialog unfocusable so the navigation bar stays hidden
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            );
            // Shown while still unfocusable so the system UI flags can be applied before the
            // window gains focus.
            alertDialog.show();
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            // Cleared after the flags are set so the dialog can take focus and input for its
            // buttons.
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        } catch (Exception e) {
            Log.e(LOG_TAG, "showExitDialog exception! " + e.getMessage());
        }
    }

    public void showPopupSetting(final View v) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(PlayActivity.this);
            LayoutInflater inflater = getLayoutInflater();

            // Inflated with a null parent because the AlertDialog supplies the container through
            // setView.
            View dialogLayout = inflater.inflate(R.layout.activity_popup_setting, null);
            builder.setView(dialogLayout);
            final AlertDialog alertDialog = builder.create();

            // Show the dialog unfocusable so the navigation bar stays hidden
            alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            );
            // Uses the same unfocusable show sequence as showExitDialog, so the navigation bar
            // stays hidden while the popup is open.
            alertDialog.show();
            alertDialog.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            final View btnControl = dialogLayout.findViewById(R.id.btnControl);
            btnControl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("CLICK TO btnControl");
                    // Flips between 0 and 1, updates which control is visible, then notifies the
                    // JavaScript side; evalString is posted to the GL thread, where the Cocos2dx
                    // script engine runs.
                    controllerId = 1 - controllerId;
                    reloadController();

                    Cocos2dxHelper.runOnGLThread(new Runnable(){
                        @Override
                        public void run(){
                            Cocos2dxJavascriptJavaBridge.evalString("NativeUtils.onControllerChanged()");
                        }
                    });
                }
            });

            final View btnScreenSize = dialogLayout.findViewById(R.id.btnScreenSize);
            btnScreenSize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("CLICK TO btnScreenSize");
                    // Cycles 0, 1, 2, 0. The new size goes to setNesSize and changeView, then the
                    // JavaScript side is notified on the GL thread.
                    nesSizeId = (nesSizeId + 1) % 3;
                    int[] size = getNesSize();
                    nesView.setNesSize(size);
                    nesView.changeView(size[0], size[1]);

                    Cocos2dxHelper.runOnGLThread(new Runnable(){
                        @Override
                        public void run(){
                            Cocos2dxJavascriptJavaBridge.evalString("NativeUtils.onNesSizeChanged()");
                        }
                    });
                }
            });

            final View btnExit = dialogLayout.findViewById(R.id.btnExit);
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println("CLICK TO btnExit");
                    // Closes the popup before opening the exit confirmation, so the two dialogs
                    // are never shown together.
                    alertDialog.dismiss();
                    showExitDialog();
                }
            });

            final ArrayList<View> list = new ArrayList<>();
            list.add(btnControl);
            list.add(btnScreenSize);
            list.add(btnExit);

            // One touch listener per popup button. A darker shade is used on press and the normal
            // shade on release, red for exit and green for the others. Returning false lets the
            // click listeners above still fire.
            for(int i = 0; i < list.size(); i++) {
                list.get(i).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View target, MotionEvent motionEvent) {
                        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                            target.setBackgroundColor(Color.parseColor(target == btnExit ? "#842222" : "#006600"));
                        }
                        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                            target.setBackgroundColor(Color.parseColor(target == btnExit ? "#A52A2A" : "#008000"));
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "showPopupSetting exception! " + e.getMessage());
        }
    }
}
