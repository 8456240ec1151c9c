/*
 * Reads and writes white-balance and exposure-lock settings on a legacy android.hardware.Camera
 * set through setCamera. Each setter fetches the current Parameters, changes one value and writes
 * the whole set back, returning true only when no RuntimeException occurs. Getters return false or
 * null when no camera is set or the call throws, so those results cannot be told apart from real
 * values.
 */
package com.alvaza.recorder;

import android.hardware.Camera;

import java.util.List;

public class CameraParamsController {

	private Camera camera;

	/**
	 * May be null, in which case every method returns false or null without touching the camera.
	 */
	public void setCamera(Camera camera) {
		this.camera = camera;
	}

	public boolean setAutoWhiteBalanceLock(boolean toggle) {
		if (camera != null) {
			try {
				// Read-modify-write: the whole fetched parameter set is written back, so every
				// other setting keeps its current value.
				Camera.Parameters parameters = camera.getParameters();
				parameters.setAutoWhiteBalanceLock(toggle);
				camera.setParameters(parameters);
				return true;
			} catch (RuntimeException e) {
                e.printStackTrace();
			}
		}
		return false;
	}

	public boolean getAutoWhiteBalanceLock2() {
		if (camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				// false here may also mean no camera or a failed read.
				return parameters.getAutoWhiteBalanceLock();
			} catch (RuntimeException e) {
                e.printStackTrace();
			}
		}
		return false;
	}

	public List<String> getSupportedWhiteBalance2() {
		if (camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				// null may mean no camera, an exception, or that the device lists no white-balance
				// modes.
				return parameters.getSupportedWhiteBalance();
			} catch (RuntimeException e) {
                e.printStackTrace();
			}
		}
		return null;
	}

	public String getWhiteBalance2() {
		if (camera != null) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				return parameters.getWhiteBalance();
			} catch (RuntimeException e) {
                e.printStackTrace();
			}
		}
		return null;
	}

	public boolean setAutoExposureLock(boolean toggle) {
		if (null != camera) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setAutoExposureLock(toggle);
				camera.setParameters(parameters);
				return true;
			} catch (RuntimeException e) {
                e.printStackTrace();
			}
		}
		return false;
	}

	public boolean getAutoExposureLock2() {
		if (null != camera) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				return parameters.getAutoExposureLock();
			} catch (RuntimeException e) {
                e.printStackTrace();
			}
		}
		return false;
	}

	public boolean setWhiteBalance(String value) {
		if (null != camera) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setWhiteBalance(value);
				camera.setParameters(parameters);
				return true;
			} catch (RuntimeException e) {
                e.printStackTrace();
			}
		}
		return false;
	}

}
