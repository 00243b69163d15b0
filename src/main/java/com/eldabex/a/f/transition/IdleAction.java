/*
 * Declares a subclass of libGDX's Actions factory that adds no members.
 */
package com.eldabex.a.f.transition;

public final class IdleAction extends com.badlogic.gdx.scenes.scene2d.actions.Actions {}
