package com.welremex.puzzlecarsforkids;

import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.mockito.invocation.InvocationOnMock;
import org.robolectric.Robolectric;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Starts AndroidLauncher under Robolectric and plays the part of the GL thread that never gets a
 * surface there: a renderer stand-in that draws nothing, the surface size, then frames. Touches and
 * keys go to the game view as a user gives them.
 */
public class Device {
    public final AndroidLauncher launcher;
    public final CarPuzzleBaby game;
    public final View view;
    private final AndroidGraphics graphics;
    private final GL10 gl10 = mock(GL10.class);
    private int ids;
    private long downTime;

    public Device() {
        launcher = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        graphics = (AndroidGraphics) launcher.getGraphics();
        // The renderer stand-in: hands out ids and reports shaders compiled and programs linked.
        graphics.setGL20(mock(GL20.class, this::gl));
        view = graphics.getView();
        graphics.onSurfaceChanged(gl10, view.getWidth(), view.getHeight());
        game = (CarPuzzleBaby) launcher.getApplicationListener();
    }

    private Object gl(InvocationOnMock call) throws Throwable {
        String name = call.getMethod().getName();
        if (call.getMethod().getReturnType() == int.class && (name.startsWith("glGen") || name.startsWith("glCreate"))) {
            return ++ids;
        }
        if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
            int pname = call.getArgument(1);
            if (pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS) {
                ((IntBuffer) call.getArgument(2)).put(0, 1);
            }
            return null;
        }
        if (call.getMethod().getReturnType() == String.class) {
            return "";
        }
        return RETURNS_DEFAULTS.answer(call);
    }

    /** One frame as the GL thread gives it, then the main looper's waiting messages. */
    public void frame() {
        graphics.onDrawFrame(gl10);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One frame of the given length, for timed actions. */
    public void frame(float delta) {
        launcher.getInput().processEvents();
        game.getScreen().render(delta);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame(1 / 30f);
        }
    }

    /** Runs frames until the game shows a screen of the given class. */
    public <T> T waitFor(Class<T> screen) {
        for (int i = 0; i < 5000 && !screen.isInstance(game.getScreen()); i++) {
            frame();
        }
        frame();
        return screen.cast(game.getScreen());
    }

    /** A touch event at a point of the stage, sent to the game view. */
    public void touch(int action, Stage stage, float x, float y) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        Vector2 screen = stage.stageToScreenCoordinates(new Vector2(x, y));
        MotionEvent event = MotionEvent.obtain(downTime, now, action, screen.x, screen.y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public void tap(Stage stage, float x, float y) {
        touch(MotionEvent.ACTION_DOWN, stage, x, y);
        frames(1);
        touch(MotionEvent.ACTION_UP, stage, x, y);
        frames(2);
    }

    public void key(int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        frames(1);
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames(1);
    }
}
