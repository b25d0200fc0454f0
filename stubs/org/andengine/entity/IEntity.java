// Stand-in for AndEngine GLES2's IEntity: a node of the scene tree.
package org.andengine.entity;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;

/**
 * Only part of AndEngine's IEntity is declared here. Its rotation, colour and drawing members are
 * missing.
 */
public interface IEntity {
    float getX();

    float getY();

    void setPosition(float pX, float pY);

    float getScale();

    void setScale(float pScale);

    Object getUserData();

    void setUserData(Object pUserData);

    IEntity getParent();

    void setParent(IEntity pParent);

    void attachChild(IEntity pEntity);

    boolean detachChild(IEntity pEntity);

    boolean detachSelf();

    void registerEntityModifier(IEntityModifier pEntityModifier);

    void registerUpdateHandler(IUpdateHandler pUpdateHandler);

    void onUpdate(float pSecondsElapsed);
}
