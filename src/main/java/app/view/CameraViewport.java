package app.view;

import com.badlogic.gdx.utils.Scaling;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Camera;

import com.badlogic.gdx.math.Vector2;

/** A viewport that sizes its screen bounds from the world size with a {@link Scaling} and centers them on the
 * screen. */
public class CameraViewport extends Viewport {
	private Scaling scaling;
	
	public CameraViewport(Scaling scaling, float worldWidth, float worldHeight) {
		this(scaling, worldWidth, worldHeight, new OrthographicCamera());
	}
	
	public CameraViewport(Scaling scaling, float worldWidth, float worldHeight, Camera camera) {
		this.scaling = scaling;
		// The world size must be set before any update, because update passes it to the scaling.
		setWorldSize(worldWidth, worldHeight);
		setCamera(camera);
	}

	@Override
	public void update(int screenWidth, int screenHeight, boolean centerCamera) {
		// The returned vector becomes the viewport's pixel size on screen.
		Vector2 scaled = scaling.apply(getWorldWidth(), getWorldHeight(), screenWidth, screenHeight);
		
		// The size is rounded to whole pixels and then centered with integer division. For
		// example, a 1000-wide screen and a 481-wide viewport give x = 259, leaving the extra
		// pixel on the right.
		int viewportWidth = Math.round(scaled.x);
		int viewportHeight = Math.round(scaled.y);
		// Center.
		setScreenBounds((screenWidth - viewportWidth) / 2, (screenHeight - viewportHeight) / 2, viewportWidth, viewportHeight);
		apply(centerCamera);
	}
}
