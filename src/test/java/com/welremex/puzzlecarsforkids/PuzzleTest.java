/*
 * Drives the puzzles through Device: a vehicle opens by scrolling the menu grid to its picture and
 * tapping it, and is solved by dragging each CarActor onto the CarForce whose force index equals
 * its part index. carPictures names the atlas regions shown by visible plain GeneralActors, so the
 * set after solving minus the set before shows what the win brought. The balloon test fixes the
 * random seed so its count repeats.
 */
package com.welremex.puzzlecarsforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/** Every vehicle of the menu opens, is solved by dragging its parts, and goes back to the menu. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleTest {
    private final Device device = new Device();

    /** Names of the atlas regions that the car pictures (not parts or slots) show now. */
    private Set<String> carPictures() {
        // getAll adds every loaded TextureAtlas to the given array and returns it.
        Array<TextureAtlas> atlases = device.game.getAssetManager().getAll(TextureAtlas.class, new Array<>());
        Set<String> names = new HashSet<>();
        for (GeneralActor actor : Device.all(device.stage(), GeneralActor.class)) {
            // The exact-class check leaves out every subclass of GeneralActor, and hidden actors
            // count for nothing.
            if (actor.getClass() != GeneralActor.class || !actor.isVisible()) {
                continue;
            }
            for (TextureAtlas atlas : atlases) {
                for (TextureAtlas.AtlasRegion region : atlas.getRegions()) {
                    // Regions match by texture and rectangle, since the actor's region need not be
                    // the atlas's own object.
                    if (same(region, actor.region)) {
                        names.add(region.name);
                    }
                }
            }
        }
        return names;
    }

    private static boolean same(TextureRegion a, TextureRegion b) {
        return a.getTexture() == b.getTexture() && a.getRegionX() == b.getRegionX() && a.getRegionY() == b.getRegionY()
                && a.getRegionWidth() == b.getRegionWidth() && a.getRegionHeight() == b.getRegionHeight();
    }

    @Test
    public void everyVehicleOpensFromTheMenuAndIsSolved() {
        device.waitFor(CarBabyPuzzleMenu.class);
        device.frames(2);
        List<String> pictures = new ArrayList<>();
        // The first ScrollPane is taken as the vehicle grid; buttons outside it are left out.
        ScrollPane grid = Device.all(device.stage(), ScrollPane.class).get(0);
        for (ImageButton button : Device.all(device.stage(), ImageButton.class)) {
            if (button.isDescendantOf(grid)) {
                Texture picture = ((TextureRegionDrawable) button.getStyle().imageUp).getRegion().getTexture();
                // The texture's file name is what openFromMenu later finds the button by.
                pictures.add(device.game.getAssetManager().getAssetFileName(picture));
            }
        }
        assertEquals(72, pictures.size());

        Set<Class<?>> opened = new HashSet<>();
        for (String picture : pictures) {
            device.openFromMenu(picture);
            Screen puzzle = device.game.getScreen();
            // Set.add gives false for a screen class already seen, so each picture must open its
            // own puzzle.
            assertTrue(picture, opened.add(puzzle.getClass()));

            Set<String> before = carPictures();
            // Device.all returns a new list, so parts locking during the loop don't disturb it.
            for (CarActor part : Device.all(device.stage(), CarActor.class)) {
                device.dragOnto(part, device.slotOf(part));
                assertFalse(picture + " " + part.getPartName(), part.dragable);
            }
            Set<String> after = carPictures();
            after.removeAll(before);
            // At least one region shown only after solving must have a name ending in 1.
            assertTrue(picture + " shows no finished car", after.stream().anyMatch(name -> name.endsWith("1")));

            device.tap(device.button("menu/back.png"));
            assertTrue(picture, device.game.getScreen() instanceof CarBabyPuzzleMenu);
        }
        assertEquals(72, opened.size());
    }

    /** The cement mixer, first in the menu's grid: eight parts, cement1 to cement8. */
    private CementMixer openCementMixer() {
        device.waitFor(CarBabyPuzzleMenu.class);
        device.openFromMenu("menu/cementmixer1.png");
        return (CementMixer) device.game.getScreen();
    }

    private CarActor part(String name) {
        for (CarActor part : Device.all(device.stage(), CarActor.class)) {
            if (part.getPartName().equals(name)) {
                return part;
            }
        }
        throw new AssertionError(name);
    }

    private void solve() {
        for (CarActor part : Device.all(device.stage(), CarActor.class)) {
            // Locked parts are skipped, so solve also finishes a partly solved puzzle.
            if (part.dragable) {
                device.dragOnto(part, device.slotOf(part));
            }
        }
    }

    @Test
    public void partsLockOnlyOnTheirOwnSlotAndStayOnScreen() {
        openCementMixer();
        CarActor first = part("cement1");
        // Dropped on another part's slot, cement1 stays draggable and ends within one unit of
        // (1040, 90).
        device.dragOnto(first, device.slotOf(part("cement5")));
        assertTrue(first.dragable);
        assertEquals(1040, first.getX(), 1);
        assertEquals(90, first.getY(), 1);

        CarActor second = part("cement2");
        Vector2 grab = device.pointOn(second);
        // The drag ends 400 left and 700 below the grab, past the stage's corner; the part must
        // stay draggable at exactly x 0, y 90 and scale 1.
        device.drag(device.stage(), grab.x, grab.y, grab.x - 400, grab.y - 700);
        device.frames(20);
        assertTrue(second.dragable);
        assertEquals(0, second.getX(), 0);
        assertEquals(90, second.getY(), 0);
        assertEquals(1, second.getScaleX(), 0);

        // Once locked, a drag of 200 right and 100 up must not move the part at all.
        device.dragOnto(first, device.slotOf(first));
        assertFalse(first.dragable);
        float placedX = first.getX();
        float placedY = first.getY();
        grab = device.pointOn(first);
        device.drag(device.stage(), grab.x, grab.y, grab.x + 200, grab.y + 100);
        device.frames(20);
        assertEquals(placedX, first.getX(), 0);
        assertEquals(placedY, first.getY(), 0);
    }

    @Test
    public void balloonsRiseOnlyWhenSolvedStopAt41AndPopWhenTapped() {
        openCementMixer();
        // A fixed seed gives MathUtils.random the same numbers each run, so balloon paths and the
        // count repeat.
        MathUtils.random.setSeed(7);
        for (int i = 0; i < 5; i++) {
            device.frame(0.75f);
        }
        assertTrue(Device.all(device.stage(), BaloonFly.class).isEmpty());

        solve();
        // The time spent solving is not banked: the first balloon comes 0.7 s after the win.
        assertTrue(Device.all(device.stage(), BaloonFly.class).isEmpty());
        // The last drop in solve is followed by 20 frames of 1/30 s, about 0.67 s, under 0.7; this
        // 0.1 s brings it to about 0.77 s, so one balloon is up.
        device.frame(0.1f);
        assertEquals(1, Device.all(device.stage(), BaloonFly.class).size());

        Stage stage = device.stage();
        // An identity set counts each balloon object once, whatever its equals does.
        Set<BaloonFly> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        BaloonFly tapped = null;
        while (tapped == null) {
            device.frame(0.75f);
            for (BaloonFly balloon : Device.all(stage, BaloonFly.class)) {
                seen.add(balloon);
                Vector2 middle = Device.middle(balloon);
                // Only a balloon well inside the stage that a touch really reaches is chosen, so
                // the tap lands on it.
                if (middle.x > 60 && middle.x < 1000 && middle.y > 200 && middle.y < 600 && device.pointOn(balloon) != null) {
                    tapped = balloon;
                }
            }
        }
        device.tap(tapped);
        assertNull(tapped.getStage());

        // 80 more frames of 0.75 s, 60 s in all, gather every balloon that appears; with the
        // popped one they must total 41.
        for (int i = 0; i < 80; i++) {
            seen.addAll(Device.all(stage, BaloonFly.class));
            device.frame(0.75f);
        }
        assertEquals(41, seen.size());
    }

    @Test
    public void backKeyReturnsToTheMenuAndNextOpensTheNextVehicle() {
        openCementMixer();
        // BACK on a puzzle returns to the menu, whereas on the menu it quits.
        device.key(KeyEvent.KEYCODE_BACK);
        assertTrue(device.game.getScreen() instanceof CarBabyPuzzleMenu);

        device.openFromMenu("menu/cementmixer1.png");
        device.tap(device.button("menu/nextround.png"));
        assertTrue(device.game.getScreen() instanceof CowCar);
    }
}
