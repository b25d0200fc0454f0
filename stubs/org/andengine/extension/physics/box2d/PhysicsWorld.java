// Stand-in for AndEngine GLES2's Box2D extension PhysicsWorld: steps a real Box2D World and its connectors.
package org.andengine.extension.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

import org.andengine.engine.handler.IUpdateHandler;

public class PhysicsWorld implements IUpdateHandler {
    private static final int VELOCITY_ITERATIONS = 8;
    private static final int POSITION_ITERATIONS = 8;

    private final World mWorld;
    private final PhysicsConnectorManager mPhysicsConnectorManager = new PhysicsConnectorManager();

    public PhysicsWorld(final Vector2 pGravity, final boolean pAllowSleep) {
        this.mWorld = new World(pGravity, pAllowSleep);
    }

    /**
     * AndEngine's PhysicsWorld also runs runnables queued through postRunnable on each update.
     * This stub has no such queue, so only the step and the connectors run.
     */
    @Override
    public void onUpdate(final float pSecondsElapsed) {
        this.mWorld.step(pSecondsElapsed, VELOCITY_ITERATIONS, POSITION_ITERATIONS);
        for (final PhysicsConnector connector : new ArrayList<PhysicsConnector>(this.mPhysicsConnectorManager)) {
            connector.onUpdate(pSecondsElapsed);
        }
    }

    @Override
    public void reset() {
    }

    public PhysicsConnectorManager getPhysicsConnectorManager() {
        return this.mPhysicsConnectorManager;
    }

    public void registerPhysicsConnector(final PhysicsConnector pPhysicsConnector) {
        this.mPhysicsConnectorManager.add(pPhysicsConnector);
    }

    public void unregisterPhysicsConnector(final PhysicsConnector pPhysicsConnector) {
        this.mPhysicsConnectorManager.remove(pPhysicsConnector);
    }

    public Body createBody(final BodyDef pBodyDef) {
        return this.mWorld.createBody(pBodyDef);
    }

    public void destroyBody(final Body pBody) {
        this.mWorld.destroyBody(pBody);
    }

    public void setGravity(final Vector2 pGravity) {
        this.mWorld.setGravity(pGravity);
    }
}
