/*
 * Stand-in for ExoPlayer SimpleExoPlayerView (the served ExoPlayer versions lack ExoPlayerFactory
 * and SimpleExoPlayerView), written from mainpage/ExoKSVideo.kt: a plain stand-in for the video
 * surface. It shows the player it is given as text on black (state, position, stream), redrawn
 * each second while attached; no frames are decoded.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context) {
        super(context);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14f * getResources().getDisplayMetrics().density);
        paint.setTextAlign(Paint.Align.CENTER);
        String[] lines = (player == null ? "no player" : player.toString()).split("\n");
        float y = getHeight() / 2f - (lines.length - 1) * paint.getFontSpacing() / 2f;
        for (String line : lines) {
            canvas.drawText(line, getWidth() / 2f, y, paint);
            y += paint.getFontSpacing();
        }
        if (isAttachedToWindow()) postInvalidateDelayed(1000);
    }
}
