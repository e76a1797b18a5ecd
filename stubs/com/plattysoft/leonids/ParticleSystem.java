/*
 * Runs a particle effect from one bitmap: the setters keep speeds and acceleration in pixels (dp
 * times screen density), angle and scale ranges and a rotation speed, and emit measures the
 * emitter's rectangle relative to the parent view. emit adds a full-size drawing view to the
 * parent when it has none and starts an endlessly repeating animator, each frame of which calls
 * step with the uptime clock. step creates the particles due since emit (elapsed ms times rate
 * over 1000, so 500 ms at 20 a second gives 10), skipping any that would pass maxParticles, moves
 * each along start + speed·t + acceleration·t²/2, drops those older than the time to live and
 * redraws. cancel stops the animator, clears the particles and removes the view.
 */
package com.plattysoft.leonids;

// Stand-in for the Leonids ParticleSystem library (com.plattysoft.leonids, not served by any registry): the members the
// app calls, with the library's behaviour. Particles of one bitmap are emitted from a view's area at a given rate,
// move with a random speed and angle plus a constant acceleration, spin, and die after their time to live; they are
// drawn by a view added to the parent view group and stepped on each animation frame.

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleSystem {

    private static final class Particle {
        float startX, startY, speedX, speedY, scale, rotation;
        long startTime;
        float x, y, angle;
    }

    private final Activity activity;
    private final int maxParticles;
    private final Bitmap bitmap;
    private final long timeToLive;
    private final float dpToPx;
    private final Random random = new Random();
    private final List<Particle> particles = new ArrayList<>();

    private float speedMin, speedMax;
    private int minAngle, maxAngle;
    private float rotationSpeed;
    private float accelerationX, accelerationY;
    private float scaleMin = 1f, scaleMax = 1f;
    private ViewGroup parentView;
    private ParticleField field;
    private ValueAnimator animator;
    private int[] emitterBounds;
    private int particlesPerSecond;
    private long emitStart;
    private int emitted;

    public ParticleSystem(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive) {
        this.activity = activity;
        this.maxParticles = maxParticles;
        this.bitmap = bitmap;
        this.timeToLive = timeToLive;
        this.dpToPx = activity.getResources().getDisplayMetrics().density;
        this.parentView = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /** Speeds in dp per millisecond, angles in degrees (0 = right, 90 = down). */
    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin * dpToPx;
        this.speedMax = speedMax * dpToPx;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    /** Degrees per second. */
    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    /** Acceleration in dp per square millisecond, at an angle in degrees. */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        double radians = Math.toRadians(angle);
        accelerationX = (float) (acceleration * dpToPx * Math.cos(radians));
        accelerationY = (float) (acceleration * dpToPx * Math.sin(radians));
        return this;
    }

    public ParticleSystem setParentViewGroup(ViewGroup viewGroup) {
        parentView = viewGroup;
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        scaleMin = minScale;
        scaleMax = maxScale;
        return this;
    }

    /** Emits particlesPerSecond particles a second from random points of the emitter's area, until cancel. */
    public void emit(View emitter, int particlesPerSecond) {
        int[] parentLocation = new int[2];
        int[] location = new int[2];
        parentView.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(location);
        int left = location[0] - parentLocation[0];
        int top = location[1] - parentLocation[1];
        emitterBounds = new int[]{left, top, left + emitter.getWidth(), top + emitter.getHeight()};
        this.particlesPerSecond = particlesPerSecond;
        emitted = 0;
        particles.clear();
        if (field == null) {
            field = new ParticleField(activity);
            parentView.addView(field, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (animator != null) {
            animator.cancel();
        }
        emitStart = android.os.SystemClock.uptimeMillis();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                step(android.os.SystemClock.uptimeMillis());
            }
        });
        animator.start();
    }

    /** Stops emitting and removes every particle at once. */
    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        particles.clear();
        if (field != null) {
            parentView.removeView(field);
            field = null;
        }
    }

    private void step(long now) {
        long elapsed = now - emitStart;
        int due = (int) (elapsed * particlesPerSecond / 1000);
        while (emitted < due) {
            emitted++;
            if (particles.size() < maxParticles) {
                particles.add(newParticle(now));
            }
        }
        for (int i = particles.size() - 1; i >= 0; i--) {
            Particle p = particles.get(i);
            long t = now - p.startTime;
            if (t > timeToLive) {
                particles.remove(i);
                continue;
            }
            p.x = p.startX + p.speedX * t + accelerationX * t * t / 2;
            p.y = p.startY + p.speedY * t + accelerationY * t * t / 2;
            p.angle = p.rotation + rotationSpeed * t / 1000f;
        }
        if (field != null) {
            field.invalidate();
        }
    }

    private Particle newParticle(long now) {
        Particle p = new Particle();
        p.startX = emitterBounds[0] + random.nextFloat() * (emitterBounds[2] - emitterBounds[0]);
        p.startY = emitterBounds[1] + random.nextFloat() * (emitterBounds[3] - emitterBounds[1]);
        float speed = speedMin + random.nextFloat() * (speedMax - speedMin);
        double angle = Math.toRadians(minAngle + random.nextInt(Math.max(1, maxAngle - minAngle + 1)));
        p.speedX = (float) (speed * Math.cos(angle));
        p.speedY = (float) (speed * Math.sin(angle));
        p.scale = scaleMin + random.nextFloat() * (scaleMax - scaleMin);
        p.rotation = random.nextInt(360);
        p.startTime = now;
        p.x = p.startX;
        p.y = p.startY;
        return p;
    }

    private final class ParticleField extends View {
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Matrix matrix = new Matrix();

        ParticleField(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap == null) {
                return;
            }
            float halfW = bitmap.getWidth() / 2f;
            float halfH = bitmap.getHeight() / 2f;
            for (Particle p : particles) {
                matrix.reset();
                matrix.postTranslate(-halfW, -halfH);
                matrix.postRotate(p.angle);
                matrix.postScale(p.scale, p.scale);
                matrix.postTranslate(p.x, p.y);
                canvas.drawBitmap(bitmap, matrix, paint);
            }
        }
    }
}
