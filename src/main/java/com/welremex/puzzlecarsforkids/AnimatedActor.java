/*
 * Plays a TextureRegion animation over the drawable region inherited from GeneralActor and turns
 * to face its velocity. setAnimation must be called before the first draw, because draw reads a
 * key frame from the animation on every call.
 */
package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;

public class AnimatedActor extends GeneralActor {

  public float elapsedTime = 0;
  private Animation<TextureRegion> animation = null;

  public void setAnimation(Animation<TextureRegion> animation) {
    this.animation = animation;

    // Size and centred origin come from the first frame, so rotation pivots around the middle.
    TextureRegion textureRegion = animation.getKeyFrame(0);
    float w = textureRegion.getRegionWidth();
    float h = textureRegion.getRegionHeight();
    this.setSize(w, h);
    this.setOrigin(w / 2, h / 2);
  }

  @Override
  public void act(float delta) {
    super.act(delta);
    // Elapsed time picks the key frame in draw, so the animation advances only while the actor is
    // acting.
    elapsedTime += delta;

    if (velX != 0 || velY != 0) {
      // Arguments are (y, x), so velX 0, velY 1 gives 0 degrees and velX 1, velY 0 gives -90. At
      // rest the last rotation stays.
      float degrees = MathUtils.atan2(-velX, velY) * MathUtils.radDeg;
      this.setRotation(degrees);
    }
  }

  @Override
  public void draw(Batch batch, float parentAlpha) {
    // Copies the current frame into the inherited region so the parent draw renders it with the
    // actor's size, origin and rotation.
    TextureRegion keyFrame = animation.getKeyFrame(elapsedTime);
    region.setRegion(keyFrame);
    super.draw(batch, parentAlpha);
  }

}
