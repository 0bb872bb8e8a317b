/*
 * A balloon actor rises from the bottom while swaying sideways, with its speed, sway and starting
 * column picked at random in the constructor. act recomputes the position from the total elapsed
 * time each frame rather than moving the balloon step by step. Until the first act it sits
 * off-screen at -500, -500.
 */
package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

import java.util.Arrays;
import java.util.Collections;

public class BaloonFly extends GeneralActor {

	public float amplitude;
	public float speed;
	public float frequency;

	public float time;
	public float initialOffset;
	private final CarPuzzleBaby carr;
	private TextureRegion region;

	private TextureAtlas atlas2;


	public BaloonFly(CarPuzzleBaby carr) {
		this.carr = carr;
		// The sway is 5 to 110 units, the rise speed 120 to 240 units per second, and the
		// frequency 0.25 to 1.
		this.amplitude = MathUtils.random(0.1f, 2.2f) * 50f;
		this.speed = MathUtils.random(1f, 2f) * 120f; 
		this.frequency = MathUtils.random(0.5f, 2f) * 0.5f; 

		this.time = 0;

		this.initialOffset = MathUtils.random(-0.5f, 4.2f) * 350f;

		atlas2 = (TextureAtlas) carr.getAssetManager().get("menu/balloonatlas.atlas");
		String[] balloonNames = {"ab1", "ab2", "ab3", "ab4", "ab5", "ab6", "ab7", "ab8", "ab9", "ab10", "ab11", "ab12", "ab13", "ab14", "ab15", "ab16", "ab17", "ab18", 
				"ab19", "ab20", "ab21", "ab22", "ab23"};
		
		// Shuffling the names and then setting each region in turn leaves the last one in shuffled
		// order, so each balloon shows a randomly chosen image.
		Collections.shuffle(Arrays.asList(balloonNames));

		for (int i = 0; i < 23; i++) {
			
			region = atlas2.findRegion(balloonNames[i]);

			setTexture(region);
			setPosition(-500f, -500f);
			setZIndex(1000);
		      }
		}

	@Override
	public void act(float deltaTime) {
		super.act(deltaTime);
	
		time += deltaTime-0.002f;

		// The balloon starts at y 100. One full sway cycle takes 500 / frequency units of rise,
		// for example 1000 units when the frequency is 0.5.
		float ay = 100 + speed * time;
		float ax = initialOffset +
				amplitude * MathUtils.sin(frequency * ay * 6.28f / 500f) - 790f;

		// x is 790 - initialOffset - sway. With initialOffset 350 and no sway, that gives x 440.
		setPosition(-ax, ay);
	}
	
	public void disposeAtlas(){
		  atlas2.dispose();
	}
}
