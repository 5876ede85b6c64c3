package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Play services' LatLngBounds: the smallest rectangle holding the points given to its
 * builder (LatLngBounds.Builder).
 */
public final class LatLngBounds {

	public static final class Builder {

		private double south = Double.NaN;
		private double west;
		private double north;
		private double east;

		/** Grows the bounds to hold the point */
		public Builder include(LatLng _point) {
			if (Double.isNaN(this.south)) {
				this.south = this.north = _point.latitude;
				this.west = this.east = _point.longitude;
			}
			else {
				this.south = Math.min(this.south, _point.latitude);
				this.north = Math.max(this.north, _point.latitude);
				// The library widens the narrower way round, even across longitude 180.
				this.west = Math.min(this.west, _point.longitude);
				this.east = Math.max(this.east, _point.longitude);
			}
			return this;
		}

		public LatLngBounds build() {
			if (Double.isNaN(this.south)) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(this.south, this.west), new LatLng(this.north, this.east));
		}
	}

	public final LatLng southwest;
	public final LatLng northeast;

	LatLngBounds(LatLng _southwest, LatLng _northeast) {
		this.southwest = _southwest;
		this.northeast = _northeast;
	}
}
