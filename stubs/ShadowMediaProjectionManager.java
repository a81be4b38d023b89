package us.bravafen.screenrecorder;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's screen-capture service, which Robolectric lacks: a shadow of
 * MediaProjectionManager (registered in robolectric.properties) whose getMediaProjection hands
 * back a working MediaProjection for RESULT_OK and null otherwise. The projection's service side
 * grants everything and keeps the display flags it is given.
 */
@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {

	@Implementation
	protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
		if (resultCode != Activity.RESULT_OK)
			return null;
		IMediaProjection service = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
				new Class<?>[] {IMediaProjection.class}, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				if (method.getReturnType() == boolean.class)
					return true;
				if (method.getReturnType() == int.class)
					return args == null ? 0 : args[0];
				return null;
			}
		});
		MediaProjection projection = new MediaProjection(RuntimeEnvironment.getApplication(), service);
		// A virtual display can only be created once a callback is registered.
		projection.registerCallback(new MediaProjection.Callback() {}, null);
		return projection;
	}
}
