/*
 * Serializable coordinate pair whose setters keep x equal to longitude and y equal to latitude.
 */
package com.veldato.signals.utils;

import java.io.Serializable;

public class Coordenada implements Serializable {

	public double latitude;
	public double longitude;

	/**
	 * All four fields are public, so direct writes skip the mirroring that the setters perform.
	 */
	public double x;
	public double y;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
		this.y = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
		this.x = longitude;
	}
}
