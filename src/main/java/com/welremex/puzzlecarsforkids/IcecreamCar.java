/*
 * Runs a drag-and-drop puzzle screen in which thirteen ice-cream-car pieces are dropped onto
 * invisible outlines placed around a faded car picture. show() builds everything: the background,
 * the car, the target outlines (CarForce), the draggable pieces (CarActor) with their touch
 * listeners, the bottom bar and the navigation buttons. Each correct drop adds the piece to
 * flaglist. When flaglist holds all thirteen, the touchUp handler swaps in the finished car, and
 * update() then starts spawning tappable balloons. dispose() releases the actors, the atlas and
 * the stage.
 */
package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Input.Keys;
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

public class IcecreamCar extends BaseScreen {

	/**
	 * Used by every sound played here except the final ovazii.play(), which plays at default
	 * volume.
	 */
	float VOLUME = 0.7f;
	private final CarPuzzleBaby carr;
	private Texture backb,backb4;
	private GeneralActor background;
	private TextureRegion backgroundRegion;
	private ImageButton back,next;
	private ArrayList<CarActor> carPartList;
	private String[] carNameList;
	/**
	 * Kept as a field only because the piece-building loop in show() uses it as its counter.
	 */
	int carPartIndex;
	private ArrayList<CarForce> shadowList;
	private TextureAtlas atlas;
	private TextureRegion name2;
	/**
	 * Set by touchUp when the released piece overlaps any outline; it decides whether a wrong drop
	 * springs back.
	 */
	boolean overForce;
	private Sound ovazii,click,whoosh;
	/**
	 * Collects each correctly placed piece; its size reaching carNameList.length is the win
	 * condition checked in touchUp and update.
	 */
	private ArrayList<CarActor> flaglist;
	private TextureRegion name;
	private CarForce shadow;
	private TextureRegion carTextureStart;
	private TextureRegion carTextureWin;
	private GeneralActor car,comm;
	private Array baloonlist;
	private float spawnTimer;
	private OrthographicCamera camera;
	private float spawnInterval;
	private Sound carvoice;
	private Sound drop;


	public IcecreamCar(CarPuzzleBaby carr) {
		super(carr);
		this.carr = carr;
		create();
	}
	
	@Override
	public void show() {
	    // finishLoading blocks until the atlas is ready, so the atlas lookup further down cannot
	    // fail for lack of loading.
	    carr.getAssetManager().load("16slide/icecreamcar.atlas",TextureAtlas.class);
	    carr.getAssetManager().finishLoading();
	    mainStage = new Stage(new FitViewport(h * viewWidth / viewHeight, h));
		Gdx.input.setInputProcessor(mainStage);
		Gdx.input.setCatchKey(Keys.BACK, true);
		// загрузка звуков
		ovazii = carr.getAssetManager().get("sounds/ovazii.ogg");
		click = carr.getAssetManager().get("sounds/click.ogg");
		whoosh = carr.getAssetManager().get("sounds/whoosh.ogg");
		carvoice = carr.getAssetManager().get("sounds/carvoice.ogg");
		drop = carr.getAssetManager().get("sounds/balloon.ogg");
		
		background = new GeneralActor();
	    backgroundRegion = new TextureRegion(carr.getAssetManager().get("background/backgr1.jpg",Texture.class));
	    backgroundRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    background.setTexture(backgroundRegion);
	    background.setSize(1280, 640);
	    background.setPosition(0, 80);
	    mainStage.addActor(background);

	    atlas = carr.getAssetManager().get("16slide/icecreamcar.atlas", TextureAtlas.class);

	    //автомобиль
	    car = new GeneralActor();
	  	carTextureStart = atlas.findRegion("icecreamcar0");
	  	carTextureWin = atlas.findRegion("icecreamcar1");
	  	carTextureStart.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
	  	carTextureWin.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
	  	car.setTexture(carTextureStart);
	  	car.setSize(car.getWidth(), car.getHeight());
	  	car.setPosition(w / 2f - car.getWidth() / 2f, h / 2f - car.getHeight() / 2f);
	  	// A translucent car serves as the guide picture; the win branch later sets alpha back to 1
	  	// with the finished texture.
	  	car.addAction(Actions.alpha(0.8f));
	  	mainStage.addActor(car);
	    
		String[] frmName = new String[] {
				"ice1",
				"ice2",
				"ice3",
				"ice4",
				"ice5",
				"ice6",
				"ice7",
				"ice8",
				"ice9",
				"ice10",
				"ice11",
				"ice12",
				"ice13",
				};

		// Targets start fully transparent, so only the faded car shows where pieces go. Outline i
		// gets the same name as piece i, and touchUp snaps a piece only when getPartIndex equals
		// the outline's getForceIndex.
		shadowList = new ArrayList<CarForce>();
		// массива каркаса автомобиля
		for (int i = 0; i < 13; i++) {
			shadow = new CarForce(frmName[i]);
			name = atlas.findRegion(frmName[i]);
			name.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			shadow.setTexture(name);
			shadow.setOriginCenter();
			shadow.setRectangleBoundary();
			shadow.setSize(shadow.getWidth(), shadow.getHeight());
			shadow.addAction(Actions.alpha(0));
			shadowList.add(shadow);
			mainStage.addActor(shadow);
			if(i == 0) {
				shadow.setPosition(263, 394);
			}
			if(i == 1) {
				shadow.setPosition(426, 349);
			}
			if(i == 2) {
				shadow.setPosition(555, 413);
			}
			if(i == 3) {
				shadow.setPosition(555, 207);
			}
			if(i == 4) {
				shadow.setPosition(674, 206);
			}
			if(i == 5) {
				shadow.setPosition(674, 370);
			}
			if(i == 6) {
				shadow.setPosition(799, 168);
			}
			if(i == 7) {
				shadow.setPosition(906, 168);
			}
			if(i == 8) {
				shadow.setPosition(799, 310);
			}
			if(i == 9) {
				shadow.setPosition(263, 212);
			}
			if(i == 10) {
				shadow.setPosition(426, 183);
			}
			if(i == 11) {
				shadow.setPosition(752, 328);
			}
			if(i == 12) {
				shadow.setPosition(442, 164);
			}
		}

		carNameList = new String[] {
				"ice1",
				"ice2",
				"ice3",
				"ice4",
				"ice5",
				"ice6",
				"ice7",
				"ice8",
				"ice9",
				"ice10",
				"ice11",
				"ice12",
				"ice13",
				};
		// массив на выигрышь
		flaglist = new ArrayList<CarActor>();
		carPartList = new ArrayList<CarActor>();
		//вызов деталей автомобиля
		for(carPartIndex = 0; carPartIndex < carNameList.length; carPartIndex++) {
	  		final CarActor carPart = new CarActor(carNameList[carPartIndex]);
	  		 name2 = atlas.findRegion(carNameList[carPartIndex]);
	  		name2.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
			carPart.setTexture(name2);
			// Pieces rest at two-thirds size. For example, a 150-wide region becomes 100 wide, and
			// the 1.5 scale applied on a correct drop brings it back to 150, the size of its
			// outline.
			carPart.setWidth(carPart.getWidth() / 1.5f);
			carPart.setHeight(carPart.getHeight() / 1.5f);
			carPart.setOriginCenter();
			if(carPartIndex == 0) {
				carPart.setPosition(30, 280);
			}
			if(carPartIndex == 1) {
				carPart.setPosition(330, 90);
			}
			if(carPartIndex == 2) {
				carPart.setPosition(480, 600);
			}
			if(carPartIndex == 3) {
				carPart.setPosition(100, 110);
			}
			if(carPartIndex == 4) {
				carPart.setPosition(1040, 90);
			}
			if(carPartIndex == 5) {
				carPart.setPosition(600, 90);
			}
			if(carPartIndex == 6) {
				carPart.setPosition(40, 470);
			}
			if(carPartIndex == 7) {
				carPart.setPosition(260, 580);
			}
			if(carPartIndex == 8) {
				carPart.setPosition(1060, 300);
			}
			if(carPartIndex == 9) {
				carPart.setPosition(910, 580);
			}
			if(carPartIndex == 10) {
				carPart.setPosition(70, 580);
			}
			if(carPartIndex == 11) {
				carPart.setPosition(769, 90);
			}
			if(carPartIndex == 12) {
				carPart.setPosition(720, 590);
			}
			carPartList.add(carPart);
			carPart.setRectangleBoundary();
			carPart.addListener(new InputListener() {
				// по нажатию
				public boolean touchDown(InputEvent e, float xx, float yy, int pointer, int button) {
					// Returning false for a placed piece means this listener does not receive the
					// drag and up events for that touch.
					if (! carPart.dragable) {
						return false;
					} else {
						click.play(VOLUME);
					}

					// The local touch point is stored so dragging keeps the grabbed spot under the
					// finger, and the stage point is stored so a wrong drop can return the piece.
					carPart.offsetY =  yy;
					carPart.offsetX = xx;
					carPart.originalX = e.getStageX();
					carPart.originalY = e.getStageY();
					// Keeps the piece within x from 0 to w minus its width and y from 110 to h
					// minus its height. The same clamp is repeated after every drag and release.
					if (carPart.getX() < 0) {
						carPart.setX(0);
					}
					if (carPart.getX() + carPart.getWidth() > w) {
						carPart.setX(w - carPart.getWidth());
					}
					if (carPart.getY() < 110) {
						carPart.setY(110);
					}
					if (carPart.getY() + carPart.getHeight() > h) {
						carPart.setY(h - carPart.getHeight());
					}
					return true;
				}
				// перетаскивание детали
				@Override
				public void touchDragged(InputEvent event, float x, float y, int pointer) {
					if (! carPart.dragable) {
						return;
					}
					// Moves by the finger's offset from the grab point. For example, grabbed at
					// local (20, 30), if the finger is now at local (25, 28) the piece moves by
					// (5, -2).
					carPart.moveBy(x - carPart.offsetX, y - carPart.offsetY);
					carPart.addAction(Actions.scaleTo(1.6f, 1.6f));
					carPart.toFront();
					// проверка границ камеры, чтобы не убегали за экран
					if (carPart.getX() < 0) {
						carPart.setX(0);
					}
					if (carPart.getX() + carPart.getWidth() > w) {
						carPart.setX(w - carPart.getWidth());
					}
					if (carPart.getY() < 110) {
						carPart.setY(110);
					}
					if (carPart.getY() + carPart.getHeight() > h) {
						carPart.setY(h - carPart.getHeight());
					}
				}
				// анаматор отпускания
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {

					overForce = false;

					// Only the first overlapping outline with a matching index counts; the return
					// inside stops the loop, so a placed piece skips the bounce-back and the final
					// scale reset.
					for (final CarForce target: shadowList) {
						if (carPart.overlaps(target, false)) {
							overForce = true;

							carPart.toFront();
							carPart.addAction(Actions.scaleTo(1.5f, 1.5f));
							// проверка позиций
							if (carPart.getPartIndex() == target.getForceIndex()) {

								// Aligns the piece's origin with the outline's origin. For
								// example, an outline at x 263 with originX 60 and a piece with
								// originX 40 gives targetX 283.
								float targetX = target.getOriginX() - carPart.getOriginX() + target.getX();
								float targetY = target.getOriginY() - carPart.getOriginY() + target.getY();
								carPart.dragable = false;
								whoosh.play(VOLUME);
								carPart.addAction(Actions.moveTo(targetX, targetY, 0.3f));
								target.addPart(carPart);
								flaglist.add(carPart);
								// Reapplies a fixed stacking order after every placement. In the
								// stage, a z-index beyond the child count moves the actor to the
								// end, so for the large values the order of these calls decides
								// what ends up on top.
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
								shadowList.get(10).setZIndex(150);
								carPartList.get(10).setZIndex(155);
								shadowList.get(11).setZIndex(150);
								carPartList.get(11).setZIndex(155);
								shadowList.get(12).setZIndex(150);
								carPartList.get(12).setZIndex(155);
								// выигрышь
								if (flaglist.size() == carNameList.length) {
									// Hides all pieces and outlines so that only the finished car
									// texture remains visible.
									for (CarActor ndl: carPartList) {
										ndl.addAction(Actions.alpha(0));
									}
									for (CarForce nd: shadowList) {
										nd.addAction(Actions.alpha(0));
									}

									car.setTexture(carTextureWin);
									car.addAction(Actions.sequence(Actions.alpha(1),Actions.scaleTo(1.05f,1.05f,0.5f),Actions.scaleTo(1f, 1f, 0.5f)));
									carvoice.play(VOLUME);
									ovazii.play();
								}
								return;
							}

						}
					}

					// A piece dropped on a wrong outline slides back to where it sat when touched:
					// the stage touch point minus the local grab offset. A piece dropped on empty
					// space stays where it was released.
					if (overForce) {
						carPart.addAction(Actions.moveTo(carPart.originalX - carPart.offsetX, carPart.originalY - carPart.offsetY, 0.5f));
					}
					// Undoes the drag enlargement; it is added after a wrong-outline drop's 1.5
					// scale, so that drop also ends at normal size.
					carPart.addAction(Actions.scaleTo(1f, 1f));


					// проверка границ камеры, чтобы не убегали за экран
					if (carPart.getX() < 0) {
						carPart.setX(0);
					}
					if (carPart.getX() + carPart.getWidth() > w) {
						carPart.setX(w - carPart.getWidth());
					}
					if (carPart.getY() < 110) {
						carPart.setY(110);
					}
					if (carPart.getY() + carPart.getHeight() > h) {
						carPart.setY(h - carPart.getHeight());
					}
				}

			});

			mainStage.addActor(carPart);

		}

		baloonlist = new Array();
			

			    // A strip 80 high along the bottom, shown together with the ads call; pieces are
			    // held above it by the y clamp at 110.
			    comm = new GeneralActor();
				comm.setTexture((Texture)carr.getAssetManager().get("menu/comm.jpg"));
				comm.setSize(1280, 80);
				comm.setPosition(0,0);
				comm.addAction(Actions.alpha(1));
				mainStage.addActor(comm);
				carr.adsController.showAds(true);
				

	    // кнопочка назад
			backb = (Texture)carr.getAssetManager().get("menu/back.png");
			backb.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			back = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb)));
			back.setSize(80, 80);
			back.setPosition(1110,630);
			back.addListener(new InputListener(){
				@Override
				public boolean touchDown(InputEvent e, float x, float y,
										 int pointer, int button) {
					click.play(VOLUME);
					return true;
				}
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					// Stops the win sounds so they do not keep playing over the menu screen.
					carvoice.stop();
					ovazii.stop();
					carr.setScreen(new CarBabyPuzzleMenu(carr));
				}
			});
			mainStage.addActor(back);
			// кнопочка далее
			backb4 = (Texture)carr.getAssetManager().get("menu/nextround.png");
			backb4.setFilter(TextureFilter.Linear, TextureFilter.Linear);
				next = new ImageButton(new TextureRegionDrawable(new TextureRegion(backb4)));
			next.setSize(80, 80);
			next.setPosition(1190,630);
			next.addListener(new InputListener(){
				@Override
				public boolean touchDown(InputEvent e, float x, float y,
										 int pointer, int button) {
					click.play(VOLUME);
					return true;
				}
				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer,
									int button) {
					// Navigation to the next puzzle happens only when the button reports itself
					// checked at release.
					if(next.isChecked()) {
						carvoice.stop();
						ovazii.stop();
						carr.setScreen(new Kabluk(carr));
					}
				}
			});
			mainStage.addActor(next);
			
			camera = new OrthographicCamera();
			// Sized with the same width and height as the stage viewport.
			camera.setToOrtho(false, h * viewWidth / viewHeight, h);
			spawnTimer=0;
		    spawnInterval = 0.7f;
	}
	@Override
	public void update(float deltaT) {
		camera.update();
		// Works because show() asked the input system to catch the BACK key; it does the same as
		// the on-screen back button.
		if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
			carvoice.stop();
			ovazii.stop();
			carr.setScreen(new CarBabyPuzzleMenu(carr));
		}

		
		 // The timer runs only once the puzzle is solved, so balloons spawn one interval apart.
		 if (flaglist.size() == carNameList.length) spawnTimer += deltaT;
		// baloonlist is only added to before dispose, and popped balloons are just removed from
		// the stage, so at most 41 balloons are ever created.
		if(flaglist.size() == carNameList.length && baloonlist.size < 41) {
			
		if (spawnTimer > spawnInterval) {
            // Subtracting keeps the leftover time. For example, at 0.016 per frame the timer
            // reaches 0.704 after 44 frames, a balloon spawns, and 0.004 carries over.
            spawnTimer -= spawnInterval;
            final BaloonFly balloon=new BaloonFly(carr);
            
            balloon.addListener(new InputListener() {
				
				 @Override
	                public boolean touchDown(InputEvent event, float imageX, float imageY, int pointer, int button) {
	                  // Tapping removes the balloon from the stage only; it stays counted in
	                  // baloonlist.
	                  balloon.remove();
	                  drop.play(VOLUME);
	                            return true;
	                }
			});
            baloonlist.add(balloon);
			mainStage.addActor(balloon);
            }
		
    
    // Iterates a copy of the actor list, so removing actors does not disturb the loop. This sweep
    // runs only while the balloon cap has not been reached, and it removes any actor past the
    // right or top edge.
    for (Actor ndl: mainStage.getActors().toArray(Actor.class)) {
			if (ndl.getX() > w || ndl.getY() > h) {
				ndl.remove();
		  }
    }
    }
	}
	
	@Override
	public void dispose() {
		background.destroy();
		back.remove();
		for(CarActor m : carPartList) {
			m.destroy();
			}
		carPartList.clear();
		for(CarForce d : shadowList) {
		d.destroy();
		}
		shadowList.clear();
		for(CarActor i : flaglist) {
			i.destroy();
		}
		flaglist.clear();
		// Unloading the atlas frees the textures behind every region taken from it, so the screen
		// needs show() again before it can draw.
		carr.getAssetManager().unload("16slide/icecreamcar.atlas");
		baloonlist.clear();
		mainStage.dispose();
	    }
}
