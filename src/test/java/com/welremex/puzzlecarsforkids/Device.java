package com.welremex.puzzlecarsforkids;

import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.withSettings;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.mockito.invocation.InvocationOnMock;
import org.robolectric.Robolectric;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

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
        graphics.setGL20(mock(GL20.class, withSettings().stubOnly().defaultAnswer(this::gl)));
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

    /** The stage that takes the touches of the screen shown now. */
    public Stage stage() {
        if (game.getScreen() instanceof CarBabyPuzzleMenu) {
            return ((CarBabyPuzzleMenu) game.getScreen()).uiStage;
        }
        if (game.getScreen() instanceof OtherGames) {
            return ((OtherGames) game.getScreen()).uiStage;
        }
        return ((BaseScreen) game.getScreen()).mainStage;
    }

    /** Every actor of the given class on the stage, children of groups included. */
    public static <T extends Actor> List<T> all(Stage stage, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(stage.getRoot(), type, found);
        return found;
    }

    private static <T extends Actor> void collect(Group group, Class<T> type, List<T> found) {
        for (Actor child : group.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Group) {
                collect((Group) child, type, found);
            }
        }
    }

    /** The image button that shows the given picture. */
    public ImageButton button(String picture) {
        Texture texture = game.getAssetManager().get(picture, Texture.class);
        for (ImageButton button : all(stage(), ImageButton.class)) {
            if (((TextureRegionDrawable) button.getStyle().imageUp).getRegion().getTexture() == texture) {
                return button;
            }
        }
        throw new AssertionError("no button shows " + picture);
    }

    private static final float[] ACROSS = {0.5f, 0.4f, 0.6f, 0.3f, 0.7f, 0.2f, 0.8f, 0.1f, 0.9f};

    /** A point of the stage where a touch reaches the actor, nearest its middle, or null where none does. */
    public Vector2 pointOn(Actor actor) {
        for (float fy : ACROSS) {
            for (float fx : ACROSS) {
                Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() * fx, actor.getHeight() * fy));
                Actor hit = actor.getStage().hit(point.x, point.y, true);
                if (hit != null && hit.isDescendantOf(actor)) {
                    return point;
                }
            }
        }
        return null;
    }

    public void tap(Actor actor) {
        Vector2 point = pointOn(actor);
        if (point == null) {
            throw new AssertionError("nothing to touch on " + actor);
        }
        tap(actor.getStage(), point.x, point.y);
    }

    /** Drags the finger over the stage, holding it still before lifting so that nothing flings. */
    public void drag(Stage stage, float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, stage, fromX, fromY);
        frames(1);
        for (int i = 1; i <= 20; i++) {
            float part = Math.min(i, 10) / 10f;
            touch(MotionEvent.ACTION_MOVE, stage, fromX + (toX - fromX) * part, fromY + (toY - fromY) * part);
        }
        frames(1);
        touch(MotionEvent.ACTION_UP, stage, toX, toY);
        frames(1);
    }

    /** Scrolls the menu grid as a user does until the vehicle's picture can be tapped, then taps it. */
    public void openFromMenu(String picture) {
        frames(2);
        ImageButton button = button(picture);
        ScrollPane pane = (ScrollPane) button.getParent().getParent();
        Vector2 paneMiddle = middle(pane);
        for (int i = 0; i < 20; i++) {
            Vector2 point = pointOn(button);
            if (point != null) {
                tap(button.getStage(), point.x, point.y);
                return;
            }
            float by = Math.max(-pane.getHeight() / 3, Math.min(pane.getHeight() / 3, paneMiddle.y - middle(button).y));
            drag(button.getStage(), paneMiddle.x, paneMiddle.y - by / 2, paneMiddle.x, paneMiddle.y + by / 2);
            for (int f = 0; f < 300 && (pane.isFlinging() || pane.getVisualScrollY() != pane.getScrollY()); f++) {
                frames(1);
            }
        }
        throw new AssertionError("could not scroll to " + picture);
    }

    /** Middle of the actor, in stage coordinates. */
    public static Vector2 middle(Actor actor) {
        return actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
    }

    /** Drags the part with the finger until its middle lies over the target's middle, then lifts. */
    public void dragOnto(CarActor part, Actor target) {
        Stage stage = part.getStage();
        Vector2 finger = pointOn(part);
        if (finger == null) {
            throw new AssertionError("nothing to touch on " + part.getPartName());
        }
        touch(MotionEvent.ACTION_DOWN, stage, finger.x, finger.y);
        frames(1);
        for (int i = 0; i < 40; i++) {
            Vector2 gap = middle(target).sub(middle(part));
            if (gap.len() < 1) {
                break;
            }
            finger.add(gap);
            touch(MotionEvent.ACTION_MOVE, stage, finger.x, finger.y);
            frames(1);
        }
        touch(MotionEvent.ACTION_UP, stage, finger.x, finger.y);
        frames(20);
    }

    /** The slot that the game matches the part with. */
    public CarForce slotOf(CarActor part) {
        for (CarForce slot : all(stage(), CarForce.class)) {
            if (slot.getForceIndex() == part.getPartIndex()) {
                return slot;
            }
        }
        throw new AssertionError("no slot takes " + part.getPartName());
    }
}
