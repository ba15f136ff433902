/*
 * Wraps a SurfaceHolder so it can be passed where a full holder is needed, dropping only the
 * keep-screen-on request and sending each other call unchanged to the wrapped holder, so
 * callbacks, canvas locks and surface queries all act on that one surface.
 */
package com.selvero.precious.pointy.jelly.glass;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * Hands every call on to the wrapped holder, but for setKeepScreenOn: a wallpaper's own holder
 * refuses it, and MediaPlayer.setDisplay calls it.
 */
public class LVDE_HVSH implements SurfaceHolder
{
	/**
	 * The holder every call goes to; set once in the constructor and never replaced.
	 */
	private final SurfaceHolder sh;

	/**
	 * No null check: a null holder is accepted here and fails with a NullPointerException only on
	 * the first forwarded call.
	 */
	public LVDE_HVSH(SurfaceHolder _sh)
	{
		sh=_sh;
	}
	/**
	 * Empty on purpose: the call returns normally and the wrapped holder's keep-screen-on state is
	 * never touched.
	 */
	@Override
	public void setKeepScreenOn(boolean _screenOn){}
	@Override
	public void addCallback(Callback _callback) { sh.addCallback(_callback); }
	@Override
	public void removeCallback(Callback _callback) { sh.removeCallback(_callback); }
	@Override
	public boolean isCreating() { return sh.isCreating(); }
	@Override
	public void setType(int _type) { sh.setType(_type); }
	@Override
	public void setFixedSize(int _width, int _height) { sh.setFixedSize(_width, _height); }
	@Override
	public void setSizeFromLayout() { sh.setSizeFromLayout(); }
	@Override
	public void setFormat(int _format) { sh.setFormat(_format); }
	/**
	 * A canvas locked through the wrapper comes from the wrapped holder, so it must be posted back
	 * through unlockCanvasAndPost, which forwards to that same holder.
	 */
	@Override
	public Canvas lockCanvas() { return sh.lockCanvas(); }
	@Override
	public Canvas lockCanvas(Rect _dirty) { return sh.lockCanvas(_dirty); }
	@Override
	public Canvas lockHardwareCanvas() { return sh.lockHardwareCanvas(); }
	@Override
	public void unlockCanvasAndPost(Canvas _canvas) { sh.unlockCanvasAndPost(_canvas); }
	@Override
	public Rect getSurfaceFrame() { return sh.getSurfaceFrame(); }
	@Override
	public Surface getSurface() { return sh.getSurface(); }
}
