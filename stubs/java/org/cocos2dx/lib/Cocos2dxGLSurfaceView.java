/*
 * Stand-in for the game engine's (cocos2d-x) Cocos2dxGLSurfaceView: the GL view the game draws in.
 * No renderer is set here (the host has no GL thread).
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
	}
}
