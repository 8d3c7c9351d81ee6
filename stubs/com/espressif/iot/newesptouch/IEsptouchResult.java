// Stand-in for the ESPTouch SDK: the result of an EsptouchTask; no caller reads any of its members.
package com.espressif.iot.newesptouch;

public interface IEsptouchResult {
}
