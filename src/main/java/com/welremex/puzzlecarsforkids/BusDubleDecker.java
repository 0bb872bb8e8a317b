/*
 * Runs one puzzle screen in which the child drags eleven bus pieces onto a faded outline of a
 * double-decker bus. show builds the stage: a background, the outline actor car, eleven invisible
 * CarForce targets laid over it, and eleven half-size draggable CarActor pieces placed around the
 * edges, each with its own touch listener. A piece dropped on its matching target glides into
 * place, is locked and is recorded in flaglist. Once flaglist holds every name, the outline is
 * swapped for the finished image and update starts releasing tappable balloons. The back and next
 * buttons and the device back key stop the voices and switch screens, and dispose tears the actors
 * and atlas down.
 */
package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.ArrayList;

public class BusDubleDecker extends BaseScreen {
 /**
  * Volume for the sound effects; ovazii is played at its default volume instead.
  */
 float VOLUME = 0.7f;
	private final CarPuzzleBaby  carr;
 private Texture backb,backb4;
 private float spawnTimer, spawnInterval;
 private ImageButton back,next;
 private OrthographicCamera camera;
 private TextureRegion carRegion,
                       carPartRegion, carCompleteRegion,
                       shadowRegion,
                       backgroundRegion;
    private GeneralActor background, car, comm;
    private Sound  click, ovazii, whoosh,drop,carvoice;
    private CarForce shadow;

    /**
     * shadowList and carPartList are filled in the same name order, so index k in each refers to
     * the same piece.
     */
    private ArrayList<CarForce> shadowList;
 private TextureAtlas atlas;
 private String[] carNameList;
 private ArrayList<CarActor> flaglist;
 private ArrayList<CarActor> carPartList;
 /**
  * overForce is shared by every part listener and is reset at the start of each touchUp; partIndex
  * is only the counter of the build loop.
  */
 boolean overForce; int partIndex;
 /**
  * Counts spawned balloons; popped balloons leave the stage but stay here, so its size caps the
  * total spawned.
  */
 private Array baloonlist;
 public BusDubleDecker(CarPuzzleBaby carpuzzle) {
  super(carpuzzle);
  carr = carpuzzle;
  create();
 }
 @Override
 public void show() {
  // finishLoading blocks until the atlas is ready. The sounds and textures below are fetched with
  // get, which fails for any asset not already loaded, and only the atlas is queued here.
  carr.getAssetManager().load("2slide/busDubbl.atlas", TextureAtlas.class);
  carr.getAssetManager().finishLoading();

  // The world is h units high and its width keeps the viewWidth:viewHeight ratio; the fixed
  // positions below are in these units.
  mainStage = new Stage(new FitViewport((h * viewWidth/viewHeight), h));
  Gdx.input.setInputProcessor(mainStage);

  // Catching the back key keeps Android from handling it, so update can return to the menu
  // instead.
  Gdx.input.setCatchKey(Input.Keys.BACK, true);

  ovazii = carr.getAssetManager().get("sounds/ovazii.ogg", Sound.class);
  click =  carr.getAssetManager().get("sounds/click.ogg", Sound.class);
  whoosh = carr.getAssetManager().get("sounds/whoosh.ogg", Sound.class);
  carvoice = carr.getAssetManager().get("sounds/carvoice.ogg", Sound.class);

  drop =  carr.getAssetManager().get("sounds/balloon.ogg", Sound.class);

  background = new GeneralActor();
  backgroundRegion = new TextureRegion(carr.getAssetManager().get("background/backgr1.jpg", Texture.class));
  backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
  background.setTexture(backgroundRegion);
  background.setSize(1280,640);
  background.setPosition(0,80);
  mainStage.addActor(background);

  atlas = carr.getAssetManager().get("2slide/busDubbl.atlas", TextureAtlas.class);


  car = new GeneralActor();
  carRegion = atlas.findRegion("busDubbl0");
  carCompleteRegion = atlas.findRegion("busDubbl1");
  carRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
  carCompleteRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
  car.setTexture(carRegion);
  car.setSize(car.getWidth(), car.getHeight());
  car.setPosition(w/2f- car.getWidth()/2f,h/2f- car.getHeight()/2f);
  // The outline stays at 80% opacity until completion sets it to 1.
  car.addAction(Actions.alpha(0.8f));
  mainStage.addActor(car);

  String shadowNameList[] = {
   "uppervan", "uppervan2", "downvan", "downvan2", "downvan3", "weel2","window3","window4","window5","window6", "door"
  };


  shadowList = new ArrayList<CarForce>();
  // Targets start fully transparent but still take part in the overlap tests; each gets a hand-set
  // position over the outline, matched to its name by k.
  for (int k = 0; k < shadowNameList.length; k++) {
   shadow = new CarForce(shadowNameList[k]);
   shadowRegion = atlas.findRegion(shadowNameList[k]);
   shadowRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
   shadow.setTexture(shadowRegion);
   shadow.setOriginCenter();
   shadow.setRectangleBoundary();
   shadow.setSize(shadow.getWidth(),shadow.getHeight());
   shadow.addAction(Actions.alpha(0));
   shadowList.add(shadow);
   mainStage.addActor(shadow);
   if (k==0)shadow.setPosition(287,421);
   if (k==1)shadow.setPosition(663,421);
   if (k==2)shadow.setPosition(257,202);
   if (k==3)shadow.setPosition(557,163);
   if (k==4)shadow.setPosition(789,153);
   if (k==5)shadow.setPosition(284,156);
   if (k==6)shadow.setPosition(294,301);
   if (k==7)shadow.setPosition(439,325);
   if (k==8)shadow.setPosition(306,474);
   if (k==9)shadow.setPosition(657,468);
   if (k==10)shadow.setPosition(872,221);
  }

  // Same names in the same order as shadowNameList, so flaglist reaching this length means every
  // target is filled.
  carNameList= new String[]{"uppervan", "uppervan2", "downvan", "downvan2", "downvan3", "weel2","window3","window4","window5","window6", "door"};

  flaglist = new ArrayList<CarActor>();
  carPartList = new ArrayList<CarActor>();

  partIndex = 0;
  while (partIndex  < carNameList.length ) {
   final CarActor carPart = new CarActor(carNameList[partIndex]);
   carPartRegion = atlas.findRegion(carNameList[partIndex]);
   carPartRegion.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
   carPart.setTexture(carPartRegion);
   // Pieces sit at half size in the tray; scaleTo(2, 2) about the centred origin restores the full
   // size while dragged or once placed. Piece 5 starts already scaled to 2.
   carPart.setWidth(carPart.getWidth()/2);
   carPart.setHeight(carPart.getHeight()/2);
   carPart.setOriginCenter();

if (partIndex==0)  carPart.setPosition(795,115);
   if (partIndex==1)  carPart.setPosition(827,610);
   if (partIndex==2)   carPart.setPosition(1060,340);
   if (partIndex==3)   carPart.setPosition(50,115);
   if (partIndex==4)   carPart.setPosition(50,325);
   if (partIndex==5)    {carPart.setPosition(1088,165); carPart.addAction(Actions.scaleTo(2,2));}
   if (partIndex==6)   carPart.setPosition(286,610);
   if (partIndex==7)   carPart.setPosition(355,115);
   if (partIndex==8)   carPart.setPosition(40,630);
   if (partIndex==9)   carPart.setPosition(397,630);
   if (partIndex==10)   carPart.setPosition(615,610);

   carPartList.add(carPart);
   carPart.setRectangleBoundary();

   carPart.addListener(new InputListener() {
    @Override
    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
     // A locked piece refuses the touch, so it gets no drag or release events.
     if(!carPart.dragable) return false;
     click.play(VOLUME);
     // offsetX/Y is the grab point inside the piece and originalX/Y the stage point, so originalX
     // - offsetX recovers the piece's corner for the bounce-back in touchUp.
     carPart.offsetY=y;
     carPart.offsetX = x;
     carPart.originalX = event.getStageX();
     carPart.originalY=  event.getStageY();

     // The clamp keeps the piece inside the world width and at y >= 90, above the 80-high bottom
     // strip; a piece at y = 60 is moved to 90.
     if (carPart.getX()<0) carPart.setX(0);
     if (carPart.getX()+carPart.getWidth()> w) carPart.setX(w-carPart.getWidth());

     if (carPart.getY()< 90) carPart.setY(90);
     if (carPart.getY()+carPart.getHeight()> h) carPart.setY(  h- carPart.getHeight());
     return true;
    }
    @Override
    public void touchDragged(InputEvent event, float x, float y, int pointer) {
     if(!carPart.dragable) return;
     // Moving by the difference between the current local touch point and the grab offset makes
     // the piece follow the finger without jumping.
     carPart.moveBy(x-carPart.offsetX,y-carPart.offsetY);
     carPart.addAction(Actions.scaleTo(2, 2));
     carPart.toFront();
     if (carPart.getX()<0) carPart.setX(0);
     if (carPart.getX()+carPart.getWidth()> w) carPart.setX(w-carPart.getWidth());

     if (carPart.getY()< 90) carPart.setY(90);
     if (carPart.getY()+carPart.getHeight()> h) carPart.setY(  h- carPart.getHeight());
    }
    @Override
    public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
     // A piece that overlaps only wrong targets bounces back; one dropped on empty space stays
     // where it is and just shrinks to scale 1.
     overForce = false;
     for (CarForce shadow : shadowList) {
      if (carPart.overlaps(shadow,false)) {
       overForce = true;
       carPart.toFront();
       carPart.addAction(Actions.scaleTo(2, 2));
       // A part locks into place only when its getPartIndex equals this shadow's getForceIndex.
       // The return stops the scan at the first such shadow.
       if (carPart.getPartIndex() == shadow.getForceIndex()) {
        // Both origins are centred, so this lines up the centres: with shadow x 287 and originX
        // 100 and a part originX of 40, posx = 100 - 40 + 287 = 347, putting both centres at 387.
        float posx = shadow.getOriginX()-carPart.getOriginX()+shadow.getX();
        float posy = shadow.getOriginY()-carPart.getOriginY()+shadow.getY();
        carPart.dragable=false;
        whoosh.play(VOLUME);
        carPart.addAction(Actions.moveTo(posx,posy,0.3f));
        shadow.addPart(carPart);
        flaglist.add(carPart);
        // Fixed drawing order of the bus layers once a part is placed
        shadowList.get(0).setZIndex(50);
        carPartList.get(0).setZIndex(55);
        shadowList.get(1).setZIndex(80);
        carPartList.get(1).setZIndex(85);
        shadowList.get(2).setZIndex(90);
        carPartList.get(2).setZIndex(95);
        shadowList.get(3).setZIndex(100);
        carPartList.get(3).setZIndex(105);
        shadowList.get(4).setZIndex(150);
        carPartList.get(4).setZIndex(155);
        shadowList.get(5).setZIndex(150);
        carPartList.get(5).setZIndex(155);
        shadowList.get(7).setZIndex(130);
        shadowList.get(8).setZIndex(200);
        shadowList.get(9).setZIndex(200);
        shadowList.get(10).setZIndex(130);
        carPartList.get(7).setZIndex(135);
        carPartList.get(8).setZIndex(205);
        carPartList.get(9).setZIndex(205);
        carPartList.get(10).setZIndex(135);
        // On completion every piece and target fades out and the car pulses to 1.05 and back over
        // one second.
        if (flaglist.size() == carNameList.length) {
         for (CarActor part: carPartList) {
          part.addAction(Actions.alpha(0));
         }
         for (CarForce shadowForce : shadowList) {
          shadowForce.addAction(Actions.alpha(0));
         }
         car.setTexture(carCompleteRegion);
         car.addAction(Actions.sequence(Actions.alpha(1), Actions.scaleTo(1.05f, 1.05f, 0.5f), Actions.scaleTo(1, 1, 0.5f)));
         carvoice.play(VOLUME);
         ovazii.play();
        }
        // Returning skips the bounce-back and the scale reset, so a placed piece keeps scale 2.
        return;
       }
      }
     }
     if (overForce) {
      carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
     }
     carPart.addAction(Actions.scaleTo(1, 1));
     if (carPart.getX()<0) carPart.setX(0);
     if (carPart.getX()+carPart.getWidth()> w) carPart.setX(w-carPart.getWidth());

     if (carPart.getY()< 90) carPart.setY(90);
     if (carPart.getY()+carPart.getHeight()> h) carPart.setY(  h- carPart.getHeight());
    }
   });
   mainStage.addActor(carPart);
   partIndex ++;
  }
  baloonlist = new Array();

  comm = new GeneralActor();
  comm.setTexture(carr.getAssetManager().get("menu/comm.jpg", Texture.class));
  comm.setSize(1280,80);
  comm.setPosition(0,0);
  comm.addAction(Actions.alpha(1));
  mainStage.addActor(comm);

  carr.adsController.showAds(true);
  backb = carr.getAssetManager().get("menu/back.png", Texture.class);
  backb.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
  back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
  back.setSize(80,80);
  back.setPosition(1110, 630);
  back.addListener(new InputListener() {
   @Override
   public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
    click.play(VOLUME);
    return true;
   }
   @Override
   public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
    carvoice.stop();
    ovazii.stop();
    // The voices are stopped so the completion sounds don't carry over into the menu.
    carr.setScreen(new CarBabyPuzzleMenu(carr));
   }
  });
  mainStage.addActor(back);
  backb4 = carr.getAssetManager().get("menu/nextround.png", Texture.class);
  backb4.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
  next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
  next.setSize(80,80);
  next.setPosition(1190, 630);
  next.addListener(new InputListener() {
   @Override
   public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
    click.play(VOLUME);
    return true;
   }
   @Override
   public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
    // Moves on only while the button reports itself checked.
    if (next.isChecked()){
     carvoice.stop();
     ovazii.stop();
     carr.setScreen(new Bycycle(carr));
    }
   }
  });
  mainStage.addActor(next);
  camera = new OrthographicCamera();
  camera.setToOrtho(false, (h * viewWidth/viewHeight), h);
  // The balloon timer starts from zero with one balloon every 0.7 seconds; for example, frames of
  // 0.5 s give 0.5, then 1.0, which spawns and leaves 0.3, then 0.8, which spawns and leaves 0.1.
  spawnTimer = 0;
  spawnInterval = 0.7f;
 }

 @Override
 public void update(float delta) {
  camera. update();

  // Same exit as the back button.
  if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
   carvoice.stop();
   ovazii.stop();
   carr.setScreen(new CarBabyPuzzleMenu(carr));
  }


  // Balloons appear only after every piece is placed, and at most 41 per visit, because baloonlist
  // never shrinks.
  if (flaglist.size()== carNameList.length   && baloonlist.size < 41) {
   spawnTimer += delta;
   if (spawnTimer > spawnInterval) {
    // Subtracting keeps the remainder, and the timer runs only after completion, so balloons
    // appear at the interval.
    spawnTimer -= spawnInterval;
    final BaloonFly b = new BaloonFly(carr);
    b.addListener(new InputListener() {
     @Override
     public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
      // Tapping pops the balloon: it leaves the stage and the balloon sound plays.
      b.remove();
      drop.play(VOLUME);
      return true;
     }
    });
    baloonlist.add(b);
    mainStage.addActor(b);
   }
   // Iterating over a copied array lets actors be removed during the loop; anything whose x passes
   // w or y passes h is dropped, which clears balloons that have flown off.
   for(Actor actor: mainStage.getActors().toArray(Actor.class)){
    if(actor.getX()>w||actor.getY()>h){
     actor.remove();
    }
   }
  }
 }
 @Override
 public  void dispose() {
  background.destroy();
  back.remove();
  int i;
  // Walking backwards means each removal never shifts an index still to be visited.
  for (i = carPartList.size() - 1; i >= 0; --i) {
   carPartList.get(i).destroy();

   carPartList.remove(carPartList.get(i));
  }
  for (i = shadowList.size() - 1; i >= 0; --i) {
   shadowList.get(i).destroy();
   shadowList.remove(shadowList.get(i));
  }
  for (i = flaglist.size() - 1; i >= 0; --i) {
   flaglist.get(i).destroy();
   flaglist.remove(flaglist.get(i));
  }
  // Unloading the atlas means show loads it again on the next visit.
  carr.getAssetManager().unload("2slide/busDubbl.atlas");
  baloonlist.clear();
  mainStage.dispose();
  drop.stop();
  ovazii.stop();
  click.stop();
  carvoice.stop();
 }
}
