package com.jh.common.location;

public interface JHLocationListener {

	void onLocationChanged(LocationInfo location);
}
