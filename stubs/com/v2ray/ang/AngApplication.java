// Stand-in for the v2rayNG application class (com.v2ray.ang.AngApplication).
package com.v2ray.ang;

import android.app.Application;

public class AngApplication extends Application {
}
