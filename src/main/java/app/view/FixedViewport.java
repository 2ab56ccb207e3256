package app.view;

import utils.ProjectionCamera;

/** A {@link CameraViewport} with a fixed world size, sized to the screen by {@link ProjectionCamera#fixed}. */
public class FixedViewport extends CameraViewport {
	
	/**
	 * Passes ProjectionCamera.fixed, so each update sizes the screen bounds from this world size.
	 */
	public FixedViewport(float worldWidth, float worldHeight) {
		super(ProjectionCamera.fixed, worldWidth, worldHeight);
	}
}
