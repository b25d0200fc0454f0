// Stand-in for AndEngine GLES2's Box2D extension PhysicsConnector: moves a shape to follow its body.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.shape.RectangularShape;

/**
 * The ratio is fixed at 32 here; AndEngine's connector accepts another.
 */
public class PhysicsConnector implements IUpdateHandler {
    public static final float PIXEL_TO_METER_RATIO_DEFAULT = 32;

    private final RectangularShape mShape;
    private final Body mBody;
    private final boolean mUpdatePosition;

    // Entities here have no rotation, so pUpdateRotation has nothing to act on.
    public PhysicsConnector(final RectangularShape pShape, final Body pBody, final boolean pUpdatePosition,
            final boolean pUpdateRotation) {
        this.mShape = pShape;
        this.mBody = pBody;
        this.mUpdatePosition = pUpdatePosition;
    }

    public RectangularShape getShape() {
        return this.mShape;
    }

    public Body getBody() {
        return this.mBody;
    }

    @Override
    public void onUpdate(final float pSecondsElapsed) {
        if (this.mUpdatePosition) {
            final Vector2 position = this.mBody.getPosition();
            this.mShape.setPosition(position.x * PIXEL_TO_METER_RATIO_DEFAULT - this.mShape.getWidth() / 2,
                    position.y * PIXEL_TO_METER_RATIO_DEFAULT - this.mShape.getHeight() / 2);
        }
    }

    @Override
    public void reset() {
    }
}
