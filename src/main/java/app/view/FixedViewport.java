package app.view;

import com.badlogic.gdx.utils.Scaling;

/** A {@link CameraViewport} with a fixed world size, sized to the screen by {@link Scaling#fit}. */
public class FixedViewport extends CameraViewport {
	
	/**
	 * Passes Scaling.fit, so each update sizes the screen bounds from this world size.
	 */
	public FixedViewport(float worldWidth, float worldHeight) {
		super(Scaling.fit, worldWidth, worldHeight);
	}
}
