// Stand-in for the ESPTouch SDK's older package: the result of com.espressif.iot.newesptouch.
package com.espressif.iot.esptouch;

public interface IEsptouchResult extends com.espressif.iot.newesptouch.IEsptouchResult {
}
