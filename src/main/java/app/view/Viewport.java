package app.view;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.graphics.glutils.HdpiUtils;

import com.badlogic.gdx.graphics.Camera;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/** A viewport manages a virtual world of a given size that is rendered to a portion of the screen through the configured
 * {@link #getCamera() camera}. Subclasses choose the screen bounds in {@link #update(int, int, boolean) update}. */
public abstract class Viewport extends com.badlogic.gdx.utils.viewport.Viewport {
	/**
	 * Every method below dereferences the camera, so setCamera must be called before any of them.
	 */
	private Camera worldCamera;
	private int screenX, screenY, screenWidth, screenHeight;
	private float worldWidth, worldHeight;
	/**
	 * This scratch vector is shared by project, unproject and toScreenCoordinates, so those calls
	 * must not run concurrently on one viewport.
	 */
	private final Vector3 tempVector = new Vector3();

	/** Calls {@link #apply(boolean)} without centering the camera. */
	public void apply () {
		apply(false);
	}

	/** Sets the GL viewport to the screen bounds and the camera's viewport to the world size. Typically this method is not called
	 * directly, but by {@link #apply()} and {@link #update(int, int, boolean)}.
	 * @param centerCamera If true, the camera ({@link #getCamera()}) is centered at half the {@link #setWorldSize(float, float)
	 *           world size). */
	public void apply (boolean centerCamera) {
		HdpiUtils.glViewport(screenX, screenY, screenWidth, screenHeight);
		worldCamera.viewportWidth = worldWidth;
		worldCamera.viewportHeight = worldHeight;
		// Centering at half the world size means a 480x800 world puts the camera at (240, 400).
		if (centerCamera) worldCamera.position.set(worldWidth / 2, worldHeight / 2, 0);
		// The camera is updated after its size and position change, so that project and unproject
		// see current values.
		worldCamera.update();
	}

	/** Calculates a scissor rectangle using {@link #getScreenX() x}, {@link #getScreenY() y}, {@link #getScreenWidth() width} and
	 * {@link #getScreenHeight() height} as the viewport rectangle. */
	public void calculateScissors (Matrix4 batchTransform, Rectangle area, Rectangle scissor) {
		// This uses the stored screen bounds, so call it after update has set them.
		ScissorStack.calculateScissors(worldCamera, screenX, screenY, screenWidth, screenHeight, batchTransform, area, scissor);
	}

	public Camera getCamera () {
		return worldCamera;
	}

	public int getScreenHeight () {
		return screenHeight;
	}

	public int getScreenWidth () {
		return screenWidth;
	}

	public int getScreenX () {
		return screenX;
	}

	public int getScreenY () {
		return screenY;
	}

	public float getWorldHeight () {
		return worldHeight;
	}

	public float getWorldWidth () {
		return worldWidth;
	}

	/** Transforms the specified point in world coordinates to screen coordinates.
	 * @return The vector that was passed in, transformed to screen coordinates. */
	public Vector2 project (Vector2 worldCoords) {
		// The argument is modified in place, and only x and y are written back.
		tempVector.set(worldCoords.x, worldCoords.y, 1);
		worldCamera.project(tempVector, screenX, screenY, screenWidth, screenHeight);
		worldCoords.set(tempVector.x, tempVector.y);
		return worldCoords;
	}

	public void setCamera (Camera camera) {
		this.worldCamera = camera;
	}

	/**
	 * These are screen pixels; subclasses set them on every update.
	 */
	public void setScreenBounds (int screenX, int screenY, int screenWidth, int screenHeight) {
		this.screenX = screenX;
		this.screenY = screenY;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	/** The width and height in world units of what is visible in the viewport. */
	public void setWorldSize (float worldWidth, float worldHeight) {
		// The values are only stored here and take effect on the next apply.
		this.worldWidth = worldWidth;
		this.worldHeight = worldHeight;
	}

	/** Transforms the specified point in world coordinates, after applying the transform matrix, to screen coordinates with the
	 * y-axis pointing down.
	 * @return The vector that was passed in, transformed to screen coordinates. */
	public Vector2 toScreenCoordinates (Vector2 worldCoords, Matrix4 transformMatrix) {
		tempVector.set(worldCoords.x, worldCoords.y, 0);
		// The transform matrix is applied before projection, so the point is given in that
		// matrix's local space.
		tempVector.mul(transformMatrix);
		worldCamera.project(tempVector, screenX, screenY, screenWidth, screenHeight);
		// The y value is flipped against the full window height, not the viewport height. For
		// example, window 800 and projected y 100 give 700.
		tempVector.y = Gdx.graphics.getHeight() - tempVector.y;
		worldCoords.x = tempVector.x;
		worldCoords.y = tempVector.y;
		return worldCoords;
	}

	/** Transforms the specified point in screen coordinates to world coordinates.
	 * @return The vector that was passed in, transformed to world coordinates. */
	public Vector2 unproject (Vector2 screenCoords) {
		tempVector.set(screenCoords.x, screenCoords.y, 1);
		worldCamera.unproject(tempVector, screenX, screenY, screenWidth, screenHeight);
		screenCoords.set(tempVector.x, tempVector.y);
		return screenCoords;
	}

	/** Override to change camera update behavior. */
	public abstract void update (int screenWidth, int screenHeight, boolean centerCamera);
}
