// Stand-in for AndEngine GLES2's IModifier: a change applied to an item over successive updates.
package org.andengine.util.modifier;

/**
 * AndEngine's IModifier also has reset, duration and listener registration.
 */
public interface IModifier<T> {
    void onUpdate(float pSecondsElapsed, T pItem);

    boolean isFinished();

    interface IModifierListener<T> {
        void onModifierStarted(IModifier<T> pModifier, T pItem);

        void onModifierFinished(IModifier<T> pModifier, T pItem);
    }
}
