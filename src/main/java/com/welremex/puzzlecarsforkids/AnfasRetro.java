/*
 * Runs one car-assembly puzzle screen: a faded car picture in the centre, seven invisible target
 * shadows at fixed spots and seven draggable parts around the edges. show() builds all actors and
 * wires a drag listener to each part. Dropping a part on the shadow whose getForceIndex equals its
 * getPartIndex snaps it centre to centre and locks it; dropping it on any other shadow sends it
 * back. Locked parts collect in flaglist, and once all seven are there the pieces fade, the car
 * switches to its solved image and sounds play. From then on update() spawns tappable balloons,
 * and the back and next buttons or the BACK key leave the screen.
 */
package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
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

public class AnfasRetro extends BaseScreen {

	/**
	 * Used as the loop counter when the parts are built; it is left at 7 afterwards, so the
	 * listeners capture each final part rather than this index.
	 */
	int currentCarIndex;
	private GeneralActor background,car,comm;
	private ImageButton back,next;
	private Texture backb,backb4;
	private TextureAtlas atlas;
	private TextureRegion backgroundRegion,partRegion,shadowRegion,carRegion,carSolvedRegion;
	private Sound click,ovazii,whoosh,carvoice,drop;
	/**
	 * Counts every balloon ever added, including ones tapped away or removed off screen, so it
	 * caps the total spawned rather than how many are visible.
	 */
	private Array baloonlist;
	/**
	 * flaglist holds the parts already snapped; its size reaching carNameList.length is the win
	 * condition checked in touchUp and update.
	 */
	private ArrayList<CarActor> carPartList,flaglist;
	
		private OrthographicCamera camera;
		boolean overForce;
		private ArrayList<CarForce> shadowList;
		private CarForce shadow;
		/**
		 * Shared playback volume for every sound on this screen.
		 */
		float VOLUME=0.7f;
		private float spawnTimer;
		private float spawnInterval;


		private String[] carNameList;

	 private final CarPuzzleBaby carr;

	public AnfasRetro(CarPuzzleBaby current) {
		super(current);
		this.carr=current;
		create();
	}
	
	

		@Override
		public void show() {

			// Only this screen's atlas is loaded here, synchronously; the sounds and textures
			// fetched below with get must already be loaded, or get throws.
			carr.getAssetManager().load("62slide/anfasretro.atlas", TextureAtlas.class);

			carr.getAssetManager().finishLoading();

			mainStage = new Stage(new FitViewport(h*viewWidth/viewHeight,h));
			Gdx.input.setInputProcessor(mainStage);
			// Catching BACK stops the system from handling it, so update() can route it to the
			// menu instead.
			Gdx.input.setCatchKey(Input.Keys.BACK, true);
			
			click=(Sound)carr.getAssetManager().get("sounds/click.ogg");
			ovazii=(Sound)carr.getAssetManager().get("sounds/ovazii.ogg");
			whoosh=(Sound)carr.getAssetManager().get("sounds/whoosh.ogg");
			carvoice=(Sound)carr.getAssetManager().get("sounds/carvoice.ogg");
			drop=(Sound)carr.getAssetManager().get("sounds/balloon.ogg");

			background=new GeneralActor();
			backgroundRegion=new TextureRegion((Texture)carr.getAssetManager().get("background/backgr17.jpg"));
			backgroundRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			
			background.setTexture(backgroundRegion);
			background.setSize(1280, 640);
			background.setPosition(0, 80);
			mainStage.addActor(background);


			

			atlas=(TextureAtlas)carr.getAssetManager().get("62slide/anfasretro.atlas");
			
			car=new GeneralActor();
			carRegion=atlas.findRegion("anfasretro0");
			carSolvedRegion=atlas.findRegion("anfasretro1");
			carRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			carSolvedRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);

			
			car.setTexture(carRegion);
			car.setSize(car.getWidth(),car.getHeight());
			car.setPosition(w/2-car.getWidth()/2, h/2-car.getHeight()/2);
			// The unsolved car stays at 0.8 alpha until the puzzle is complete, when it is raised
			// to 1.
			car.addAction(Actions.alpha(0.8f));
			mainStage.addActor(car);

			
			String[] arr = new String[] {"anfas1","anfas2","anfas3","anfas4","anfas5","anfas6","anfas7"}; 

			 shadowList =new ArrayList<CarForce>();
			for (int j = 0; j < 7; j++) {
				shadow=new CarForce(arr[j]);
				shadowRegion=atlas.findRegion(arr[j]);
				shadowRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
				shadow.setTexture(shadowRegion);
				shadow.setOriginCenter();
				shadow.setRectangleBoundary();
				shadow.setSize(shadow.getWidth(), shadow.getHeight());
				
				// Shadows are fully transparent: they only serve as drop targets and snap anchors.
				shadow.addAction(Actions.alpha(0f));
				shadowList.add(shadow);
				
				mainStage.addActor(shadow);
				
				// Each shadow index has its own fixed slot on the car; part j must land on shadow
				// j.
				if(j==0){
					shadow.setPosition(269, 180);
					}
				if(j==1){
					shadow.setPosition(271, 318);
					}
				if(j==2){
					shadow.setPosition(547, 448);
					}
				if(j==3){
					shadow.setPosition(774, 448);
					}
				if(j==4){
					shadow.setPosition(602, 173);
					}
				if(j==5){
					shadow.setPosition(602, 332);
					}
				if(j==6){
					shadow.setPosition(848, 276);
					}

			
			}

			 carNameList = new String[] {"anfas1","anfas2","anfas3","anfas4","anfas5","anfas6","anfas7"}; 

			flaglist = new ArrayList<CarActor>();
			carPartList =new ArrayList<CarActor>();

					///initialization of the draggable parts

			for (currentCarIndex = 0; currentCarIndex < carNameList.length; currentCarIndex++) {
				final CarActor part = new CarActor(carNameList[currentCarIndex]);
				
				
				partRegion=atlas.findRegion(carNameList[currentCarIndex]);
				partRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
				part.setTexture(partRegion);
				part.setWidth(part.getWidth());
				part.setHeight(part.getHeight());
				part.setOriginCenter();
				// Starting spots around the car; the same index j links each part to the shadow
				// built with the same name.
				if(currentCarIndex==0){
				part.setPosition(752, 548);
				}
				if(currentCarIndex==1){
				part.setPosition(62,560);
				}
				if(currentCarIndex==2){
				part.setPosition(553,90);
				}
				if(currentCarIndex==3){
				part.setPosition(64, 315);
				}
				if(currentCarIndex==4){
					part.setPosition(968, 90);
					}
				if(currentCarIndex==5){
					part.setPosition(54, 110);
					}
				if(currentCarIndex==6){
					part.setPosition(1068, 281);
					}

				carPartList.add(part);

				
				part.setRectangleBoundary();

		
		part.addListener(new InputListener(){

			@Override
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				// A snapped part has dragable false, so returning false here means it gets no
				// touchUp and can never be added to flaglist twice.
				if(!part.dragable) return false;

				click.play(VOLUME);
				
				 // x and y are local to the part, so they record where inside the part it was
				 // grabbed.
				 part.offsetY = y;
				 part.offsetX = x;

				 // Stage coordinates of the touch; touchUp subtracts the local offset to get back
				 // the part's position at grab time, e.g. touch at stage x 800 with local x 48
				 // gives 752.
				 part.originalX=event.getStageX();
				 part.originalY=event.getStageY();

				// Keeps the part inside the screen horizontally and above y 90, which clears the
				// 80-pixel bottom panel.
				if(part.getX()<0)part.setX(0);
				if(part.getX()+part.getWidth()>w)part.setX(w-part.getWidth());
				if(part.getY()<90)part.setY(90);
				if(part.getY()+part.getHeight()>h)part.setY(h-part.getHeight());

				return true; // if return false  no drag been done
				
			}

			@Override
			public void touchDragged (InputEvent event, float x, float y, int pointer) {
				
				if(!part.dragable) return;
				
				// Moving by the difference from the grab offset keeps the grabbed point under the
				// finger.
				part.moveBy(x - part.offsetX, y - part.offsetY);
				part.addAction(Actions.scaleTo(1.1f,1.1f));
				part.toFront();
				
				if(part.getX()<0)part.setX(0);
				if(part.getX()+part.getWidth()>w)part.setX(w-part.getWidth());
				if(part.getY()<90)part.setY(90);
				if(part.getY()+part.getHeight()>h)part.setY(h-part.getHeight());
			}



			@Override
			public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
				
				// Set when the part overlaps any shadow, whether or not it is the matching one.
				overForce=false;
				
			for (CarForce s : shadowList) {
			
			  // Checks every shadow in order, so a part overlapping several is handled at the
			  // first one found.
			  if(part.overlaps(s, false)){
				  
				  overForce=true;
				  
				 
				 part.toFront();
				 part.addAction(Actions.scaleTo(1f,1f));

					// Origins were set to the centres, so the target lines up the centres: a
					// shadow at x 269 with width 100 and a part with width 120 gives 269 + 50 - 60
					// = 259.
					if (part.getPartIndex() == s.getForceIndex()) {
						//calculating snap point of snapping part
						float targetX = (s.getOriginX() - part.getOriginX() + s.getX());
										 
						float targetY = (s.getOriginY() - part.getOriginY() + s.getY());
										 
						//the snapped part can no longer be dragged
				 		part.dragable=false;
				 		

						whoosh.play(VOLUME);

				 		part.addAction(Actions.moveTo(targetX, targetY, .3f));
					   	// Also added to flaglist, so its size counts the parts snapped so far.
					   	s.addPart(part);
					   	
					   	flaglist.add(part);
						((CarForce)shadowList.get(0)).setZIndex(500);
						((CarActor)carPartList.get(0)).setZIndex(550);
						((CarForce)shadowList.get(1)).setZIndex(80);
						((CarActor)carPartList.get(1)).setZIndex(85);
						((CarForce)shadowList.get(2)).setZIndex(90);
						((CarActor)carPartList.get(2)).setZIndex(95);
						((CarForce)shadowList.get(3)).setZIndex(100);
						((CarActor)carPartList.get(3)).setZIndex(105);
						((CarForce)shadowList.get(4)).setZIndex(150);
						((CarActor)carPartList.get(4)).setZIndex(155);
						((CarForce)shadowList.get(5)).setZIndex(150);
						((CarActor)carPartList.get(5)).setZIndex(155);
						((CarForce)shadowList.get(6)).setZIndex(150);
						((CarActor)carPartList.get(6)).setZIndex(155);
						
						// All seven parts are locked: hide the pieces and show the solved car
						// instead.
						if(flaglist.size()==carNameList.length){ 
							
							for (CarActor a : carPartList) {
								a.addAction(Actions.alpha(0f));
						}

							for (CarForce t : shadowList) {
								t.addAction(Actions.alpha(0f));
						}


							car.setTexture(carSolvedRegion);
							car.addAction(Actions.sequence(   
									
									Actions.alpha(1f),
									Actions.scaleTo(1.05f, 1.05f, 0.5f),
									Actions.scaleTo(1f, 1f, 0.5f)

									));

							carvoice.play(VOLUME);	
							ovazii.play(VOLUME);	
							

							
						}
						

				   	// Returning here skips the send-back and clamping below, so the snap move runs
				   	// alone.
				   	return;
					}

			   }
			}
				
				// Dropped on a wrong shadow: the part slides back to where it was when grabbed.
				// Dropped on empty space, it stays where it is.
				if(overForce){
				 part.addAction(Actions.moveTo(part.originalX-part.offsetX, part.originalY-part.offsetY, .5f));
				}
				part.addAction(Actions.scaleTo(1f,1f));

					if(part.getX()<0)part.setX(0);
					if(part.getX()+part.getWidth()>w)part.setX(w-part.getWidth());
					if(part.getY()<90)part.setY(90);
					if(part.getY()+part.getHeight()>h)part.setY(h-part.getHeight());
			}

			});
	mainStage.addActor(part);
			}
			
			
			/////baloon

			baloonlist=new Array<>();
		
			/////bottom panel behind the ad banner
			
			comm=new GeneralActor();
			comm.setTexture((Texture)carr.getAssetManager().get("menu/comm.jpg"));
			comm.setSize(1280, 80);
			comm.setPosition(0, 0);
			comm.addAction(Actions.alpha(1f));
			mainStage.addActor(comm);

			// The panel above fills the 80-pixel strip at the bottom of the screen under the ad
			// banner.
			carr.adsController.showAds(true);

			backb=(Texture)carr.getAssetManager().get("menu/back.png");
			backb.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			back=new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
			back.setSize(80, 80);
			back.setPosition(1110, 630);
			back.addListener(new InputListener(){
				@Override
				public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
					click.play(VOLUME);
					return true;
				}

				@Override
				public void touchUp (InputEvent event, float x, float y, int pointer, int button) {

					// The completion sounds are stopped so they do not carry over into the next
					// screen.
					carvoice.stop();
					ovazii.stop();

					carr.setScreen(new CarBabyPuzzleMenu(carr));
				}
			});
			mainStage.addActor(back);


			backb4=(Texture)carr.getAssetManager().get("menu/nextround.png");
			backb4.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			next=new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
			next.setSize(80, 80);
			next.setPosition(1190, 630);
			next.addListener(new InputListener(){
				@Override
				public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
					click.play(VOLUME);
					return true;
				}

				@Override
				public void touchUp (InputEvent event, float x, float y, int pointer, int button) {
					
					// The next screen is opened only when the button reports checked at release.
					if(next.isChecked()){

						carvoice.stop();
						ovazii.stop();

						carr.setScreen(new BelGruz(carr));

					}
				}
			});

			mainStage.addActor(next);


		///camera creation
			
			camera = new OrthographicCamera();
			camera.setToOrtho(false,h*viewWidth/viewHeight,h);

			// The timer starts at zero and only runs after completion, so the first balloon
			// appears 0.7 seconds after the last part snaps.
			spawnTimer = 0;
			spawnInterval=0.7f;




	
		}

		@Override
		public void update(float delta) {

		

			///camera update
			
			camera.update();

			// Same exit as the back button, including stopping the completion sounds.
			if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {

				carvoice.stop();
				ovazii.stop();

				carr.setScreen(new CarBabyPuzzleMenu(carr));
				
			}

			/////baloon appearing
			if (flaglist.size() == carNameList.length) spawnTimer += delta;

			// At most 41 balloons are spawned in total, because baloonlist never shrinks.
			if(flaglist.size()==carNameList.length && baloonlist.size<41){
				
				if (spawnTimer > spawnInterval) {
					// Subtracting instead of resetting keeps the overshoot: with 0.75 seconds
					// accumulated, one balloon spawns and 0.05 seconds carry into the next
					// interval.
					spawnTimer -= spawnInterval;
					 
					final BaloonFly b=new BaloonFly(carr);
					b.addListener(new InputListener(){
						@Override
						public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
							// Tapping a balloon removes it from the stage but not from baloonlist.
							b.remove();
							drop.play(VOLUME);
							return true;
						}

					});


					baloonlist.add(b);					
					mainStage.addActor(b);
				}
				

				// A copy of the actor array is iterated so actors can be removed during the loop;
				// any actor past the right or top edge is removed, not only balloons.
				for (Actor a : mainStage.getActors().toArray(Actor.class)) {
					if(a.getX()>w||a.getY()>h){
					a.remove();
					}

				}
			}


		}

		
		@Override
		public void dispose() {
			
			background.destroy();
			back.remove();
			for (CarActor p : carPartList) {
					p.destroy();
			}
			carPartList.clear();
			
		

			for (CarForce c : shadowList) {
				
				c.destroy();
			}
			shadowList.clear();

			for (CarActor g : flaglist) {
				g.destroy();
			}
			flaglist.clear();

			// Unloads only the atlas this screen loaded in show(); the shared sounds and textures
			// stay loaded.
			carr.getAssetManager().unload("62slide/anfasretro.atlas");
			baloonlist.clear();
			mainStage.dispose();

			
		}
	
}
