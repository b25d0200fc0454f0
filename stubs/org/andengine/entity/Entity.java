// Stand-in for AndEngine GLES2's Entity: position, scale, user data, children, modifiers and update handlers.
package org.andengine.entity;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;

/**
 * Rotation, colour, visibility, z-order and drawing are absent here, while AndEngine's Entity has
 * them all.
 */
public class Entity implements IEntity {
    private final List<IEntity> mChildren = new ArrayList<IEntity>();
    private final List<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();
    private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
    private IEntity mParent;
    private Object mUserData;
    private float mX;
    private float mY;
    private float mScale = 1;

    public Entity() {
    }

    public Entity(final float pX, final float pY) {
        this.mX = pX;
        this.mY = pY;
    }

    @Override
    public float getX() {
        return this.mX;
    }

    @Override
    public float getY() {
        return this.mY;
    }

    @Override
    public void setPosition(final float pX, final float pY) {
        this.mX = pX;
        this.mY = pY;
    }

    @Override
    public float getScale() {
        return this.mScale;
    }

    @Override
    public void setScale(final float pScale) {
        this.mScale = pScale;
    }

    @Override
    public Object getUserData() {
        return this.mUserData;
    }

    @Override
    public void setUserData(final Object pUserData) {
        this.mUserData = pUserData;
    }

    @Override
    public IEntity getParent() {
        return this.mParent;
    }

    @Override
    public void setParent(final IEntity pParent) {
        this.mParent = pParent;
    }

    @Override
    public void attachChild(final IEntity pEntity) {
        if (pEntity.getParent() != null) {
            throw new IllegalStateException("Entity already has a parent");
        }
        this.mChildren.add(pEntity);
        pEntity.setParent(this);
    }

    public int getChildCount() {
        return this.mChildren.size();
    }

    public IEntity getChildByIndex(final int pIndex) {
        return this.mChildren.get(pIndex);
    }

    @Override
    public boolean detachChild(final IEntity pEntity) {
        if (!this.mChildren.removeIf(child -> child == pEntity)) {
            return false;
        }
        pEntity.setParent(null);
        return true;
    }

    @Override
    public boolean detachSelf() {
        return this.mParent != null && this.mParent.detachChild(this);
    }

    @Override
    public void registerEntityModifier(final IEntityModifier pEntityModifier) {
        this.mEntityModifiers.add(pEntityModifier);
    }

    @Override
    public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
        this.mUpdateHandlers.add(pUpdateHandler);
    }

    /**
     * AndEngine's Entity skips its update while the ignore-update flag is set. This stub has no
     * such flag, so handlers, modifiers and still-attached children run on every call.
     */
    @Override
    public void onUpdate(final float pSecondsElapsed) {
        for (final IUpdateHandler handler : new ArrayList<IUpdateHandler>(this.mUpdateHandlers)) {
            handler.onUpdate(pSecondsElapsed);
        }
        for (final IEntityModifier modifier : new ArrayList<IEntityModifier>(this.mEntityModifiers)) {
            modifier.onUpdate(pSecondsElapsed, this);
            if (modifier.isFinished()) {
                this.mEntityModifiers.remove(modifier);
            }
        }
        for (final IEntity child : new ArrayList<IEntity>(this.mChildren)) {
            if (child.getParent() == this) {
                child.onUpdate(pSecondsElapsed);
            }
        }
    }
}
