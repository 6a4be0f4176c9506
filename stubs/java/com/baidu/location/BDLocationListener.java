// Stand-in for Baidu Location SDK (com.baidu.location): receives locations from LocationClient.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
