// Stand-in for AndEngine GLES2's Box2D extension PhysicsFactory: fixture definitions and box bodies for shapes.
package org.andengine.extension.physics.box2d;

import static org.andengine.extension.physics.box2d.PhysicsConnector.PIXEL_TO_METER_RATIO_DEFAULT;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Shape;

import org.andengine.entity.shape.RectangularShape;

public final class PhysicsFactory {
    private PhysicsFactory() {
    }

    public static FixtureDef createFixtureDef(final float pDensity, final float pElasticity, final float pFriction) {
        final FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = pDensity;
        fixtureDef.restitution = pElasticity;
        fixtureDef.friction = pFriction;
        return fixtureDef;
    }

    /**
     * The body is given no angle because these shapes have no rotation. AndEngine's createBoxBody
     * also turns the shape's rotation into the body's angle.
     */
    public static Body createBoxBody(final PhysicsWorld pPhysicsWorld, final RectangularShape pShape,
            final BodyDef.BodyType pBodyType, final FixtureDef pFixtureDef) {
        final BodyDef bodyDef = new BodyDef();
        bodyDef.type = pBodyType;
        bodyDef.position.set((pShape.getX() + pShape.getWidth() / 2) / PIXEL_TO_METER_RATIO_DEFAULT,
                (pShape.getY() + pShape.getHeight() / 2) / PIXEL_TO_METER_RATIO_DEFAULT);
        final Body body = pPhysicsWorld.createBody(bodyDef);

        final PolygonShape box = new PolygonShape();
        box.setAsBox(pShape.getWidthScaled() / 2 / PIXEL_TO_METER_RATIO_DEFAULT,
                pShape.getHeightScaled() / 2 / PIXEL_TO_METER_RATIO_DEFAULT);
        final Shape previousShape = pFixtureDef.shape;
        pFixtureDef.shape = box;
        body.createFixture(pFixtureDef);
        pFixtureDef.shape = previousShape;
        box.dispose();
        return body;
    }
}
