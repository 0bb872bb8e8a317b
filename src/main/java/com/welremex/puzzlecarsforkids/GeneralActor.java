package com.welremex.puzzlecarsforkids;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Polygon;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.Group;

/**
 * A Group that draws one texture region, drifts by a velocity, and tests overlap with a convex
 * boundary polygon.
 */
public class GeneralActor extends Group {
	public TextureRegion region;
	Rectangle boundary;
	public float velX;
	public float velY ;
	public String [] shadowNameList;
	public Polygon boundingPolygon;



	


	// Constructor
	public GeneralActor() {
		super();
		this.region = new TextureRegion();
				this.boundary = new Rectangle();
		this.velY = 0;
		this.boundingPolygon = null;

	}

	// method that can be overridden to cleanup an actor
	public void destroy() {
		remove();
	}

	
	public void setOriginCenter() {
		// note: we must call setSize() before setOriginCenter()
		if (getWidth() ==  0) {
            System.err.println("error: actor size not set");
        }
        setOrigin(getWidth() / 2, getHeight() / 2); // set to middle

    }


	
	/**
	 * The actor takes the region's pixel size; its own region object is pointed at the same
	 * texture area.
	 */
	public void setTexture(TextureRegion region) {
		int w = region.getRegionWidth();
		int h = region.getRegionHeight();
		setWidth(w);
		setHeight(h);
		this.region.setRegion(region);
	}

	// can assign this actor a texture, and it will be the same size as the
	// texture
	public void setTexture(Texture texture) {
		int w = texture.getWidth();
		int h = texture.getHeight();
		setWidth(w);
		setHeight(h);
		region.setRegion(texture);
	}

	
	// uses a rectangle of the actor's size as the boundary polygon
	public void setRectangleBoundary() {

        float w = getWidth();
        float h = getHeight();
        float[] vertices = {
                0, 0,
                w, 0,
                w, h,
                0, h
        };
        boundingPolygon = new Polygon(vertices);
        boundingPolygon.setOrigin(getOriginX(), getOriginY());

	}

	// returns the boundary polygon moved to the actor's position and rotation
	public Polygon getBoundingPolygon() {

		// Only position and rotation are applied; actor scale never reaches the polygon.
		boundingPolygon.setPosition(getX(), getY());
		boundingPolygon.setRotation(getRotation());

		return boundingPolygon;
	}


	// polygon collision test; when resolve is set, this actor is pushed out
	// of the other one
	public boolean overlaps(GeneralActor spr, boolean resolve) {


		Polygon poly1 = this.getBoundingPolygon();

		Polygon poly2 = spr.getBoundingPolygon();

		// quick check with the bounding rectangles first
        if (!poly1.getBoundingRectangle().overlaps(poly2.getBoundingRectangle())) {
            return false;
        }

		// determine if sprite's overlap

		Intersector.MinimumTranslationVector mtv = new Intersector.MinimumTranslationVector();
		boolean polyOverlaps = Intersector.overlapConvexPolygons(poly1, poly2,
				mtv);

		if ((polyOverlaps) && (resolve)) {

            // This pushes this actor out along the separation normal by the penetration depth.
            moveBy(mtv.normal.x * mtv.depth, mtv.normal.y * mtv.depth);
			}

		// Requiring more than half a unit of penetration means edges that merely touch do not
		// count as overlapping.
		if (polyOverlaps && (mtv.depth > 0.5f))
        {
            return true;}
		else
        {
            return false;
        }

	}

	@Override
	public void act(float delta) {
		
		super.act(delta);
		// Velocity is in world units per second, scaled by the frame time.
		moveBy(velX * delta, velY * delta);
	
	}



	// draw the region with the actor's color and transform

	public void draw(Batch batch, float parentAlpha) {
		Color cols = this.getColor();
		// parentAlpha is not multiplied in, so a parent's fade does not dim this region.
		batch.setColor(cols.r, cols.g, cols.b, cols.a);

		if (isVisible())
        {
            batch.draw(region, getX(), getY(), this.getOriginX(), getOriginY(),
				getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
}
		super.draw(batch, parentAlpha);
	}

}
