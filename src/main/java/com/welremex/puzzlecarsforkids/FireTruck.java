/*
 * Runs a drag-and-drop puzzle in which ten fire-truck pieces are dragged onto invisible target
 * slots laid over a translucent truck outline. show() loads the atlas and builds the background,
 * the outline, ten CarForce targets and ten CarActor pieces, and gives each piece its own
 * listener. A drop snaps a piece into place only when its getPartIndex equals the overlapped
 * target's getForceIndex, and each snapped piece is recorded in flaglist. Once flaglist is as long
 * as carNameList, the pieces and targets are hidden, the finished truck is shown, and update()
 * starts spawning tappable balloons on a timer. The back and next buttons and the Android back key
 * stop the voices and switch screens; dispose() destroys the actors, unloads the atlas and
 * disposes the stage.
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

public class FireTruck extends BaseScreen
{

    /**
     * Volume for the effect sounds; ovazii is the one sound here played without it, at full
     * volume.
     */
    float VOLUME = 0.7f;
    private final CarPuzzleBaby carr;
    private GeneralActor background, car, comm;
    private TextureRegion backgroundRegion, carRegion, name, name2, carDoneRegion;
    private Texture backb, backb4 ;
    private TextureAtlas atlas;
    private ImageButton back, next;
    private OrthographicCamera camera;
	private Sound click, ovazii, whoosh, carvoice, drop;


    /**
     * flaglist holds the snapped pieces, and its size against carNameList.length is the completion
     * test; carPartList holds every piece in index order, which the z-order block in touchUp
     * relies on.
     */
    private ArrayList<CarActor> flaglist, carPartList;
    private String[] carNameList;
    private CarForce shadow;
    private ArrayList<CarForce> shadowList;
    int partIndex;
    private float spawnTimer;
    private float spawnInterval;
    /**
     * Balloons are never taken out of this list, even after removal from the stage, so its size
     * counts every balloon spawned and caps the total.
     */
    private Array baloonlist;
	
    /**
     * Set in touchUp when the dropped piece overlaps any target, matching or not.
     */
    boolean overForce;

    public FireTruck(CarPuzzleBaby carr)
    {
        super(carr);
        this.carr = carr;
		create();
    }

    @Override
    public void show()
    {
        // finishLoading blocks until the atlas is ready, so the get call below succeeds; the
        // sounds and textures fetched with get must already be loaded, because AssetManager.get
        // throws for an asset it does not hold.
        carr.getAssetManager().load("19slide/firecar.atlas", TextureAtlas.class);
        carr.getAssetManager().finishLoading();
        mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight, h));
        Gdx.input.setInputProcessor(mainStage);
        // Catching BACK stops Android from closing the app, so update() can handle the key itself.
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
		
		ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
		click = carr.getAssetManager().get("sounds/click.ogg");
		whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
		carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
		drop = carr.getAssetManager().get("sounds/balloon.ogg");
		
        background = new GeneralActor();
		backgroundRegion = new TextureRegion((Texture) carr.getAssetManager().get("background/backgr1.jpg"));
        backgroundRegion.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        background.setTexture(backgroundRegion);
        background.setSize(1280f, 640f);
        background.setPosition(0,80f);
        mainStage.addActor(background);
		
		atlas = carr.getAssetManager().get("19slide/firecar.atlas");
		
		car = new GeneralActor();
		carRegion = atlas.findRegion("firecar0");
		carDoneRegion = atlas.findRegion("firecar1");
		carRegion.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
		carDoneRegion.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        car.setTexture(carRegion);
        car.setSize(car.getWidth(), car.getHeight());
        car.setPosition(w/2-car.getWidth()/2, h/2-car.getHeight()/2);
        // The outline stays at 80% opacity until the puzzle is complete, when it becomes fully
        // opaque.
        car.addAction(Actions.alpha(0.8f));
        mainStage.addActor(car);
		
		
		String[] carPartNames = new String[]{"ficar1","ficar2","ficar3","ficar4","ficar5","ficar6","ficar7","ficar8","ficar9","ficar10"};
		
		shadowList = new ArrayList<CarForce>();
		// Target i and piece i are built from the same name, which is what lets the index
		// comparison in touchUp pair them.
		for (int i = 0; i < 10; i++)
		{
			shadow = new CarForce(carPartNames[i]);
			name = atlas.findRegion(carPartNames[i]);
			name.getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			shadow.setTexture(name);
			shadow.setOriginCenter();   //otherwise rotation comes not from actual center
			shadow.setRectangleBoundary();
			shadow.setSize(shadow.getWidth(), shadow.getHeight()); 
			// Targets are fully transparent, but they stay on the stage so their boundaries can
			// still be tested for overlap.
			shadow.addAction(Actions.alpha(0f));
			shadowList.add (shadow);
			mainStage.addActor(shadow);
			// Fixed world positions where each piece belongs on the outline.
			if(i==0) shadow.setPosition(261 , 168);
			if(i==1) shadow.setPosition(328 , 390);
			if(i==2) shadow.setPosition(439 , 167);
			if(i==3) shadow.setPosition(541 , 390);
			if(i==4) shadow.setPosition(620 , 213);
			if(i==5) shadow.setPosition(783 , 390);
			if(i==6) shadow.setPosition(922 , 390);
			if(i==7) shadow.setPosition(825 , 214);
			if(i==8) shadow.setPosition(325 , 341);
			if(i==9) shadow.setPosition(715 , 167);
			
		}
		
		carNameList = new String[]{"ficar1","ficar2","ficar3","ficar4","ficar5","ficar6","ficar7","ficar8","ficar9","ficar10"};

        flaglist = new ArrayList<CarActor>();
		carPartList = new ArrayList<CarActor>();
        // The listener captures the final carPart rather than partIndex, because partIndex is a
        // field that ends at 10 after the loop.
        for (partIndex=0; partIndex <carNameList.length; partIndex++)
        {
			
            final CarActor carPart = new CarActor(carNameList[partIndex]);

            name2 = atlas.findRegion(carNameList[partIndex]);
            name2.getTexture().setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
            carPart.setTexture(name2);
			// Pieces start at two-thirds size; scaling by 1.5 when they land over a target brings
			// them back to full size (w/1.5 × 1.5 = w).
			carPart.setWidth(carPart.getWidth()/1.5f);
			carPart.setHeight(carPart.getHeight()/1.5f);
			// The origin is centred after the resize, so both the scaling and the snap target use
			// the reduced size's centre.
			carPart.setOriginCenter();   //otherwise rotation comes not from actual center

			
			// Starting positions around the edges, outside the outline.
			if(partIndex==0) carPart.setPosition(30, 280);
			if(partIndex==1) carPart.setPosition(330, 90);
			if(partIndex==2) carPart.setPosition(1060, 260);
			if(partIndex==3) carPart.setPosition(100, 110);
			if(partIndex==4) carPart.setPosition(1040, 90);
			if(partIndex==5) carPart.setPosition(600, 90);
			if(partIndex==6) carPart.setPosition(825, 90);
			if(partIndex==7) carPart.setPosition(150, 520);
			if(partIndex==8) carPart.setPosition(460, 580);
			if(partIndex==9) carPart.setPosition(910, 580);
			carPartList.add(carPart);
            carPart.setRectangleBoundary();
            carPart.addListener(new InputListener()
                {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
                    {
                        // A piece that has already been snapped returns false, so it receives no
                        // drag or touchUp events.
                        if (!carPart.dragable)
                        {
                            return false;
                        }
						click.play(VOLUME);
                        // offset is the grab point in the piece's local coordinates; touchDragged
                        // moves the piece by the difference, so the grabbed point stays under the
                        // finger.
                        carPart.offsetY = y;
                        carPart.offsetX = x;
                        // Stage coordinates of the touch; subtracting offset later gives the
                        // piece's lower-left corner at grab time.
                        carPart.originalX = event.getStageX();
                        carPart.originalY = event.getStageY();

                        // Clamps keep the piece within 0..w horizontally and 105..h vertically,
                        // above the 80-pixel bar along the bottom.
                        if (carPart.getX() < 0) carPart.setX(0);
                        if ((carPart.getX() + carPart.getWidth()) > w)
                            carPart.setX(w - carPart.getWidth());
                        if (carPart.getY() < 105) carPart.setY(105);
                        if ((carPart.getY() + carPart.getHeight()) > h)
                            carPart.setY(h - carPart.getHeight());

                        return true;
                    }

                    @Override
                    public void touchDragged(InputEvent event, float x, float y, int pointer)
                    {
                        if (!carPart.dragable) return;
                        carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
						// scaleTo without a duration applies at once, on every drag event.
						carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
						carPart.toFront();
						if (carPart.getX() < 0) carPart.setX(0);
                        if ((carPart.getX() + carPart.getWidth()) > w)
                            carPart.setX(w - carPart.getWidth());
                        if (carPart.getY() < 105) carPart.setY(105);
                        if ((carPart.getY() + carPart.getHeight()) > h)
                            carPart.setY(h - carPart.getHeight());
                    }

                    @Override
                    public void touchUp(InputEvent event, float x, float y, int pointer, int button)
                    {
						overForce = false;
                        for (CarForce shad: shadowList)
						{
							
							// The first overlapping target with a matching index snaps the piece
							// and returns; a non-matching overlap only sets overForce and the loop
							// continues.
							if (carPart.overlaps(shad, false))
                        {
							overForce = true;
							carPart.toFront();
							carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
                            if (carPart.getPartIndex() == shad.getForceIndex())
                            {
							// Both origins are centred, so this lines up the two centres; for
							// example, a target at x 261 with originX 50 and a piece with originX
							// 40 gives targetX 271.
							final float targetX = shad.getOriginX() - carPart.getOriginX() + shad.getX();  //must calculate actor's origin
                            final float targetY = shad.getOriginY() - carPart.getOriginY() + shad.getY();
                            // correct target position based on origin of the actor that being dropped

                            carPart.dragable = false;
							whoosh.play(VOLUME);
                            carPart.addAction(Actions.moveTo(targetX, targetY, 0.3f));
							shad.addPart(carPart);

							flaglist.add(carPart);
							// About 25 actors are on the stage here, and every value exceeds that
							// count, so libGDX moves each actor to the end in call order; the
							// pairs finish stacked target 0, piece 0, … target 9, piece 9, above
							// the bar and buttons.
							shadowList.get(0).setZIndex(500);
							carPartList.get(0).setZIndex(550);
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
							shadowList.get(6).setZIndex(150);
							carPartList.get(6).setZIndex(155);
							shadowList.get(7).setZIndex(150);
							carPartList.get(7).setZIndex(155);
							shadowList.get(8).setZIndex(150);
							carPartList.get(8).setZIndex(155);
							shadowList.get(9).setZIndex(150);
							carPartList.get(9).setZIndex(155);
							// Completion test; these alpha actions have no duration, so the pieces
							// and targets vanish immediately.
							if (flaglist.size() == carNameList.length)
							{
								for (CarActor cc : carPartList)
								{
									cc.addAction(Actions.alpha(0f));
								}
								for (CarForce ss : shadowList)
								{
									ss.addAction(Actions.alpha(0f));
								}

								car.setTexture(carDoneRegion);
								car.addAction(Actions.sequence(Actions.alpha(1f), Actions.scaleTo(1.05f, 1.05f, 0.5f), Actions.scaleTo(1f, 1f, 0.5f)));
								carvoice.play(VOLUME);
								ovazii.play();
							}
                            // Returning here skips the return-to-start and the scale reset, so a
                            // snapped piece keeps its 1.5 (full-size) scale.
                            return;
							}
                        }
                        }
						// Only a drop on a wrong target sends the piece back; a drop on empty
						// space leaves it where it was released.
						if (overForce)
						{
							// originalX − offsetX is the piece's position when it was grabbed.
							carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));   //return to original position
						}
						// Restores tray size after a missed drop.
						carPart.addAction(Actions.scaleTo(1f, 1f));
                        if (carPart.getX() < 0) carPart.setX(0);
                        if ((carPart.getX() + carPart.getWidth()) > w)
                            carPart.setX(w - carPart.getWidth());
                        if (carPart.getY() < 105) carPart.setY(105);
                        if ((carPart.getY() + carPart.getHeight()) > h)
                            carPart.setY(h - carPart.getHeight());
                    } 
                });
            mainStage.addActor(carPart);
        }
 
		
		baloonlist = new Array();
		
		comm = new GeneralActor();
        comm.setTexture((Texture) carr.getAssetManager().get("menu/comm.jpg"));
        comm.setSize(1280, 80f);
        comm.setPosition(0,0);
		comm.addAction(Actions.alpha(1f));
        mainStage.addActor(comm);


        
		carr.adsController.showAds(true);

        backb = carr.getAssetManager().get("menu/back.png");
        backb.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        back = new ImageButton(new TextureRegionDrawable(new TextureRegion (backb)));
        back.setSize(80,80);
        back.setPosition(1110,630);
        back.addListener(new InputListener()
			{
				@Override
				public boolean touchDown (InputEvent event, float x, float y, int pointer, int button)
				{
					click.play(VOLUME);
					return true;
				}
				@Override
				public void touchUp (InputEvent event, float x, float y, int pointer, int button)
				{

					// Stops the completion sounds so they do not carry over into the next screen.
					carvoice.stop();
					ovazii.stop();
					carr.setScreen(new CarBabyPuzzleMenu(carr));
				}
			});
        mainStage.addActor(back);
		
		backb4 = carr.getAssetManager().get("menu/nextround.png");
        backb4.setFilter(Texture.TextureFilter.Linear,Texture.TextureFilter.Linear);
        next = new ImageButton(new TextureRegionDrawable(new TextureRegion (backb4)));
        next.setSize(80,80);
        next.setPosition(1190,630);
        next.addListener(new InputListener()
			{
				@Override
				public boolean touchDown (InputEvent event, float x, float y, int pointer, int button)
				{
					click.play(VOLUME);
					return true;
				}
				@Override
				public void touchUp (InputEvent event, float x, float y, int pointer, int button)
				{
					// The screen changes only when the button reports itself as checked.
					if (next.isChecked())
					{

						carvoice.stop();
						ovazii.stop();
						carr.setScreen(new Gruz(carr));
					}
				}
			});
        mainStage.addActor(next);
		
		
		camera = new	OrthographicCamera();
        camera.setToOrtho(false, h*viewWidth/viewHeight, h);
		
		// Balloons come every 0.7 seconds once the truck is complete.
		spawnTimer = 0f;
    	spawnInterval = 0.7f; 

	}

    @Override
    public void update(float delta)
    {
		camera.update();
		

		
		if (Gdx.input.isKeyJustPressed(Input.Keys.BACK))
		{
			carvoice.stop();
			ovazii.stop();
			carr.setScreen(new CarBabyPuzzleMenu(carr));
		}
		
		// The timer advances only after completion, so the first balloon appears 0.7 seconds after
		// the last piece snaps.
		if (flaglist.size() == carNameList.length) spawnTimer +=delta;
		
		// once the truck is complete, spawn balloons and drop the ones that left the screen
		if (flaglist.size() == carNameList.length && baloonlist.size<41)
		{
		if(spawnTimer>spawnInterval)
		{
			// Subtracting the interval, rather than resetting the timer, keeps the cadence. The
			// timer runs only after the truck is complete, so balloons follow at steady intervals.
			spawnTimer -= spawnInterval;
		
			 // Tapping a balloon removes it from the stage and plays the pop sound.
			 final BaloonFly b = new BaloonFly(carr);
			 b.addListener(new InputListener(){
					 @Override
					 public boolean touchDown(InputEvent event, float x, float y, int pointer, int button)
					 {
						 b.remove();
						 drop.play(VOLUME);
						 return true;
					 }
				 });
			 baloonlist.add(b);
			 mainStage.addActor(b);}
		// Iterating over a copied array lets actors be removed without disturbing the stage's
		// child list; any actor whose lower-left corner has passed the right or top edge is
		// removed, not only balloons, and this cleanup runs only while fewer than 41 balloons have
		// spawned.
		for(Actor actor : mainStage.getActors().toArray(Actor.class))
		{ 
		if((actor.getX()>w||actor.getY()>h))
		{actor.remove();}
		}
		}

		 
	}



    @Override
    public void dispose()
    {
		 background.destroy();
		 back.remove();
		
		 for (CarActor ca: carPartList)
		{
			ca.destroy();
		}
		 carPartList.clear();

		 for (CarForce sha: shadowList)
		{
			sha.destroy();
		}
		 shadowList.clear();

		 for (CarActor na: flaglist)
		{
			na.destroy();
		}
		 flaglist.clear();
		// Releases the atlas loaded in show().
		carr.getAssetManager().unload("19slide/firecar.atlas");

		
		 baloonlist.clear();
		 // Disposing the stage also frees its batch; the screen is not usable after this.
		 mainStage.dispose();
		
		
    }


	

}
