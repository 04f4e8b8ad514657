/*
 * Three-button media control. Each click sends a press and release of a media key through
 * AudioManager.dispatchMediaKeyEvent, and the middle button's label follows
 * AudioManager.isMusicActive. The label is read on onCreate, on onResume and half a second after
 * each click. Nothing else updates it, so a change made elsewhere shows only at one of those
 * points.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miui.mihome.R;

/**
 * The player gadget (4x4): previous, play/pause and next for the music that is playing, sent to
 * the host as media key events through AudioManager.
 */
public class PlayerGadgetView extends LinearLayout implements GadgetView, View.OnClickListener {
    private final AudioManager audioManager;
    private final Button previousButton;
    private final Button playButton;
    private final Button nextButton;

    public PlayerGadgetView(Context context) {
        super(context);
        // Used both to send keys and to read the play state.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(context.getResources().getColor(R.color.gadget_panel));
        TextView title = new TextView(context);
        title.setText(R.string.widget_gadget_player);
        title.setTextColor(context.getResources().getColor(R.color.gadget_text));
        title.setGravity(Gravity.CENTER);
        // Height 0 with weight 1 gives the title all the height left above the button row.
        addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(context);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        previousButton = addButton(buttons, R.string.player_previous);
        playButton = addButton(buttons, R.string.player_play);
        nextButton = addButton(buttons, R.string.player_next);
    }

    private Button addButton(LinearLayout row, int textId) {
        Button button = new Button(getContext());
        button.setText(textId);
        button.setOnClickListener(this);
        // Width 0 and weight 1 split the row into three equal buttons.
        row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    private void refreshPlayState() {
        // Shows the pause label while music is active and the play label otherwise.
        playButton.setText(audioManager.isMusicActive() ? R.string.player_pause : R.string.player_play);
    }

    @Override
    public void onClick(View v) {
        // Play/pause is the default, so playButton and any other clicked view send it.
        int keyCode = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
        if (v == previousButton) {
            keyCode = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
        } else if (v == nextButton) {
            keyCode = KeyEvent.KEYCODE_MEDIA_NEXT;
        }
        long now = SystemClock.uptimeMillis();
        // A down and an up with the same key code make one complete press.
        audioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        // The player answers the key on its own time; its state is read again a moment later.
        postDelayed(this::refreshPlayState, 500);
    }

    @Override
    public void onCreate() {
        refreshPlayState();
    }

    @Override
    public void onResume() {
        refreshPlayState();
    }
}
